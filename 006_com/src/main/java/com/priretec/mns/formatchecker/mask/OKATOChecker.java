/*
 * Checks that the last digit of a value equals the control digit calcSum derives from the
 * preceding digits; empty values pass only when allowEmpty is set.
 */
package com.priretec.mns.formatchecker.mask;

public class OKATOChecker extends AbstractMaskChecker
{
	protected boolean allowEmpty = false;
	public OKATOChecker(boolean allowEmpty)
	{
		this.mask  = "ОКАТО";
		this.allowEmpty = allowEmpty;
	}
	

	/**
	 * Weights start at shift, grow by one and wrap from 10 to 1, skipping the final character;
	 * returns the sum mod 11.
	 */
	protected int calcSum(String val,int shift) throws Exception
	{
		int n=shift;
		int len=val.length()-1; // последний = контрольный
		int sum=0;
		for (int i=0; i<len; i++)
		{
			try
			{
				int k=Integer.parseInt(val.substring(i,i+1));
				sum += k*n; ++n; if (n>10) n=1;
			}
			catch(Exception e)
			{
				throw new Exception("Недопустимый символ '"+val.charAt(i)+"' в позиции "+(i+1)); 
			}
			
		}
		return sum%11;
	}
	
	/**
	 * Example: for 12348, 1+4+9+16=30 and 30%11=8, matching the last digit; a remainder of 10
	 * retries with weights from 3, and a second 10 becomes 0.
	 */
	protected int calcSum(String val) throws Exception
	{
		int sum = calcSum(val,1);
		if ( sum==10 ) sum = calcSum(val,3);
		if ( sum==10 ) sum = 0;
		return sum;
	}
	
	public boolean check(String val)
	{
		errorMsg = "";
		if (val.length()==0) 
		{
			if ( allowEmpty ) return true;
			else { errorMsg = "Значение не должно быть пустым"; return false; }
		}

		int k=0;
		int sum=0;
		
		try
		{
			sum=calcSum(val);
		}
		catch (Exception e)
		{ errorMsg = e.getMessage(); return false; }
		
		try
		{
			k=Integer.parseInt(val.substring(val.length()-1));
		}
		catch (Exception e)
		{
			errorMsg = "Значение контрольного разряда (последний символ) не является числом";
			return false;
		}
		
		if ( k!=sum )
		{
			errorMsg = "Ошибка в контрольном разряде"; 
			return false; 
		}
		
		return true;
	}
}
