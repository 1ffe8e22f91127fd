package com.priretec.courier.grouping;

/**
 * Интерфейс, представляющий элементарное сравнение для выборки документов
 * определенной группировки(Grouping)
 * 
 */
public interface IGroupingCondition extends Comparable<IGroupingCondition> {

	/**
	 * Возвращает часть запроса, элементарное условие, определяющее
	 * по какому признаку (значению) выбираются документы для вывода.
	 * @return - значение для сравнения(часть запроса) 
	 */
	String getCondition();
	
	/**
	 * Для обновления количества документов в группе.
	 * @return - количество документов в группе
	 */
	int getDocCount();
}
