/*
 * Reuses OGRNIPChecker unchanged and only sets the reported mask to I7(15).
 */
package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.OGRNIPChecker;

/**
 * 
 * ОГРНИП (маска I7(15))
 *
 */
public class I7MaskChecker extends OGRNIPChecker{
  public I7MaskChecker() {
    mask = "I7(15)";
  }

}
