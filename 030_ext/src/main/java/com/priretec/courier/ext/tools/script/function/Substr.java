/*
 * Stores the part of the text from beginIndex, optionally up to endIndex, or null when beginIndex
 * is at or past the end.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;

class Substr extends Function{
  
  public void init(CharSequence cs, BigDecimal beginIndex){
    int begin = beginIndex.intValue();
    String temp = cs.toString();
    value =  cs.length() > begin ? temp.substring(begin) : null;
  }
  
  public void init(CharSequence cs, BigDecimal beginIndex, BigDecimal endIndex){
    int begin = beginIndex.intValue();
    int end = endIndex.intValue();
    String temp = cs.toString();
    // An end at or past the length is clamped, so "abcdef" with 2 and 4 gives "cd" and with 2 and
    // 10 gives "cdef".
    value = temp.length() > begin ? (end < temp.length() ? temp.substring(begin, end) : temp.substring(begin)) : null;
  }

}
