package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.KPPChecker;

/**
 * 
 * КПП юридического лица (маска I4(9))
 *
 */
public class I4MaskChecker extends KPPChecker {
  public I4MaskChecker() {
    // Only the mask label is set; all validation is inherited.
    mask = "I4(9)";
  }
}
