/*
 * Like Date, except that the no-argument form keeps the current time instead of truncating to
 * midnight.
 */
package com.priretec.courier.ext.tools.script.function;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Datetime extends Date{
  
  public void init(){
    Calendar cl = new GregorianCalendar();
    value = cl.getTime();
  }
  
}
