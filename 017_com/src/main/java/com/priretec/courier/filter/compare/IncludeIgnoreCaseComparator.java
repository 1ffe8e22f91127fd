/*
 * Runs the substring test on upper-cased forms of both arguments, so "Report" includes "rep".
 */
package com.priretec.courier.filter.compare;

class IncludeIgnoreCaseComparator
    extends IncludeComparator
{
    String getString(Object value)
    {
        assert value!=null;

        String result= value.toString().toUpperCase();

        return result;
    }
}
