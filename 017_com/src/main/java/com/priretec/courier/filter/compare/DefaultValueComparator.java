/*
 * Treats every pair as a match by returning 0 whatever the arguments are.
 */
package com.priretec.courier.filter.compare;

class DefaultValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        return 0;
    }
}
