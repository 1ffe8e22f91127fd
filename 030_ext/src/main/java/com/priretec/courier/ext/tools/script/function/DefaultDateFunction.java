package com.priretec.courier.ext.tools.script.function;

import java.util.Calendar;

/**
 * Base of the date functions: reads the name of a calendar field as a script writes it.
 */
class DefaultDateFunction extends Function {

  protected int decodeType(CharSequence type) {
    String name = type.toString().trim().toLowerCase();
    if (name.equals("year") || name.equals("y")) return Calendar.YEAR;
    if (name.equals("month") || name.equals("m")) return Calendar.MONTH;
    if (name.equals("week") || name.equals("w")) return Calendar.WEEK_OF_YEAR;
    if (name.equals("day") || name.equals("d")) return Calendar.DATE;
    if (name.equals("hour") || name.equals("h")) return Calendar.HOUR_OF_DAY;
    if (name.equals("minute") || name.equals("mi")) return Calendar.MINUTE;
    if (name.equals("second") || name.equals("s")) return Calendar.SECOND;
    throw new IllegalArgumentException(type.toString());
  }
}
