/*
 * Compares a DocState value with another DocState through its compareTo. Against any other source
 * it compares integers: the state's database id against the source's string parsed as a number.
 */
package com.priretec.courier.filter.compare;

import com.priretec.courier.doc.DocState;

class DocStateValueComparator
    implements IValueComparator
{
    public int compare(Object value, Object source)
    {
        assert value!=null;
        assert source!=null;

        DocState docState= (DocState)value;

        int result;
        if (source instanceof DocState)
        {
            result= docState.compareTo(source);
        }
        else
        {
            // A non-numeric source string throws NumberFormatException here.
            Integer valueDbId= new Integer(docState.getDBID());
            Integer sourceDbId= new Integer(source.toString());

            result= valueDbId.compareTo(sourceDbId);
        }

        return result;
    }
}
