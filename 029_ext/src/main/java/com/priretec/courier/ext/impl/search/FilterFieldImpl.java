/*
 * Matches documents on a named field: isFilter compares a loaded Document's field value through
 * the inherited equalValue, and getCondition yields an EXISTS subquery over the DocField rows of
 * the outer Doc, with the field name bound ahead of the value placeholders.
 */
package com.priretec.courier.ext.impl.search;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.search.FilterField;
import com.priretec.courier.ext.oapi.search.FilterValue;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * @see FilterField
 */
public class FilterFieldImpl extends AbstractFilter implements FilterField {
	
	String fieldName;
	
	public void setField(String fieldName) {
		this.fieldName = fieldName;
	}

	public boolean isFilter(Document document) {
		Field field = document.getField(fieldName);
		try {
			// A missing field, or any exception from the comparison, counts as no match.
			if (null != field && equalValue(field.getValue())) {
				return true;
			}
		} catch(Exception exc) {}
		return false;
	}

	public QueryCondition getCondition() {
		return new FieldCondition(this);
	}

	class FieldCondition extends AbstractQueryCondition {
		
		FieldCondition(FilterValue filter) {
			super(filter);
		}

		protected CharSequence getFieldDBMS() {
			return "DocField.ValueData";
		}

		protected CharSequence getQueryBegin() throws Exception {
			return "EXISTS (SELECT DocField.ValueData FROM DocField WHERE DocField.Doc=Doc.ID AND DocField.Name=? AND ";
		}

		protected CharSequence getQueryEnd() throws Exception {
			return ")";
		}
		
		protected int beforeWhereValues(PreparedStatement stmt, int index) throws SQLException {
			// Binds Name=? first, matching its place in the SQL text.
			stmt.setString(index++, FilterFieldImpl.this.fieldName);
			logger.finest("preparedStatement set(" + index + ") " + FilterFieldImpl.this.fieldName);
			return super.beforeWhereValues(stmt, index);
		}
		
		protected boolean isTranslateNumber() {
			// Only the first value decides numeric handling; with no values set, get(0) throws.
			return FilterFieldImpl.this.getValues().get(0) instanceof Number;
		}
	}
}
