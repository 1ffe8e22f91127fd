package com.priretec.mns.formatchecker.standardmask;

import com.priretec.mns.formatchecker.mask.OGRNChecker;

/**
 * 
 * ОГРН для юридических лиц (маска I6(13))
 *
 */
public class I6MaskChecker extends OGRNChecker {
  public I6MaskChecker() {
    // Length 13 with flag false; validation is inherited unchanged.
    super(13,false);
    mask = "I6(13)";
  }
}
