/*
 * Validates a taxpayer-number string whose accepted lengths (10, 12, or either for 0) and mask
 * text are set by the constructor. check() applies the length rule, rejects a few all-zero or
 * all-one values, then verifies check digits; each failure is written to errorMsg, and the result
 * is whether errorMsg stayed empty.
 */
package com.priretec.mns.formatchecker.mask;

public class INNChecker extends AbstractMaskChecker
{
	private int  length      = 0;
	private boolean checkLength;
	
	public INNChecker( int length,boolean checkLength )
	{
		this.length      = length;
		this.checkLength = checkLength;
		if ( length==10 )
		{
			mask = "Корректный ИННЮЛ";
		}
		else if ( length==12 )
		{
			mask = "Корректный ИННФЛ";
		}
		else if ( length==0 )
		{
			mask = "Корректный ИННЮЛ или ИННФЛ";
		}
		else 
		{
			mask = "ИНН длиной "+length;
		}
	}
	

	public boolean check(String val)
	{
		errorMsg = "";
		int len=val.length();
		
		if ( checkLength )
		{
			// Length errors apply only with checkLength: a configured 10 or 12 needs exactly that
			// length, and 0 needs either.
			if ( len!=10 && length==10 || len!=12 && length==12 || len!=10 && len!=12 && length==0 )
			{
				errorMsg = "Неверная длина реквизита";
				return false;
			}
		}
		else if ( length==10 || length==12 ) {}
		else  return true;
		
		if ( val.equals("000000000000") ) return true;

		if ( val.equals("0000000000") || val.equals("1111111111") || val.equals("111111111111") )
		{
			errorMsg = "Не должен состоять только из нулей или единиц";
			return false;
		}

		byte [] factor1={2,4,10,3,5,9,4,6,8};
		byte [] factor2={7,2,4,10,3,5,9,4,6,8};
		byte [] factor3={3,7,2,4,10,3,5,9,4,6,8};
		
		try
		{
			if ( val.length()==10 )  
			{
				int sum = 0;
				// Example: for 123456789x the weighted sum is 279, 279%11 is 4 and %10 keeps it,
				// so the tenth digit must be 4; a remainder of 10 becomes 0.
				for ( int i=0; i<9; i++ )
				{
					int n = new Integer(val.substring(i,i+1)).intValue();
					sum += n*factor1[i];
				}
				sum=sum%11;
				sum=sum%10;
				
				int n = new Integer(val.substring(9,10)).intValue();
				if ( n!=sum )
				{
					errorMsg = "Ошибка в контрольном разряде";
				}
			}
			else if ( val.length()==12 )
			{
				int sum=0;
				for (int i = 0; i < 10; i++)
				{
					int n = new Integer(val.substring(i,i+1)).intValue();
					sum += n*factor2[i];
				}
				sum=sum%11;
				sum=sum%10;

				// The twelfth digit is computed the same way over eleven digits with factor3,
				// including the eleventh check digit.
				int sum2=0;
				for (int i = 0; i < 11; i++)
				{
					int n = new Integer(val.substring(i,i+1)).intValue();
					sum2 += n*factor3[i];
				}
				sum2 = sum2%11;
				sum2 = sum2%10;

				int n1 = new Integer(val.substring(10,11)).intValue();
				int n2 = new Integer(val.substring(11,12)).intValue();

				if ( n1!=sum || n2!=sum2 )
				{
					errorMsg = "Ошибка в контрольном разряде";
				}
			}
		}
		catch (Exception e )
		{
			// A non-digit makes the Integer constructor throw, which lands here.
			errorMsg = "Ошибка в ИНН, невозможно вычислить контрольный разряд";
		}
		return errorMsg.length()==0;
	}
}
