/*
 * Logical OR over the conditions in the inherited group, offered for whole documents, for
 * documents with a result map, and for single field values. Each overload walks the whole group
 * and ORs the child results; a null or empty group yields false.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.util.Iterator;
import java.util.Map;

public class Or extends GroupCondition
{
    /**
     * Last child visited by any check call; getFieldName reads it, so its value depends on the
     * most recent evaluation.
     */
    private Condition cond;

    public Or()
    {
    }

    public boolean check(DocContent doc)
    {
        if(group == null)
        {
            return false;
        }
        boolean retValue  = false;
        for(Iterator iter = group.iterator(); iter.hasNext();)
        {
            cond = (Condition) iter.next();
            // Non-short-circuit |= means every child is evaluated even after one returns true.
            retValue |= cond.check(doc);
        }
        return retValue;
    }

    public boolean check(DocContent doc, Map rsmap)
    {
        if(group == null)
        {
            return false;
        }
        boolean retValue  = false;
        for(Iterator iter = group.iterator(); iter.hasNext();)
        {
            cond = (Condition) iter.next();
            retValue |= cond.check(doc, rsmap);
        }
        return retValue;
    }

    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        if(group == null)
        {
            return false;
        }
        boolean retValue  = false;
        for(Iterator iter = group.iterator(); iter.hasNext();)
        {
            cond = (Condition) iter.next();
            retValue |= cond.check(field, fi, value, stringType);
        }
        return retValue;
    }

    public String getFieldName()
    {
        return cond == null ? "" : cond.getFieldName();
    }
}
