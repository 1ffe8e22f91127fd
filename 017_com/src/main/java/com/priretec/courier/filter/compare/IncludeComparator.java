/*
 * Matches, returning 0, when the value's string contains the source's string anywhere, and returns
 * -1 otherwise; an empty source string always matches.
 */
package com.priretec.courier.filter.compare;

class IncludeComparator
    extends AbstractStringComparator
{
	int compareStrings(String valueString, String sourceString)
    {
        assert valueString!=null;
        assert sourceString!=null;

        int result= -1;

        if (valueString.indexOf(sourceString)>=0)
        {
            result= 0;
        }

        return result;
    }
}
