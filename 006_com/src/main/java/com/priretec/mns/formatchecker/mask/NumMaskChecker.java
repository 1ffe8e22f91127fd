/*
 * Accepts strings made only of ASCII digits, of length len1 or len2, of any length when len1 is
 * -1, or empty when allowEmpty is set.
 */
package com.priretec.mns.formatchecker.mask;

/*
 * Маска для строк, состоящих только из цифр
 */
public class NumMaskChecker extends AbstractMaskChecker
{
	protected int len1=0;
	protected int len2=-1;
	
	protected boolean allowEmpty;
	
	public NumMaskChecker(int length, boolean allowEmpty)
	{
		len1=length;
		this.allowEmpty = allowEmpty;
		// Here len2 is still -1, so the one-length text is always set; the two-length constructor
		// rewrites it.
		if ( len2>0 ) mask = "Целое число длиной "+len1+" или "+len2;
		else          mask = "Целое число длиной "+len1;
	}

	public NumMaskChecker(int length1,int length2, boolean allowEmpty)
	{
		this(length1,allowEmpty);
		len2=length2;
		if ( len2>0 ) mask = "Целое число длиной "+len1+" или "+len2;
	}
	
	public boolean check(String val)
	{
		int len=val.length();
		if (allowEmpty && len==0) return true;
		
		if ( len!=len1 && len!=len2 && len1!=-1 ) 
		{
			errorMsg="Неверная длина";
			return false;
		}
		for ( int i=0; i<len; i++ )
		{
			char c=val.charAt(i);
			if (c<'0' || c>'9') 
			{
				// The reported position counts from zero.
				errorMsg = "Неверный символ '"+c+"' в позиции "+i; 
				return false;
			}
		}
		return true;
	}
	
	@Override
	public String getMask()
	{
		return mask;
	}
}
