/*
 * Validates a payer identifier of the length given to the constructor: characters 0-20 go to
 * PayerIdentifierChecker, characters 21-24 must be a year from 2000 to the current year, and the
 * rest must parse as a long.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.PayerIdentifierChecker;

import java.util.GregorianCalendar;

/** Сквозной реквизит Идентификатор плательщика (маска I2) */
public class I2MaskChecker extends PayerIdentifierChecker {

  int length;
  GregorianCalendar cal = null;

  public I2MaskChecker(int length) {
    this.length = length;
    mask = "I2(" + length + ")";
    maskDescription = "[ИНН]**[КПП][год][номер]";
  }

  @Override
  public boolean check(String val) {
    if (val.length() != length) {
      errorMsg = "Неверная длина (должна быть " + length + ")";
      return false;
    }
    // Assumes length is at least 25; with exactly 25 the number part is empty and parseLong
    // rejects it.
    String id = val.substring(0, 21);
    if (!super.check(id)) {
      return false;
    }

    String year = val.substring(21, 25);
    try {
      int y = Integer.parseInt(year);
      cal = new GregorianCalendar();

      int currentYear = cal.get(1); // Calendar.YEAR = 1
      if (y < 2000 || y > currentYear) {
        errorMsg = "Ошибка в части, определяемой годом: год '" + year + "' выходит за допустимые рамки";
        return false;
      }
    } catch (Exception e) {
      errorMsg = "Ошибка в части, определяющей год";
      return false;
    }

    String num = val.substring(25);
    try {
      // Values above Long.MAX_VALUE also fail here, for example a 20-digit number.
      Long.valueOf(Long.parseLong(num));
    } catch (Exception e) {
      errorMsg = "Ошибка в номере документа (предположительно, нецифровой символ)";
      return false;
    }
    return true;
  }

}
