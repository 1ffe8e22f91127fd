package com.priretec.mns.formatchecker.intf;

/** Интерфейс проверки маски для значения реквизита */
public interface IMaskChecker {
	/** проверить возможность использовать указанное значение */
	public boolean check(String val);

	/**
	 * проверить указанное значение. Отдает null если все ОК. Иначе - описание
	 * ошибки
	 */
	public String checkValue(String val);

	/** Выдать текущую ошибку (до вызова проверки не имеет смысла) */
	public String getErrorMessage();

	/** выдать маску, которая определяет правильность использования */
	public String getMask();
}
