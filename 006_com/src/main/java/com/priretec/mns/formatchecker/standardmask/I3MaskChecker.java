package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.INNChecker;

/** ИНН РФ (ИНН юр лица РФ, маска I3(10)) */
public class I3MaskChecker extends INNChecker {
  public I3MaskChecker() {
    // A fixed 10-character INN; this class sets only the mask label.
    super(10, true);
    mask = "I3(10)";
  }
}
