package com.priretec.mns.formatchecker.mask;

/** Проверка кода. Любое значение считается верным */
public class CodeMaskChecker extends AbstractMaskChecker {

	/** Всегда успешно */
	public boolean check(String val) {
		// Accepts every value, empty included; errorMsg stays "".
		return true;
	}

	/** Пустая маска */
	public String getMask() {
		return "";
	}

}
