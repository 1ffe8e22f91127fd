/*
 * Turns text, a number or a date into a String, optionally through a DecimalFormat or
 * SimpleDateFormat mask.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

class Str extends Function{
  
  public void init(CharSequence cs){
    value = cs.toString();
  }
  
  public void init(BigDecimal sum){
    // BigDecimal.toString can use exponent notation, as in 1E+3.
    value = sum.toString();
  }
  
  public void init(BigDecimal sum, CharSequence mask){
    // Mask "0.00" gives 1.5 as "1.50", with the default locale's decimal separator.
    value = new DecimalFormat(mask.toString()).format(sum);
  }
  
  public void init(java.util.Date date){
    value = date.toString();
  }
  
  public void init(java.util.Date date, CharSequence mask){
    value = new SimpleDateFormat(mask.toString()).format(date);
  }
  
}
