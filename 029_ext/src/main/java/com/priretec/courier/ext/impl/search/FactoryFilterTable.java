package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.search.FilterTable;
import com.priretec.courier.ext.oapi.search.FilterValue;

/**
 * Factory for filters on a table column. setTable must be called before make, because each filter
 * copies the table name when it is created.
 */
public class FactoryFilterTable extends AbstractContainerFilter {

	/** Системное имя таблицы фильтра по полям таблицы документа. */
	private String tableName;

	/**
	 * Внутренний конструктор фабрики фильтров по полям таблицы документа.
	 * @param manager <создатель фильтра>.
	 */
	FactoryFilterTable(SearchImpl manager) {
		super(manager);
	}

	/**
	 * Установить системное имя таблицы таблицы.
	 * @param tableName системное имя таблицы.
	 */
	public void setTable(String tableName) {
		this.tableName = tableName;
	}

	protected FilterValue makeLocale (int filterType, String fieldName) {
		FilterTable filter = new FilterTableImpl();
		filter.setType(filterType);
		// The document type is read from the manager when the filter is created, not when the
		// query runs.
		filter.setDocumentType(manager.getDocumentType());
		filter.setTable(tableName);
		filter.setColumn(fieldName);
		return (FilterValue) filter;
	}
}
