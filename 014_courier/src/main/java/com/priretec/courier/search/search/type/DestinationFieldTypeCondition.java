package com.priretec.courier.search.search.type;

import com.priretec.courier.filter.IComparator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Условие для системного поля "Назначение документа".
 * 
 */
public class DestinationFieldTypeCondition extends DocPacketFieldTypeCondition {
	// ------------------------------------------------------------------------
	// Конструкторы класса
	// ------------------------------------------------------------------------
	/**
	 * Конструктор.
	 */
	public DestinationFieldTypeCondition() {
		super("SentPacket");
	}

	// ------------------------------------------------------------------------
	// Общие методы
	// ------------------------------------------------------------------------
	/**
	 * Добавить в строку запроса условия поиска для поля документа.
	 * 
	 * @param sb Строка запроса (результат).
	 * @param cList Список условий поиска.
	 * @param fieldName Наименование колонки в базе.
	 */
	@Override
	protected void appendFieldCondition(StringBuilder sb, List<IComparator> cList, String fieldName) {
		// The given fieldName is ignored. The search always targets FILENAME in SENDPACKET through
		// the existsSentPacket pattern and the uncast subqueries.
		Map<String, String> params = new HashMap<String, String>(3);
		String queryName = "SearchCondition.existsSentPacket";
		String queryPrefix = "SearchCondition.nocast.";
		params.put("table", "SENDPACKET");
		params.put("field", "FILENAME");
		// appendQuery goes to the string condition, so the comparators are resolved with string
		// query names.
		appendQuery(sb, cList, params, queryName, queryPrefix);
	}
}
