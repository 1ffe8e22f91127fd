/*
 * Tests only equality: it returns 0 when value equals source and -1 otherwise, so it never reports
 * 1 or an ordering.
 */
package com.priretec.courier.filter.compare;

class BooleanValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;

        int result= -1;

        // Default pattern matching
        if (value.equals(source))
        {
            result= 0;
        }

        return result;
    }
}
