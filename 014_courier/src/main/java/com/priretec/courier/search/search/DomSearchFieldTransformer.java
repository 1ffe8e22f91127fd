/*
 * Writes a SearchField as a searchField element and builds a SearchField back from one.
 * Description, database table, coName and method name become attributes when they are not null,
 * the attribute-field flag is always written, and DomDocFieldInfoTransformer nests any
 * DocFieldInfo as a child element. On reading, a non-empty docMethod attribute means the field is
 * taken from SearchFieldFactory by that method name. Only when that attribute is missing or empty
 * is a SearchField built from the other attributes and the nested child.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Выполняет преобразование из SearchField в dom-представление и обратно
 * 
 * com.priretec.courier.search.search
 *
 */
class DomSearchFieldTransformer {
	static final String TAG_NAME = "searchField";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	private static final String IS_ATTRIBUTE_FIELD_ATTRIBUTE = "isFieldAttribute";
	private static final String DOC_METHOD_ATTRIBUTE = "docMethod";
	private static final String DBTABLE_ATTRIBUTE = "dbTable";
	private static final String CONAME_ATTRIBUTE = "coName";
	private static DomSearchFieldTransformer instance;

	static DomSearchFieldTransformer getInstance() {
		if (instance == null)
			instance = new DomSearchFieldTransformer();
		return instance;
	}
	
	private DomSearchFieldTransformer() {
	}
	
	Element transformToXML(Document xDocument, SearchField searchField) {
		assert searchField != null;
		Element xSearchField = xDocument.createElement(TAG_NAME);
		String description = searchField.getDescription();
		DOMTools.setAttributeIfValueNotNull(xSearchField, DESCRIPTION_ATTRIBUTE, description);
		DOMTools.setAttributeIfValueNotNull(xSearchField, DBTABLE_ATTRIBUTE, searchField.getDbTable());
		DOMTools.setAttributeIfValueNotNull(xSearchField, CONAME_ATTRIBUTE, searchField.getCoName());
		// Written even when false, as the string true or false, which the reader parses with false
		// as its default.
		xSearchField.setAttribute(IS_ATTRIBUTE_FIELD_ATTRIBUTE, Boolean.toString(searchField.isAttributeField()));
		DOMTools.setAttributeIfValueNotNull(xSearchField, DOC_METHOD_ATTRIBUTE, searchField.getMethodName());
		appendXDocFieldInfo(xDocument, searchField, xSearchField);
		return xSearchField;
	}

	private void appendXDocFieldInfo(Document xDocument, SearchField searchField, Element xSearchField) {
		DocFieldInfo docFieldInfo = searchField.getDocFieldInfo();
		// A field without DocFieldInfo gets no child element, and readDocFieldInfo then leaves
		// that property unset when reading back.
		if (docFieldInfo != null) {
			DomDocFieldInfoTransformer transformer = DomDocFieldInfoTransformer.getInstance();
			Element newChild = transformer.transformToXML(xDocument, docFieldInfo);
			assert newChild != null;
			xSearchField.appendChild(newChild);
		}
	}

	SearchField transformToSearchField(Element xSearchField) {
		assert xSearchField != null;
		assert TAG_NAME.equals(xSearchField.getTagName());

		SearchField result = createSearchField(xSearchField);

		return result;
	}

	private SearchField createSearchField(Element xSearchField) {
		SearchFieldFactory searchFieldFactory = SearchFieldFactory.getInstance();
		SearchField result = null;
		
		String docMethodName = xSearchField.getAttribute(DOC_METHOD_ATTRIBUTE);
		// DOM's getAttribute returns an empty string for a missing attribute, so the length test
		// is what detects absence here.
		if ((docMethodName==null)||(docMethodName.length()==0)) {
			result = new SearchField();
			// Only attributes present in the element are applied, so a missing one keeps whatever
			// a new SearchField holds instead of being set to an empty string.
			if (xSearchField.hasAttribute(DESCRIPTION_ATTRIBUTE)) {
				String description = xSearchField.getAttribute(DESCRIPTION_ATTRIBUTE);
				result.setDescription(description);
			}
			if (xSearchField.hasAttribute(DBTABLE_ATTRIBUTE)) 
				result.setDbTable(xSearchField.getAttribute(DBTABLE_ATTRIBUTE));
			if (xSearchField.hasAttribute(CONAME_ATTRIBUTE)) 
				result.setCoName(xSearchField.getAttribute(CONAME_ATTRIBUTE));
			boolean isAttributeField = XMLTools.getBooleanAttribute(xSearchField, IS_ATTRIBUTE_FIELD_ATTRIBUTE, false);
			result.setAttrField(isAttributeField);
			readDocMethod(xSearchField, result);
			readDocFieldInfo(xSearchField, result);
		} else {
			// In this branch the description, table, flag and nested docFieldInfo in the XML are
			// not read, and the field comes wholly from the factory. For example,
			// docMethod="getSentPacket" yields whatever getFieldByMethod returns for that name.
			result = searchFieldFactory.getFieldByMethod(docMethodName);
		}
		
		return result;
	}

	private void readDocMethod(Element xSearchField, SearchField searchField) {
		String docMethodName = xSearchField.getAttribute(DOC_METHOD_ATTRIBUTE);
		if ((docMethodName != null)&&(docMethodName.length()!=0)) 
			searchField.setMethodName(docMethodName);
	}

	private void readDocFieldInfo(Element xSearchField, SearchField searchField) {
		Element xDocFieldInfo = XMLTools.getFirstChildElement(xSearchField, DomDocFieldInfoTransformer.TAG_NAME);
		if (xDocFieldInfo != null) {
			DomDocFieldInfoTransformer transformer = DomDocFieldInfoTransformer.getInstance();
			DocFieldInfo docFieldInfo = transformer.createDocFieldInfo(xDocFieldInfo);
			searchField.setDocFieldInfo(docFieldInfo);
		}
	}

}
