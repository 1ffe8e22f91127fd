/*
 * Strict counterpart of the integer less-or-equal check: passes only when the field's int value is
 * below the compared value, so 5 against 5 fails; exceptions also fail.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

public class Ltinteger extends IntegerCondition
{
    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        try
        {
            int docVal = getIntegerValue(field.getValue());
            int val = getIntegerValue(value);
            return docVal < val;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
