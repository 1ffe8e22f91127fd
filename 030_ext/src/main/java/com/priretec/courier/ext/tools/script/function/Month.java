/*
 * Stores the month of the date as a BigDecimal from 1 to 12, by adding one to Calendar's
 * zero-based month.
 */
package com.priretec.courier.ext.tools.script.function;

import java.math.BigDecimal;
import java.util.Calendar;

class Month extends Function {

  public void init(java.util.Date date) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    value = new BigDecimal(calendar.get(Calendar.MONTH) + 1);
  }
}
