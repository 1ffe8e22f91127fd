/*
 * Stores the text's number of char units as a BigDecimal.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;

class Length extends Function{
  
  public void init(CharSequence cs){
    value = new BigDecimal(cs.length());
  }
  
}
