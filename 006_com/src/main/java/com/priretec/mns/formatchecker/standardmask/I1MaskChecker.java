/*
 * Validates a 35-character payer identifier: the first 21 characters go to PayerIdentifierChecker,
 * and the last 14 must be a real yyyyMMddHHmmss timestamp between 1 February 2000 and one day
 * after the current moment.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.PayerIdentifierChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * Сквозной реквизит Идентификатор плательщика (Маска I1(35))
 *
 */
public class I1MaskChecker extends PayerIdentifierChecker {

  int length = 35;
  /**
   * GregorianCalendar months are zero-based, so this lower bound is 1 February 2000, 00:00.
   */
  GregorianCalendar cal1 = new GregorianCalendar(2000, 1, 1);
  GregorianCalendar cal2 = null;

  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
  
  public I1MaskChecker() {
    mask = "I1(" + length + ")";
    maskDescription = "[ИНН]**[КПП][ГГГГММДДЧЧММСС]";
  }

  @Override
  public boolean check(String val) {
    if (val.length() != 35) {
      errorMsg = "Неверная длина (должна быть 35)";
      return false;
    }
    String id = val.substring(0, 21);
    if (!super.check(id)) {
      return false;
    }

    String time = val.substring(21);
    try {
      // The parse is lenient by default, so "20231301000000" rolls over to January 2024;
      // formatting it back gives a different string, and the value is rejected.
      Date date = sdf.parse(time);
      //если время имеет нехарактерное значение, то часть значений из приведеной выше конструкции вернут нули
      if( !time.equals( sdf.format( date ) ) ) {
        errorMsg = "Ошибка в части, определяющей момент создания документа";
        return false;        
      }
      // cal2 is rebuilt on every call, so the upper bound follows the clock rather than
      // construction time.
      cal2 = new GregorianCalendar();
      cal2.add(GregorianCalendar.DATE, 1); // +1 сутки        
      if( cal2.getTime().before(date) || cal1.getTime().after(date) ) {  //отсечка
      errorMsg = "Ошибка в части, определяющей момент создания документа: '" + time + "' выходит за допустимые границы";
      return false;
      }
    } catch (Exception e) {
      errorMsg = "Ошибка в части, определяющей момент создания документа";
      return false;
    }

    return true;
  }
}
