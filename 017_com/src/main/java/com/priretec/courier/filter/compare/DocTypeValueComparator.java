/*
 * Orders document types by system name. It takes the source's system name when the source is a
 * DocType and its string form otherwise, then compares the two case-sensitively with
 * String.compareTo.
 */
package com.priretec.courier.filter.compare;

import com.priretec.courier.doc.DocType;

class DocTypeValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;
        assert source!=null;

        String valueSystemName= ((DocType)value).getSystemName();

        String sourceSystemName;
        if (source instanceof DocType)
        {
            sourceSystemName= ((DocType)source).getSystemName();
        }
        else
        {
            sourceSystemName= source.toString();
        }

        int result= valueSystemName.compareTo(sourceSystemName);

        return result;
    }
}
