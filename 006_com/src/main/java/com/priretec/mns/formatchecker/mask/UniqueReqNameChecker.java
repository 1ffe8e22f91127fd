package com.priretec.mns.formatchecker.mask;

/** Проверка на то, что данный реквизит исползуется только в одном блоке */
public class UniqueReqNameChecker extends AbstractMaskChecker {

	boolean occured;
	
	public UniqueReqNameChecker() {
		occured = false;
	}

	/**
	 * The value is ignored, and every call after the first on one instance fails.
	 */
	@Override
	public boolean check(String val) {
		if (occured) {
			errorMsg = "Данный реквизит может быть использован только один раз.";
			return false;
		}
		
		occured = true;
		return true;
	}

}
