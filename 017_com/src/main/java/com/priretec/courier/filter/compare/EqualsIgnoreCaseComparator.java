/*
 * Matches when both string forms are equal ignoring case, returning 0, and returns -1 otherwise;
 * it gives no ordering.
 */
package com.priretec.courier.filter.compare;

class EqualsIgnoreCaseComparator
    extends AbstractStringComparator

{
    int compareStrings(String valueString, String sourceString)
    {
        assert valueString!=null;
        assert sourceString!=null;

        int result= -1;

        if (valueString.equalsIgnoreCase(sourceString))
        {
            result= 0;
        }

        return result;
    }
}
