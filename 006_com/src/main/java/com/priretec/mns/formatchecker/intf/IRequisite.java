package com.priretec.mns.formatchecker.intf;

/**
 * Интерфейс описания реквизита
 */
public interface IRequisite {

	/** Наименование реквизита */
	public String getName();

	/** Вернуть текст маски */
	public String getMask();

	/** Вернуть объект, используемый для проверки значения на соответствие маске */
	public IMaskChecker getMaskChecker();

	/**
	 * Тип обязательности реквизита
	 */
	public int getMandatoryType();

	/** Расчет типа обязательности в контексте проверки */
	public int evalMandatoryType(IMNSFormChecker formChecker);

	/**
	 * проверить правильность значения реквизита
	 * 
	 * @param reqValue
	 *            - значение, которое проверяем
	 * @param formChecker
	 *            - контекст проверки
	 * @param lineNum
	 *            - номер строки
	 */
	public void checkValue(String reqValue, IMNSFormChecker formChecker,
			int lineNum) throws Exception;

	/**
	 * Используется ли значение реквизита в скриптах
	 */
	public boolean isNeededInScript();

	/** Задать признак использования значения реквизита в скриптах */
	public void setNeededInScript(boolean neededInScript);
}
