package com.priretec.mns.formatchecker.mask;

/**
 * Проверка того, что значение пустое
 */
public class EmptyMaskChecker extends AbstractMaskChecker {

	public EmptyMaskChecker() {
		mask = "[пустая строка]";
	}

	/** Проверить, что значение пустое */
	public boolean check(String val) {
		errorMsg = "";
		// Only the zero-length string passes; " " fails.
		if (val.length() == 0)
			return true;

		errorMsg = "Данное значение должно быть пустым.";
		return false;
	}
}
