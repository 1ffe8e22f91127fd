package com.priretec.mns.formatchecker.standardmask;

/**
 * 
 * Значение из справочника, длиной до len символов
 * 
 * Поддерживается маска K(n)
 * 
 *
 */
public class KMaskChecker extends TMaskChecker {


  public KMaskChecker(int len) {
    maxLen = len;
    mask = "K(" + len + ")";
    maskDescription = "Значение из справочника, длиной до " + len + " символов";
  }

  /**
   * Разрешены все символы, кроме перевода строки и возврата каретки
   */
  @Override
  protected boolean isSymbolAllowed(char c, int num) {
    // Only CR and LF are rejected; every later branch returns true, so all other characters pass.
    if (c == '\r' || c == '\n') {
      return false;
    }
    if (c <= 127) {
      return true;
    }
    if (c >= 'А' && c <= 'Я') {
      return true;
    }
    if (c >= 'а' && c <= 'я') {
      return true;
    }

    return true;
  }
}
