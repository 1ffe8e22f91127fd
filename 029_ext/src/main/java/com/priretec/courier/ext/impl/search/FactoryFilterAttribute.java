package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.search.FilterAttribute;
import com.priretec.courier.ext.oapi.search.FilterValue;

/**
 * Factory for filters on document attributes. The field name is passed to setAttribute, which
 * translates it to the canonical attribute name.
 */
public class FactoryFilterAttribute extends AbstractContainerFilter {

	/**
	 * Внутренний конструктор фабрики фильтров по имени аттрибута документа.
	 * @param manager <создатель фильтра>.
	 */
	FactoryFilterAttribute(SearchImpl manager) {
		super(manager);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.ext.impl.search.AbstractContainerFilter#makeLocale(int, java.lang.String)
	 */
	protected FilterValue makeLocale (int filterType, String fieldName) {
		FilterAttribute filter = new FilterAttributeImpl();
		filter.setType(filterType);
		filter.setAttribute(fieldName);
		return (FilterValue) filter;
	}
}
