package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.INNChecker;

/**
 * 
 * ИНН физического лица/предпринимателя с гражданством РФ (маска I5(12))
 *
 */
public class I5MaskChecker extends INNChecker {
  public I5MaskChecker() {
    // A fixed 12-character INN; this class sets only the mask label.
    super(12, true);
    mask = "I5(12)";
  }
}
