/*
 * Stores the text with leading and trailing whitespace and control characters removed.
 */
package com.priretec.courier.ext.tools.script.function;

class Trim extends Function{
  
  public void init(CharSequence cs){
    value = cs.toString().trim();
  }
  
}
