/*
 * Stores whether the regular expression mask matches anywhere in the text, not necessarily the
 * whole of it.
 */
package com.priretec.courier.ext.tools.script.function;

import java.util.regex.Pattern;

class Contains extends Function {
  
  public void init(CharSequence cs, CharSequence mask){
    Pattern p = Pattern.compile(mask.toString());
    value = new Boolean( p.matcher(cs).find() );
  }
  
}
