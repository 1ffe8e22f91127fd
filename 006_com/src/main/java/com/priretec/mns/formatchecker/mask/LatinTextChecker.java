/*
 * Fails on the first character that, after upper-casing, falls between Cyrillic А and Я, naming it
 * and its 1-based position; all other characters pass.
 */
package com.priretec.mns.formatchecker.mask;

/*
 * Latin letters and numbers
 */
public class LatinTextChecker extends AbstractMaskChecker
{
	public LatinTextChecker()
	{
		mask = "Латинские буквы и цифры";
	}
	public boolean check(String val)
	{
		errorMsg = "";
		int len=val.length();
		val=val.toUpperCase();
		for ( int i=0; i<len; i++)
		{
			char c = val.charAt(i);
			if ( c>='А' && c<='Я') // Cyrillic
			{
				errorMsg = "Недопустимый символ '"+c+"' в позиции "+(i+1);
				return false;
			}
		}
		return true;
	}
}
