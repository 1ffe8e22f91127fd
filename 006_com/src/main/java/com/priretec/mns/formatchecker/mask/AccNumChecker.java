package com.priretec.mns.formatchecker.mask;

/**
 * Проверка номера счета по контрольному разряду
 */
public class AccNumChecker extends NumMaskChecker {

	/** БИК, по которому проверяется счет */
	protected String bik;

	/** Создать */
	public AccNumChecker(String bik) {
		super(20, false);
		this.bik = bik;
	}

	/** Маска - валидный номер счета */
	public String getMask() {
		return "Валидный номер счета";
	}

	/**
	 * Взять значение по позиции
	 * 
	 * @param posInString
	 *            - позиция символа, начиная с 1
	 */
	protected int charToInt(String val, int posInString) {
		// Either branch yields the single character at that position. A non-digit throws
		// NumberFormatException, which check turns into a fatal-error message.
		if (posInString == val.length())
			return new Integer(val.substring(posInString - 1));
		else
			return new Integer(val.substring(posInString - 1, posInString));
	}

	/**
	 * Проверить контрольный разряд счета
	 */
	public boolean check(String val) {
		if (!super.check(val))
			return false;

		int k = 0, kl = 0;
		// A value or BIK that is too short or null throws inside this block and is reported as a
		// fatal error, not propagated.
		try {
			// разряды с весом 7

			kl = charToInt(bik, 7) + charToInt(val, 1) + charToInt(val, 4)
					+ charToInt(val, 7) + charToInt(val, 10)
					+ charToInt(val, 13) + charToInt(val, 16)
					+ charToInt(val, 19);

			// разряды с весом 1
			k = kl * 7 + charToInt(bik, 8) + charToInt(val, 2)
					+ charToInt(val, 5) + charToInt(val, 8) + charToInt(val, 11)
					+ charToInt(val, 14) + charToInt(val, 17)
					+ charToInt(val, 20);

			// разряды с весом 3 (без контрольного 9-го)
			k += (charToInt(bik, 9) + charToInt(val, 3) + charToInt(val, 6)
					+ charToInt(val, 12) + charToInt(val, 15) + charToInt(val,
					18))
					* 3;
			// младший разряд суммы, умноженный на 3, дает контрольный разряд

			k = 3 * (k - k / 10 * 10);
			// Example: a weighted sum of 124 has low digit 4, 4 * 3 = 12, and 12 gives 2, so the
			// ninth account digit must be 2.
			k = k - k / 10 * 10;
			boolean res = (k == charToInt(val, 9));
			if (!res)
				errorMsg = "Ошибка в контрольном разряде";
			return res;
		} catch (Exception e) {
			errorMsg = "Фатальная ошибка: " + e.getMessage();
			return false;
		}
	}
}
