/*
 * Groups three nested generator contracts that yield a char, BigDecimal or String on each next()
 * call.
 */
package com.priretec.courier.util.newclient.rand;

import java.math.BigDecimal;

public interface Gen
{
  public static final String STR_CLASS_ID = "@author <author@vendor.example> \n$Revision: 1.1 $ Date: 10.12.2004 : 12:42:40";

  public static interface CharGenerator
  {
    public char next();
  }

  public static interface BigDecimalGenerator
  {
    public BigDecimal next();
    /**
     * Variant taking a digit count, whose meaning each implementation defines.
     */
    public BigDecimal next(int iDigitSize);
  }
  public static interface StringGenerator
  {
    public String next();
  }
}
