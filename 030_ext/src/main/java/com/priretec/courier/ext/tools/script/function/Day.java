/*
 * Stores the day of the month of the given date, from 1 to 31, as a BigDecimal in the default time
 * zone.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.util.Calendar;

class Day extends Function {

  public void init(java.util.Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    value = new BigDecimal(calendar.get(Calendar.DATE));
  }
}
