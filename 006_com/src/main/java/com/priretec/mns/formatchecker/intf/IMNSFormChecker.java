package com.priretec.mns.formatchecker.intf;

import com.priretec.mns.formatchecker.util.CaseInsensitiveHashMap;
import com.priretec.mns.formatchecker.util.MNSLineReqValue;

import java.util.List;

/**
 * Интерфейс чекера одной формы плательщика в представлении МНС.
 */
public interface IMNSFormChecker {

	/**
	 * Проверить форму
	 * 
	 * @return список ошибок
	 */
	public List<IMNSFormatError> checkFormat();

	/** вернуть номер текущей строки */
	public int getCurrentLineNum();

	/** вернуть заголовочную информацию формы */
	public CaseInsensitiveHashMap<String> getFormHeaderInfo();

	/**
	 * Вернуть заголовочную информацию форм
	 */
	public List<CaseInsensitiveHashMap<String>> getFormHeaders();

	/** Вернуть списки КБК */
	public List<List<MNSLineReqValue>> getKBKLists();

	/** Добавить КБК в список: номер формы, значение КБК, код строки */
	public void addKBKToList(int formNum, String reqValue, String lineId);

	/** Вернуть списки ОКАТО */
	public List<List<MNSLineReqValue>> getOKATOLists();

	/** Добавить ОКАТО в список: номер формы, значение ОКАТО, код строки */
	public void addOKATOToList(int formNum, String reqValue, String lineId);

	/**
	 * Вычислить значение условия обязательности
	 */
	public boolean evalMandatoryCondition(String condition);

	/**
	 * Вернуть именованное условие по имени
	 */
	public String getCondition(String conditionName);

	/**
	 * Получить map важных реквизитов
	 */
	public CaseInsensitiveHashMap<String> getImportantRequisites();

	/** Вернуть значение реквизита по имени */
	public String getReqValue(String reqName);

	/**
	 * Задать значение реквизита
	 */
	public void setReqValue(String reqName, String reqValue);

	/**
	 * Добавить ошибку в список ошибок этого чекера
	 */
	public void logError(String errorCode);

	/**
	 * выполнить скрипт
	 *
	 * @param script
	 * @return ошибки разбора
	 */
	public String doCheck(IMNSConditionScript script);

}
