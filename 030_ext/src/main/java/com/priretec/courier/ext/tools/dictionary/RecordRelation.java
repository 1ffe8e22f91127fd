/*
 * A fill section that takes its columns from a named relation of the main table rather than from
 * the table itself.
 */
package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableColumn;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class RecordRelation extends Record {
	/**
	 * Наименование связи по второй таблице
	 */
	private String relationName;

	RecordRelation() {
		super();
	}
	
	public String getRelationName() {
		return relationName;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	public void init(Node xTuning) throws Exception {
		Element el = (Element) xTuning;
		relationName = el.getAttribute(ATTR_NAME);
		super.init(el);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
	void setColumnList(ColumnList columns) throws Exception {
		// The first column whose relation has the configured system name hands that relation's
		// columns to the fields. With no match, an exception naming the table and the relation is
		// thrown.
		Iterator it = columns.iterator();
		while (it.hasNext()) {
			TableColumn column = (TableColumn) it.next();
			Relation relation = column.getRelation();
			if (relation != null && relation.getSystemName().equals(relationName)) {
				super.setColumnList(relation.getColumns());
				return;
			}
		}
		String tableName = (columns.iterator().next()).getTable().getSystemName();
		String text=MessagesExtUtil.getString("tools.dictionary.RecordRelation.incorrectRelationName",tableName,relationName);
		throw new Exception(text);
	}

}
