/*
 * Stores whether the regular expression mask occurs anywhere in the text, so "abc" with mask "b"
 * gives true.
 */
package com.priretec.courier.ext.tools.script.function;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Matches extends Function {
  
  public void init(CharSequence cs, CharSequence mask){
    Pattern pattern = Pattern.compile(mask.toString());
    Matcher matcher = pattern.matcher(cs);
    value = new Boolean(matcher.find());
  }
  
}
