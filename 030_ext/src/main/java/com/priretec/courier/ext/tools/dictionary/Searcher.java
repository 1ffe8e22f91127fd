package com.priretec.courier.ext.tools.dictionary;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Содержит настройки полей для поиска записи в справочнике
 */
class Searcher extends SetFields {
	/**
	 * Имя связи по первой таблице
	 */
	private String relation;

	Searcher() {
		super();
	}

	/**
	 * Инициализация класса
	 * 
	 * @param xTuning
	 * @throws Exception
	 */
    @Override
	public void init(Node xTuning) throws Exception {
		Element el = (Element) xTuning;
		relation = el.getAttribute(ATTR_RELATION);
		super.init(el);
	}

	public String getRelation() {
		return relation;
	}

	/**
	 * An empty relation marks a search on the main table; DOM returns "" for a missing attribute.
	 * Searches with a relation become path conditions.
	 */
	public boolean isEmptyRelation() {
		return this.relation == null || this.relation.length() == 0;
	}

}
