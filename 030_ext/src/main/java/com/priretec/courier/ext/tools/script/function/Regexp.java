/*
 * Stores the first part of the text that matches the regular expression mask, or an empty string,
 * so "ab12cd" with "\d+" gives "12".
 */
package com.priretec.courier.ext.tools.script.function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Regexp extends Function {
  
  public void init(CharSequence cs, CharSequence mask){
    Pattern p = Pattern.compile(mask.toString());
    Matcher m = p.matcher(cs);
    value =  m.find() ? m.group() : "";
  }

}
