/*
 * Base for money comparisons: turns a value's text into a BigDecimal, so a null value becomes ""
 * and throws NumberFormatException.
 */
package com.priretec.courier.stdproc.check.conditions;

import java.math.BigDecimal;

abstract public class CurrencyCondition extends Condition
{
  protected BigDecimal getBigDecimalValue(Object value)
  {
    String strVal = ( value == null ? "" : value.toString() );
    return new BigDecimal(strVal);
  }

  public CurrencyCondition()
  {}
}
