package com.priretec.courier.grouping;

/**
 * Интерфейс для использования ServiceLoader.
 * 
 */
public interface IGroupingFactory {

	/**
	 * Возвращает объект определенной группировки.
	 * 
	 * @return - соответствующая группировка
	 */
	Grouping<? extends IGroupingCondition> getGrouping();

	/**
	 * Возвращает ID группировки. Необходимо для идентификации набора(сохранение
	 * в файле).
	 * 
	 * @return - ID группировки
	 */
	String getSystemID();

}
