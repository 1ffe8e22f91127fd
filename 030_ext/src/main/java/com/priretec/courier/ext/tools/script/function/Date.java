/*
 * Builds a Date in value from today's date, from text parsed with a pattern, or from year, month
 * and day numbers.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.MessagesExtUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

class Date extends Function{
  
  protected SimpleDateFormat dateFormat;
  
  public void init(){
    // Gives today at midnight: every time field below the day is cleared to zero in the default
    // time zone.
    Calendar cl = new GregorianCalendar();
    cl.setTime(new java.util.Date());
    cl.set(Calendar.MILLISECOND, 0);
    cl.set(Calendar.SECOND, 0);
    cl.set(Calendar.MINUTE, 0);
    cl.set(Calendar.HOUR_OF_DAY, 0);
    value = cl.getTime();
  }
  
  public void init(CharSequence cl){
    // The pattern comes from the DefaultDateFormat message key.
    initCalendar(cl, MessagesExtUtil.getString("DefaultDateFormat"), false);
  }
  
  public void init(CharSequence cl, CharSequence format){
    initCalendar(cl, format, false);
  }
  
  public void init(CharSequence cl, Boolean lenient){
    initCalendar(cl, MessagesExtUtil.getString("DefaultDateFormat"),lenient);
  }
  
  public void init(CharSequence cl, CharSequence format, Boolean lenient){
    initCalendar(cl, format,lenient);
  }
  
  public void init(BigDecimal year, BigDecimal month, BigDecimal day){
    int valMonth = month.intValue();
    // Months 1 to 12 become Calendar's zero-based months, so 12 becomes 11 for December; values
    // outside that range pass unchanged and are rolled over by the lenient calendar.
    if( valMonth>=1 && valMonth<=12){
      valMonth--;
    }
    // The time of day is kept from the current moment, since only the date fields are set.
    Calendar cl = Calendar.getInstance();
    cl.set(Calendar.YEAR, year.intValue());
    cl.set(Calendar.MONTH, valMonth);
    cl.set(Calendar.DAY_OF_MONTH, day.intValue());
    value = cl.getTime();
  }
  
  private void initCalendar(CharSequence cl, CharSequence format, boolean lenient){
    try {
      SimpleDateFormat dateFormat = new SimpleDateFormat(format.toString());
      // With lenient false, an out-of-range day or month, such as day 32, fails the parse instead
      // of rolling over.
      dateFormat.setLenient(lenient);
      // A parse failure is swallowed and leaves value as it was, which is null on a new instance.
      value = dateFormat.parse(cl.toString());
    } catch (Exception exc) {} 
  }
   
}
