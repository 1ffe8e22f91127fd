package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.DateMaskChecker;

import java.util.GregorianCalendar;

/**
 * 
 * Дата в формате ДД.ММ.ГГГГ, с проверкой диапазона значений
 *
 */
public class DMaskChecker extends DateMaskChecker{

  public DMaskChecker() {
    // GregorianCalendar months are zero-based, so month 0 here is January in both bounds.
    super("dd.MM.yyyy", new GregorianCalendar(1900, 0, 1).getTime(), new GregorianCalendar(3000, 0, 1).getTime());
    mask = "D(10)";
    maskDescription = "Корректная дата в формате ДД.ММ.ГГГГ, в диапазоне 01.01.1900 - 01.01.3000";
  }

  @Override
  public boolean check(String val) {
    // Length is checked first, so short forms like "1.1.2000" are rejected before the date pattern
    // sees them.
    if (val.length() != 10) {
      errorMsg = "Неверная длина строки";
      return false;
    }
    if (super.check(val)) {
      return true;
    }
    // The all-zero date passes only as this exact string.
    if (val.equals("00.00.0000")) {
      return true;
    }
    return false;
  }
}
