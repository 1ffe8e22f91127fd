/*
 * Holds one search criterion (a field, the comparators applied to it and a field-type strategy)
 * and turns it into a description, an SQL condition fragment and bound statement parameters. Each
 * of those calls hands the comparator list to the IFieldTypeCondition, so nothing is produced when
 * the list is null or empty. getSelectCondition recomputes docFieldsUsed from the field, and
 * prepareCondition reuses that stored flag, so building the SQL text before binding keeps the two
 * consistent. SearchConditionReader and SearchConditionWriter carry the same state to and from
 * XML.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.IComparator;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SearchCondition {
	static final boolean ENABLED_DEFAULT_VALUE = true;

	static final boolean DOC_FIELDS_USED_DEFAULT_VALUE = false;

	static final String DEFAULT_DESCRIPTION = "";
	
	static final String DEFAULT_SELECT_CONDITION = "";

	/**
	 * Exposed as "used" by the public accessors; the writer stores it as the enabled attribute.
	 */
	private boolean enabled = ENABLED_DEFAULT_VALUE;

	/**
	 * Derived state: overwritten by getSelectCondition and otherwise set only when read from XML;
	 * prepareCondition reads it when binding.
	 */
	private boolean docFieldsUsed = DOC_FIELDS_USED_DEFAULT_VALUE;
	
	private SearchField searchField;

	private IFieldTypeCondition fieldTypeCondition;

	/**
	 * Starts as an empty list, but the reader may replace it with null when the XML has no
	 * comparators element, which every method here treats like an empty list.
	 */
	private List<IComparator> conditionsVector = new ArrayList<IComparator>(1);

	public SearchCondition() {
		searchField = new SearchField();
	}

	public SearchField getField() {
		return searchField;
	}

	public void setField(SearchField searchField) {
		this.searchField = searchField;
	}

	public List<IComparator> getComparatorList() {
		return conditionsVector;
	}

	public void setComparatorList(List<IComparator> comparatorsVector) {
		this.conditionsVector = comparatorsVector;
	}

	public boolean isUsed() {
		return enabled;
	}

	public void setUsed(boolean used) {
		this.enabled = used;
	}

	public void setFieldTypeCondition(IFieldTypeCondition fieldTypeCondition) {
		this.fieldTypeCondition = fieldTypeCondition;
	}

	public IFieldTypeCondition getFieldTypeCondition() {
		return fieldTypeCondition;
	}

	public String getDescription() {
		String result = DEFAULT_DESCRIPTION;
		// A strategy is also required; with no comparators or no strategy the description is the
		// empty default, which toString returns too.
		if ((conditionsVector != null) && (! conditionsVector.isEmpty()) && (fieldTypeCondition != null)) {
			result = fieldTypeCondition.getDescription(conditionsVector);
		}
		return result;
	}

	public String getSelectCondition() {
		String result = DEFAULT_SELECT_CONDITION;
		if ((conditionsVector != null) && (! conditionsVector.isEmpty())) {
			// A field that is not an attribute field counts as a document field, so for an
			// attribute field this becomes false.
			docFieldsUsed = ! searchField.isAttributeField();
			result = fieldTypeCondition.getSelectCondition(conditionsVector, docFieldsUsed, searchField.getName(), searchField.getDbTable());
		}
		return result;
	}

	public boolean isDocFieldsUsed() {
		return docFieldsUsed;
	}

	void setDocFieldsUsed(boolean docFieldsUsed) {
		this.docFieldsUsed = docFieldsUsed;
	}

	/**
	 * Binds parameters from index i and returns the next index as reported by the strategy; with
	 * no comparators it returns i unchanged, so conditions chained after this one keep correct
	 * numbering.
	 */
	public int prepareCondition(PreparedStatement ps, int i) throws SQLException {
		int result = i;
		if ((conditionsVector != null) && (! conditionsVector.isEmpty())) {
			String fieldName = searchField.getName();
			result = fieldTypeCondition.prepareCondition(conditionsVector, docFieldsUsed, fieldName, ps, i, searchField.getDbTable(), searchField.getCoName());
		}
		return result;
	}

	@Override
	public String toString() {
		return getDescription();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((conditionsVector == null) ? 0 : conditionsVector.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (docFieldsUsed ? 1231 : 1237);
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + ((fieldTypeCondition == null) ? 0 : fieldTypeCondition.hashCode());
		result = prime * result + ((searchField == null) ? 0 : searchField.hashCode());
		return result;
	}

	/**
	 * Compares the same five fields that hashCode uses, so equal conditions hash equally;
	 * comparator lists must match element by element in order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchCondition other = (SearchCondition) obj;
		if (conditionsVector == null) {
			if (other.conditionsVector != null)
				return false;
		} else if (!conditionsVector.equals(other.conditionsVector))
			return false;
		if (docFieldsUsed != other.docFieldsUsed)
			return false;
		if (enabled != other.enabled)
			return false;
		if (fieldTypeCondition == null) {
			if (other.fieldTypeCondition != null)
				return false;
		} else if (!fieldTypeCondition.equals(other.fieldTypeCondition))
			return false;
		if (searchField == null) {
			if (other.searchField != null)
				return false;
		} else if (!searchField.equals(other.searchField))
			return false;
		return true;
	}

}
