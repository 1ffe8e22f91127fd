package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.search.FilterField;
import com.priretec.courier.ext.oapi.search.FilterValue;

/**
 * Factory that builds FilterFieldImpl filters for a document field name. The type code is set
 * before the field.
 */
public class FactoryFilterField extends AbstractContainerFilter {

	/**
	 * Внутренний конструктор фабрики фильтров по полям документа.
	 * @param manager <создатель фильтра>.
	 */
	FactoryFilterField(SearchImpl manager) {
		super(manager);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.impl.search.AbstractContainerFilter#makeLocale(int, java.lang.String)
	 */
	protected FilterValue makeLocale (int filterType, String fieldName) {
		FilterField filter = new FilterFieldImpl();
		filter.setType(filterType);
		filter.setField(fieldName);
		return (FilterValue) filter;

	}
}
