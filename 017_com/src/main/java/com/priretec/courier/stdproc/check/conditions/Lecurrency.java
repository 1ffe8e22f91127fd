/*
 * Condition that passes when the document field's value, converted to BigDecimal, is less than or
 * equal to the compared value; any exception during conversion or comparison makes it fail.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.math.BigDecimal;

public class Lecurrency extends CurrencyCondition
{
    public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
    {
        String docValue = field.getValue();
        try
        {
            BigDecimal docVal = getBigDecimalValue(docValue);
            BigDecimal val = getBigDecimalValue(value);
            return docVal.compareTo(val) <= 0;
        }
        catch(Exception e)
        {
            return false;
        }
    }
}
