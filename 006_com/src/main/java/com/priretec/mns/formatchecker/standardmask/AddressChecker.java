/*
 * Validates a comma-separated address that must have exactly ten elements, setting errorMsg to the
 * first rule broken and returning false. Element 0 must be a three-character country code and
 * element 2 a two-digit region code from 00 to 89. Regions 77 and 78 add rules on elements 3 and
 * 4, and the country decides whether region 00 is required or forbidden.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.AbstractMaskChecker;
import com.priretec.mns.formatchecker.mask.CommaListMaskChecker;

import java.util.List;

/**
 * 
 * Адрес в РФ
 *
 */
public class AddressChecker extends AbstractMaskChecker {

  @Override
  public boolean check(String val) {
    errorMsg = "";
    // errorMsg is cleared first, so a passing check leaves no message from an earlier call on this
    // instance.
    List<String> addr = CommaListMaskChecker.splitByComma(val, 10);
    if (addr.size() != 10) {
      errorMsg = "Количество элементов списка не равно 10";
      return false;
    }

    String strana = addr.get(0);
    if (strana.length() != 3) {
      errorMsg = "Длина элемента Код Страны должна быть равна 3";
      return false;
    }

    // Only the codes 643 and 999 count as inside Russia; every other three-character code is
    // treated as foreign.
    boolean inRussia = addr.get(0).equals("643") || addr.get(0).equals("999");

    String kod = addr.get(2);
    if (kod.length() != 2) {
      errorMsg = "Длина элемента Код Региона должна быть равна 2";
      return false;
    }
    try {
      int code = Integer.parseInt(kod);
      if (code < 0 || code > 89) {
        errorMsg = "Региона с кодом '" + kod + "' не существует";
        return false;
      }
    } catch (Exception e) {
      errorMsg = "Код региона должен являться двузначным числом";
      return false;
    }

    if (kod.equals("77") || kod.equals("78")) {
      if (addr.get(3).length() > 0) {
        errorMsg = "Если код региона равен 77 или 78, то поле 'Район' должно быть пустым";
        return false;
      } else if (addr.get(4).equals("МОСКВА") || addr.get(4).equals("САНКТ-ПЕТЕРБУРГ")) {
        errorMsg = "Если код региона равен 77 или 78, то поле 'Город' заполняется лишь для городов в составе субъектов";
        return false;
      }
    }
    if (inRussia && kod.equals("00")) {
      errorMsg = "Для адреса РФ код региона не может быть 00";
      return false;
    } else if (!inRussia && !kod.equals("00")) {
      errorMsg = "Для адреса вне РФ код региона должен быть 00";
      return false;
    }

    return true;
  }

  @Override
  public String getMask() {
    return "[Валидный адрес в РФ]";
  }
}
