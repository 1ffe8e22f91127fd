/*
 * Passes when the document field's amount is strictly greater than the given value, compared as
 * BigDecimal.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldInfo;

import java.math.BigDecimal;

public class Gtcurrency extends CurrencyCondition
{
  /* (non-Javadoc)
   * @see com.priretec.courier.stdproc.check.conditions.Condition#check(com.priretec.courier.doc.DocField, com.priretec.courier.doc.DocFieldInfo, java.lang.Object, boolean)
   */
  public boolean check(DocField field, DocFieldInfo fi, Object value, boolean stringType)
  {
    String docValue = field.getValue();
    try {
      BigDecimal docVal = this.getBigDecimalValue(docValue);
      BigDecimal val = this.getBigDecimalValue(value);
      // compareTo ignores scale, so "100.00" against "100" gives 0 and fails. Text on either side
      // that cannot be parsed, or a null value, also returns false.
      return docVal.compareTo(val) > 0;
    } catch (Exception e) {
      return false;
    }
  }

  public Gtcurrency()
  {}
}
