/*
 * Stores the text lower-cased using the default locale's rules.
 */
package com.priretec.courier.ext.tools.script.function;

class Lcase extends Function{
  
  public void init(CharSequence cs){
    String line = cs.toString();
    value = line.toLowerCase();
  }
  
}
