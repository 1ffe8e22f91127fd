/*
 * Base for int comparisons: parses a value's text with Integer.parseInt, so a null value becomes
 * "" and throws NumberFormatException.
 */
package com.priretec.courier.stdproc.check.conditions;

abstract public class IntegerCondition extends Condition
{
  protected int getIntegerValue( Object value ) throws NumberFormatException
  {
    String strVal = ( value == null ? "" : value.toString() );
    return Integer.parseInt( strVal );
  }

  public IntegerCondition()
  {
  }

}
