/*
 * Checks a year: the inherited integer check allows at most four characters, then the parsed value
 * must fall in 1900..3000.
 */
package com.priretec.mns.formatchecker.standardmask;

/** Год, в формате ГГГГ, в диапазоне от 1900 до 3000 */
public class D4MaskChecker extends NMaskChecker {

  public D4MaskChecker() {
    super(4);
    mask = "D(4)";
    maskDescription = "Год, в формате ГГГГ, в диапазоне от 1900 до 3000";
  }

  @Override
  public boolean check(String val) {
    if (!super.check(val)) {
      return false;
    }
    try {
      int n = Integer.parseInt(val);
      // valid available at 1900..3000 
      if( ( n >= 1900 ) && ( n <= 3000 ) ) {
        return true;
      }
      // Reached for values such as "0123" (123) or "-999", which pass the inherited check.
      errorMsg = "Год должен находиться в диапазоне 1900..3000";
    } catch (Exception e) {
      errorMsg = "Значение не является числом";
    }
    return false;
  }

}
