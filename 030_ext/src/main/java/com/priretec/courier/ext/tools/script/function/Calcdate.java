/*
 * Shifts a date by a signed offset in the calendar field that type decodes to, or reads that
 * field's number, and stores a Date or a BigDecimal in value.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.util.Calendar;

class Calcdate extends DefaultDateFunction{
  
  public void init(java.util.Date date, int offset, CharSequence type){
    calc(date, offset, type);
  }
  
  public void init(java.util.Date date, BigDecimal offset, CharSequence type){
    // intValue truncates, so an offset of 2.7 shifts by 2.
    calc(date, offset.intValue(), type);
  }
  
  public void init(java.util.Date date, CharSequence type){
    calcField(date, type);
  }
  
  private void calc(java.util.Date date, int offset, CharSequence type) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int field = decodeType(type);
    calendar.add(field, offset);
    value = calendar.getTime();
  }
  
  private void calcField(java.util.Date date, CharSequence type) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    int field = decodeType(type);
    // Calendar.get gives the raw field number, so a type that decodes to Calendar.MONTH yields 0
    // for January.
    value = new BigDecimal(calendar.get(field));
  }

}
