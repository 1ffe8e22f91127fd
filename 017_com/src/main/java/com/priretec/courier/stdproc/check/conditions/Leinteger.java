/*
 * Condition that passes when the field's value, read as an int, is at most the compared value, so
 * 5 against 5 passes; any exception during conversion makes it fail.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

public class Leinteger extends IntegerCondition
{
    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        try
        {
            int docVal = getIntegerValue(field.getValue());
            int val = getIntegerValue(value);
            return docVal <= val;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
