/*
 * A pair of strings compared by value: equals and hashCode use both ends, so equal ranges match as
 * map keys.
 */
package com.priretec.report.definitions.parameter;

/**
 * Диапазон значений параметра: начальное и конечное значение.
 */
public class RangeData
{
    private String startValue;
    private String endValue;

    public RangeData( String startValue, String endValue )
    {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    public String getStartValue()
    {
        return startValue;
    }

    public String getEndValue()
    {
        return endValue;
    }

    public boolean equals( Object obj )
    {
        if ( !( obj instanceof RangeData ) )
            return false;
        RangeData other = (RangeData)obj;
        // A null start or end makes equals and hashCode throw NullPointerException.
        return startValue.equals( other.startValue ) && endValue.equals( other.endValue );
    }

    public int hashCode()
    {
        return startValue.hashCode() * 31 + endValue.hashCode();
    }
}
