/*
 * Accepts any value, with an empty mask and empty error text, so such values always pass this
 * check.
 */
package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;

/** Проверка дробного числа; любое значение считается верным */
public class FloatNumMaskChecker extends AbstractMaskChecker implements
		IMaskChecker {

	public boolean check(String val) {
		return true;
	}

	public String getErrorMessage() {
		return "";
	}

	public String getMask() {
		return "";
	}

}
