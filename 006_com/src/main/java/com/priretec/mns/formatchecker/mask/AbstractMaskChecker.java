/*
 * Subclasses implement check, which sets errorMsg; checkValue turns its result into null on
 * success or that message, letting an empty value pass only when the shared static requisite type
 * equals TYPE_P.
 */
package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.MNSRequisite;
import com.priretec.mns.formatchecker.intf.IMaskChecker;

/**
 * Абстрактный класс проверки правильности маски.
 */
public abstract class AbstractMaskChecker implements IMaskChecker {
	protected String errorMsg = "";
	protected String mask = "";
	protected String maskDescription = "";

	public abstract boolean check(String val);

	public String checkValue(String val) {
		if (check(val))
			return null;
		// пустое значение допустимо для реквизита текущего типа 1
		if (val.length() == 0) {
			// The same checker can accept or reject "" depending on this static value set
			// elsewhere, not on the checker itself.
			if (MNSRequisite.CurrentRequisiteType == MNSRequisite.TYPE_P)
				return null;
		}
		return errorMsg;
	}

	public String getErrorMessage() {
		return errorMsg;
	}

	public String getMask() {
		return mask;
	}

	public String getMaskDescription() {
		return maskDescription;
	}

}
