/*
 * Condition that passes only when the field's BigDecimal value is strictly below the compared
 * value; compareTo ignores scale, so 10.00 against 10 fails, and any exception fails too.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.math.BigDecimal;

public class Ltcurrency extends CurrencyCondition
{
    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        String docValue = field.getValue();
        try
        {
            BigDecimal docVal = getBigDecimalValue(docValue);
            BigDecimal val = getBigDecimalValue(value);
            return docVal.compareTo(val) < 0;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
