/*
 * Stores the last length characters of the text, or the whole text when it is no longer, so
 * "abcdef" and 2 give "ef".
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;

class Right extends Function{
  
  public void init(CharSequence cs, BigDecimal length){
    String line = cs.toString();
    int size = line.length();
    int i = length.intValue();
    if( size>i ){
      value = line.substring(size-i);
    }else{
      value = line;
    }
  }
  
}
