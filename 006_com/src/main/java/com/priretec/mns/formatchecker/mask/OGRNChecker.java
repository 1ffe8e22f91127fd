/*
 * Extends the digit and length check with a check digit: all digits but the last, read as one
 * BigInteger, are divided by 11 when shorter than 15 digits and by 13 otherwise, and the
 * remainder, reduced mod 10 if above 9, must equal the last digit.
 */
package com.priretec.mns.formatchecker.mask;

import java.math.BigInteger;

/*
 * 13 or 15 digits
 * 13-й|15-й = остаток от деления на 11|13 первых 12|14
 */
public class OGRNChecker extends NumMaskChecker
{
	BigInteger eleven   = new BigInteger("11");
	BigInteger thirteen = new BigInteger("13");

	public OGRNChecker()
	{
		super(13,false);
		mask = "Корректный ОГРН";
	}

	public OGRNChecker(boolean allowEmpty)
	{
		super(13,15,allowEmpty);
		mask = "Корректный ОГРН или ОГРНИП";
	}
	public OGRNChecker(int len, boolean allowEmpty) 
	{
		super(len, allowEmpty);
	}

	public boolean check(String val)
	{
		if (!super.check(val)) return false;
		int len=val.length();
		// Needed because an allowed empty value passes super.check, and substring(0,-1) would
		// throw.
		if (len==0) return true;
		if (val.equals("0000000000000") || val.equals("000000000000000") || 
			val.equals("1111111111111") || val.equals("111111111111111"))
		{
			errorMsg = "Не должен состоять только из нулей или единиц";
			return false;
		}
		try
		{
			BigInteger verifNumb = new BigInteger(val.substring(0,len-1));
			Integer    checkNumb = new Integer(val.substring(len-1));
			// Example: 123456789012 % 11 = 7, so 1234567890127 passes.
			int resultNumb = verifNumb.remainder((len<15?eleven:thirteen)).intValue();
			if (resultNumb>9) resultNumb=resultNumb%10;

			boolean res = (resultNumb==checkNumb.intValue());
			if (!res) errorMsg = "Ошибка в контрольном разряде";
			return res;
		}
		catch (Exception e )
		{
			errorMsg = "Ошибка вычисления контрольного разряда";
			return false;
		}
	}
}
