/*
 * Compares two objects as strings: compare converts each through getString, which subclasses may
 * override, and passes both strings to the subclass's compareStrings, whose result it returns
 * unchanged.
 */
package com.priretec.courier.filter.compare;

abstract class AbstractStringComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value != null;
        assert source != null;

        String valueString= getString(value);
        String sourceString= getString(source);

        int result= compareStrings(valueString, sourceString);

        return result;
    }

    String getString(Object value)
    {
        return value.toString();
    }

    abstract int compareStrings(String valueString, String sourceString);
}
