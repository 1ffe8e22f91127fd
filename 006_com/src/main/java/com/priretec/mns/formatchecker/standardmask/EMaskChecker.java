/*
 * Accepts only the empty string; any other value fails with errorMsg set, and errorMsg is cleared
 * on success.
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.EmptyMaskChecker;

/**
 * 
 * Значение в поле должно быть пустым
 * 
 *
 */
public class EMaskChecker extends EmptyMaskChecker{

  public EMaskChecker() {
    mask = "E(0)";
  }

  @Override
  public boolean check(String val) {
    errorMsg = "";
    if (val.length() != 0) {
      errorMsg = "Данное значение должно быть пустым";
      return false;
    }
    return true;
  }

}
