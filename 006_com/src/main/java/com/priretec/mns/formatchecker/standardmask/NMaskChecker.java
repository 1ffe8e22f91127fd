/*
 * Checks a number of at most maxLen characters, counting any leading minus and the dot. check
 * resets dotPos and digitWas, then passes every character to isSymbolAllowed, which records the
 * dot position and whether a digit appeared. The fraction length and digit presence are judged
 * after the scan.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.AbstractMaskChecker;

/**
 * 
 * Ограниченное число (возможно, с дробной частью)
 *
 */
public class NMaskChecker extends AbstractMaskChecker {

  protected int maxLen;
  protected int fract;
  protected int dotPos;
  protected boolean digitWas;

  public NMaskChecker(int maxLen) {
    this.maxLen = maxLen;
    // -1 marks an integer-only mask; isSymbolAllowed rejects a dot whenever fract is 0 or less.
    fract = -1;

    mask = "N(" + maxLen + ")";
    maskDescription = "Целое число, длиной не более " + maxLen + " символов";
  }

  public NMaskChecker(int maxLen, int fract) {
    this.maxLen = maxLen;
    this.fract = fract;
    mask = "N(" + maxLen + "." + fract + ")";
    maskDescription = "Дробное число, длиной не более " + maxLen + " символов, и дробной частью " + fract + " знаков";
  }

  @Override
  public boolean check(String val) {
    errorMsg = "";
    // The reset is needed because isSymbolAllowed only sets these fields and never clears them.
    dotPos = -1;
    digitWas = false;
    int len = val.length();
    if (len > maxLen) {
      errorMsg = "Длина числа больше допустимого значения";
      return false;
    }

    for (int i = 0; i < len; i++) {
      char c = val.charAt(i);
      if (!isSymbolAllowed(c, i)) {
        errorMsg = "Недопустимый символ '" + c + "' в позиции " + (i + 1);
        return false;
      }
    }

    //дробная часть
    if( fract >= 0 && dotPos >=0 && fract < len-dotPos-1 ) {
      // For example, N(10.2) with "12.345": len 6 and dotPos 2 give 6-2-1 = 3 digits after the
      // dot, more than 2; "12." has 0 and passes.
      errorMsg = "Неверное количество знаков дробной части";
      return false;
    }
            
    // A value with no digit (an empty string, a lone "-", or only a dot) is rejected.
    if (!digitWas) {
      errorMsg = "Значение не является числом";
      return false;
    }

    return true;
  }

  protected boolean isSymbolAllowed(char c, int num) {
    if (c >= '0' && c <= '9') {
      digitWas = true;
      return true;
    }

    if (c == '-') {
      return num == 0;
    }

    if (c == '.') {
      if(dotPos>=0) { //не более одной точки
        return false;
      }
      if(fract<=0) { //дробная часть не допустима для данного типа
        return false;
      }
      dotPos = num;
      return true;
    }

    return false;
  }
}
