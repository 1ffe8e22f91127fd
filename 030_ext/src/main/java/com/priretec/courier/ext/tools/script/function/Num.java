/*
 * Converts text, a number or a date into a numeric value.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

class Num extends Function{
  
  public void init(CharSequence cs){
    try {
      String line = cs.toString();
      // Empty text counts as zero and a comma is read as a decimal point, so "1,5" gives 1.5; text
      // that still fails to parse gives zero.
      if( line.length()==0 ){
        line = "0";
      }
      value = new BigDecimal(line.replace(',', '.'));
    } catch (Exception exc) {
      value = BigDecimal.ZERO;
    } 
  }
  
  public void init(CharSequence cs, CharSequence mask){
    try {
      String line = cs.toString();
      if( line.length()==0 ){
        line = "0";
      }
      DecimalFormat dformat = new DecimalFormat(mask.toString());
      // DecimalFormat.parse returns a Long or a Double, not a BigDecimal, so "12" gives Long 12; a
      // ParseException falls back to zero.
      value = dformat.parse(cs.toString());
    } catch (ParseException exc) {
      init("0");
    }
  }
  
  public void init(BigDecimal sum){
    value = sum;
  }
  
  public void init(java.util.Date date){
    // The value is the number of milliseconds since the epoch.
    value = new BigDecimal(date.getTime());
  }
  
  public void init(java.util.Date date, CharSequence mask){
    // The date is formatted with mask and the text is read back as a number, so mask "MM" turns a
    // July date into 7.
    String line = new SimpleDateFormat(mask.toString()).format(date);
    init(line);
  }
}
