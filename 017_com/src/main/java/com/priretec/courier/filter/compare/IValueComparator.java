/*
 * Contract shared by the comparators: zero means value and source match.
 */
package com.priretec.courier.filter.compare;

public interface IValueComparator
{
    int compare(Object value, Object source);

}
