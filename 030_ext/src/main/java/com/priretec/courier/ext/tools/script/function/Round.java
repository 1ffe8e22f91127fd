/*
 * Rounds a number to a given scale, and accepts either argument as a BigDecimal or as text.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;

class Round extends Function{
  
  public void init(BigDecimal sum, BigDecimal scale) throws Exception{
    // HALF_DOWN rounds an exact half toward zero, so 2.345 at scale 2 gives 2.34 while 2.346 gives
    // 2.35.
    value = sum.setScale(scale.intValue(), BigDecimal.ROUND_HALF_DOWN);
  }
  
  public void init(CharSequence sum, CharSequence scale) throws Exception{
    // Text that is not a plain decimal number, such as "1,5", throws NumberFormatException.
    init(new BigDecimal(sum.toString()), new BigDecimal(scale.toString()));
  }
  
  public void init(BigDecimal sum, CharSequence scale) throws Exception{
    init(sum, new BigDecimal(scale.toString()));
  }
  
  public void init(CharSequence sum, BigDecimal scale) throws Exception{
    init(new BigDecimal(sum.toString()), scale);
  }

}
