/*
 * Accepts every value and reports an empty error message and an empty mask.
 */
package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;

public class TextMaskChecker extends AbstractMaskChecker implements IMaskChecker {

	@Override
	public boolean check(String val) {
		return true;
	}

	@Override
	public String getErrorMessage() {
		return "";
	}

	@Override
	public String getMask() {
		return "";
	}

}
