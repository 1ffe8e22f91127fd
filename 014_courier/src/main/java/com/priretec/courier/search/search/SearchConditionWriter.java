/*
 * Serializes a SearchCondition into a searchCondition DOM element for SearchConditionReader to
 * parse back. The flags and the strategy's system name become attributes; the field is handed to
 * DomSearchFieldTransformer and each comparator writes its own element under a comparators child.
 * The tag and attribute names are shared with the reader, so renaming one here changes what the
 * reader accepts.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.AllComparator;
import com.priretec.courier.filter.IComparator;
import com.priretec.util.xml.DOMTools;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class SearchConditionWriter {

	static final String TAG_NAME = "searchCondition";

	static final String ENABLED_ATTRIBUTE = "enabled";

	static final String DOC_FIELDS_USED_ATTRIBUTE = "docFieldsUsed";

	static final String FIELD_TYPE_CONDITION_ATTRIBUTE = "fieldTypeCondition";

	static final String FIELDS_TAG_NAME = "fields";

	static final String COMPARATORS_TAG_NAME = "comparators";

	private static SearchConditionWriter instance;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	static SearchConditionWriter getInstance() {
		if (instance == null) {
			instance = new SearchConditionWriter();
		}
		return instance;
	}

	private SearchConditionWriter() {
	}

	Element transformSearchConditionToXML(Document xDocument, SearchCondition searchCondition) {
		Element result = xDocument.createElement(TAG_NAME);
		String enabledAttributeValue = Boolean.toString(searchCondition.isUsed());
		result.setAttribute(ENABLED_ATTRIBUTE, enabledAttributeValue);
		String docsFieldsUsedAttributeValue = Boolean.toString(searchCondition.isDocFieldsUsed());
		result.setAttribute(DOC_FIELDS_USED_ATTRIBUTE, docsFieldsUsedAttributeValue);
		IFieldTypeCondition fieldTypeCondition = searchCondition.getFieldTypeCondition();
		// A missing strategy is written as the literal text "null", so the value passed on is
		// never null.
		String fieldTypeConditionAttributeValue = (fieldTypeCondition != null) ? fieldTypeCondition.getSystemName() : "null";
		DOMTools.setAttributeIfValueNotNull(result, FIELD_TYPE_CONDITION_ATTRIBUTE, fieldTypeConditionAttributeValue);
		appendXSearchField(xDocument, result, searchCondition.getField());
		appendXComparators(xDocument, result, searchCondition.getComparatorList());
		return result;
	}

	private void appendXComparators(Document xDocument, Element xSearchCondition, List<IComparator> comparatorList) {
		// A null list writes no comparators element, which the reader turns back into a null list;
		// an empty list writes an empty element and reads back as an empty list.
		if (comparatorList != null) {
			Element xComparators = xDocument.createElement(COMPARATORS_TAG_NAME);
			xSearchCondition.appendChild(xComparators);
			for (Iterator<IComparator> iterator = comparatorList.iterator(); iterator.hasNext();) {
				// Every comparator in the list must be an AllComparator, since that cast is what
				// gives access to createElement here.
				AllComparator comparator = (AllComparator) iterator.next();
				Element xComparator = comparator.createElement(xDocument);
				xComparators.appendChild(xComparator);
			}
		}
	}

	private void appendXSearchField(Document xDocument, Element xParent, SearchField searchField) {
		// A null field writes no searchField child, and the reader then sets a null field.
		if (searchField != null) {
			DomSearchFieldTransformer searchFieldTransformer = DomSearchFieldTransformer.getInstance();
			Element xSearchField = searchFieldTransformer.transformToXML(xDocument, searchField);
			xParent.appendChild(xSearchField);
		}
	}

}
