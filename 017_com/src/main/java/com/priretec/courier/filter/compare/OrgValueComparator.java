/*
 * Compares an Org value with another Org through its compareTo. Otherwise it compares the org's
 * system name with the source through String.compareTo.
 */
package com.priretec.courier.filter.compare;

import com.priretec.courier.doc.Org;

class OrgValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;

        int result;
        if (source instanceof Org)
        {
            result= ((Org)value).compareTo(source);
        }
        else
        {
            Org org= (Org)value;

            String orgSystemName= org.getSystemName();
            assert orgSystemName!=null;

            // A non-String source fails here with ClassCastException, since String.compareTo
            // accepts only strings.
            result= ((Comparable)orgSystemName).compareTo(source);
        }

        return result;
    }
}
