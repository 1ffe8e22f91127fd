/*
 * Checks a 9-character value against a fixed pattern, then rejects all-zero or all-one values; an
 * empty or null value passes only when allowEmpty is set.
 */
package com.priretec.mns.formatchecker.mask;

import java.util.regex.Pattern;

public class KPPChecker extends NumMaskChecker
{
    /**
     * Two digits not both zero, two digits, two of 0-9 or uppercase A-F, then three digits.
     */
    public static final String KPP_CHECK_MASK = "([0-9]{1}[1-9]{1}|[1-9]{1}[0-9]{1})([0-9]{2})([0-9A-F]{2})([0-9]{3})";
    public static final Pattern kppChecker = Pattern.compile("^"+KPP_CHECK_MASK+"$");
	
	public KPPChecker()
	{
		super(9,false);
		mask = "Корректный КПП";
	}
	public KPPChecker(boolean allowEmpty)
	{
		super(9,allowEmpty);
		mask = "Корректный КПП";
	}

	public boolean check(String val)
	{

		if ( allowEmpty && ( val==null || val.isEmpty() ) ) return true;
	    if ( !kppChecker.matcher(val).matches())
	    {
	        errorMsg = "Неверный формат КПП";
	        return false;
	    }
		if ( val.equals("000000000") || val.equals("111111111")  )
		{
			errorMsg = "Не должен состоять из одних нулей или единиц";
			return false;
		}
		return true;
	}
}
