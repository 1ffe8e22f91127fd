/*
 * Rebuilds a SearchCondition from a searchCondition DOM element, using the tag and attribute
 * constants of SearchConditionWriter. The flags and the field-type strategy come from attributes,
 * the field from the searchField child, and the comparators from condition children of the
 * comparators element. The field must be set before the comparators are read, since each
 * comparator is seeded from SearchFieldFactory for that field.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.filter.ComparatorFactory;
import com.priretec.courier.filter.IComparator;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

class SearchConditionReader {

	private static SearchConditionReader instance;

	/**
	 * Creates the single instance on the first call and returns it afterwards.
	 */
	static SearchConditionReader getInstance() {
		if (instance == null) {
			instance = new SearchConditionReader();
		}
		return instance;
	}

	private SearchConditionReader() {
	}

	/**
	 * An element with any other tag gives null rather than an exception.
	 */
	SearchCondition readSearchCondition(Element xSearchCondition) {
		SearchCondition result = null;
		if (SearchConditionWriter.TAG_NAME.equals(xSearchCondition.getTagName())) {
			result = createSearchCondition(xSearchCondition);
		}
		return result;
	}

	private SearchCondition createSearchCondition(Element xSearchCondition) {
		SearchCondition result = new SearchCondition();
		// DOM getAttribute gives an empty string for an absent attribute and Boolean.valueOf is
		// true only for "true" in any letter case, so a missing enabled attribute reads as false,
		// not as the class default of true.
		boolean isEnabled = getBooleanAttributeValue(xSearchCondition, SearchConditionWriter.ENABLED_ATTRIBUTE);
		result.setUsed(isEnabled);
		boolean docFieldsUsed = getBooleanAttributeValue(xSearchCondition, SearchConditionWriter.DOC_FIELDS_USED_ATTRIBUTE);
		result.setDocFieldsUsed(docFieldsUsed);
		String fieldTypeAttrValue = xSearchCondition.getAttribute(SearchConditionWriter.FIELD_TYPE_CONDITION_ATTRIBUTE);
		ConditionFactory conditionFactory = new ConditionFactory();
		IFieldTypeCondition fieldTypeCondition = conditionFactory.getFieldTypeCondition(fieldTypeAttrValue);
		result.setFieldTypeCondition(fieldTypeCondition);
		// Must stay before readComparators, which reads the field back from the condition.
		readSearchField(xSearchCondition, result);
		readComparators(xSearchCondition, result);
		return result;
	}

	private void readComparators(Element xSearchCondition, SearchCondition searchCondition) {
		// Stays null when there is no comparators element, so the condition then gets a null list;
		// a comparators element with no condition children gives an empty list.
		List<IComparator> unmarshalledComparators = null;
		Element xComparators = XMLTools.getFirstChildElement(xSearchCondition, SearchConditionWriter.COMPARATORS_TAG_NAME);
		if (xComparators != null) {
			unmarshalledComparators = new ArrayList<IComparator>();
			List<Element> xSearchFields = XMLTools.getChildElements(xComparators, "condition");
			for (Element xSearchField : xSearchFields) {
				IComparator comparator = readComparator(xSearchField, searchCondition.getField());
				if (comparator != null) {
					unmarshalledComparators.add(comparator);
				}
			}
		}
		searchCondition.setComparatorList(unmarshalledComparators);
	}

	private IComparator readComparator(Element xComparator, SearchField field) {
		// For a non-null field this is a preconfigured empty comparator whose values are then
		// filled from the XML; only when the factory returns null, as for a null field, is the
		// whole comparator loaded from the element.
		IComparator result = SearchFieldFactory.getInstance().getEmptyComparator(field);
		ComparatorFactory comparatorFactory = ComparatorFactory.getInstance();
		try {
			if (result == null) {
				result = comparatorFactory.loadComparator(xComparator);
			} else {
				comparatorFactory.setComparatorValues(xComparator, result);
			}
		} catch (Exception ex) {
			// The failure is logged with the field and not rethrown; the result is whatever was
			// obtained before it, the empty comparator or null, and the caller skips null entries.
			Log logger = Log.getLogger(this.getClass());
			logger.warning("Ошибка получения компаратора для поля {0}", ex, new Object[]{field});
		}
		return result;
	}

	private void readSearchField(Element xSearchCondition, SearchCondition searchCondition) {
		Element xSearchField = XMLTools.getFirstChildElement(xSearchCondition, "searchField");
		SearchField searchField = null;
		if (xSearchField != null) {
			searchField = convertToSearchField(xSearchField);
		}
		searchCondition.setField(searchField);
	}

	private SearchField convertToSearchField(Element xSearchField) {
		DomSearchFieldTransformer searchFieldTransformer = DomSearchFieldTransformer.getInstance();
		return searchFieldTransformer.transformToSearchField(xSearchField);
	}

	private boolean getBooleanAttributeValue(Element xSearchCondition, String attributeName) {
		String value = xSearchCondition.getAttribute(attributeName);
		return Boolean.valueOf(value);
	}
}
