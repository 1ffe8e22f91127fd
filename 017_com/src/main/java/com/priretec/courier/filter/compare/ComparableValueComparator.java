/*
 * Orders value against source through value's own compareTo, reached by a cast that throws
 * ClassCastException if value is not Comparable.
 */
package com.priretec.courier.filter.compare;

class ComparableValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;

        @SuppressWarnings("unchecked")
		Comparable<Object> comparableValue= (Comparable<Object>)value;

        int result= comparableValue.compareTo(source);

        return result;
    }
}
