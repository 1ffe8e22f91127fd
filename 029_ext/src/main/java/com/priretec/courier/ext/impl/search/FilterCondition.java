package com.priretec.courier.ext.impl.search;

/**
 * Implemented by filters that can produce an SQL condition for the document search query.
 */
interface FilterCondition {
	/**
	 * Получить объект, содержащий условие выбора фильтра в запросе к БД.
	 * @return QueryCondition, содержащий условие выбора фильтра в запросе к БД.
	 */
	QueryCondition getCondition();
}
