/*
 * Stores the calendar year of the date as a BigDecimal, read in the default time zone.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.util.Calendar;

class Year extends Function {

  public void init(java.util.Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    value = new BigDecimal(calendar.get(Calendar.YEAR));
  }
}
