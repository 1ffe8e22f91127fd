/*
 * Converts a SearchField to and from a searchField DOM element. Writing stores the description and
 * the name of the document method as attributes, stores the attribute-field flag as true or false,
 * and nests any DocFieldInfo as a child element through DomDocFieldInfoTransformer. Reading builds
 * a new SearchField from the same parts. The method is looked up again by name only, through
 * SearchField.getDocClassMethod, so neither its class nor its parameter types are stored.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import java.lang.reflect.Method;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DomSearchFieldTransformer {
private static final String DESCRIPTION_ATTRIBUTE = "description";

private static final String IS_ATTRIBUTE_FIELD_ATTRIBUTE = "isFieldAttribute";

private static final String DOC_METHOD_ATTRIBUTE = "docMethod";

static final String TAG_NAME = "searchField";

private static DomSearchFieldTransformer instance = null;

static DomSearchFieldTransformer getInstance() {
	if (instance == null) {
		instance = new DomSearchFieldTransformer();
	}
	return instance;
}

private DomSearchFieldTransformer() {

}

Element transformToXML(
	Document xDocument,
	SearchField searchField) {
	assert (searchField
		!= null);
	Element xSearchField = xDocument.createElement(TAG_NAME);
	String description = searchField.getDescription();
	DOMTools.setAttributeIfValueNotNull(xSearchField, DESCRIPTION_ATTRIBUTE, description);
	// The flag is always written, even when false. On reading, a missing flag defaults to false.
	xSearchField.setAttribute(IS_ATTRIBUTE_FIELD_ATTRIBUTE, Boolean.toString(searchField.isAttributeField()));
	appendXDocMethod(searchField, xSearchField);
	appendXDocFieldInfo(xDocument, searchField, xSearchField);
	return xSearchField;
}

private void appendXDocMethod(
	SearchField searchField,
	Element xSearchField) {
	// A field without a method gets no docMethod attribute.
	Method docMethod = searchField.getMethod();
	if (docMethod != null) {
		String docMethodName = docMethod.getName();
		DOMTools.setAttributeIfValueNotNull(xSearchField, DOC_METHOD_ATTRIBUTE, docMethodName);
	}
}

private void appendXDocFieldInfo(
	Document xDocument,
	SearchField searchField,
	Element xSearchField) {
	DocFieldInfo docFieldInfo = searchField.getDocFieldInfo();
	if (docFieldInfo != null) {
		DomDocFieldInfoTransformer transformer = DomDocFieldInfoTransformer.getInstance();
		Element newChild = transformer.transformToXML(xDocument, docFieldInfo);
		assert (newChild
			!= null);
		xSearchField.appendChild(newChild);
	}
}

SearchField transformToSearchField(
	Element xSearchField) {
	assert (xSearchField
		!= null);
	assert (TAG_NAME.equals(xSearchField.getTagName()));
	SearchField result = createSearchField(xSearchField);
	return result;
}

private SearchField createSearchField(
	Element xSearchField) {
	SearchField result = new SearchField();
	// Checked first because DOM getAttribute does not return null for a missing attribute. Without
	// the check, a field saved without a description would come back with a non-null one.
	if (xSearchField.hasAttribute(DESCRIPTION_ATTRIBUTE)) {
		String description = xSearchField.getAttribute(DESCRIPTION_ATTRIBUTE);
		result.setDescription(description);
	}
	boolean isAttributeField = XMLTools.getBooleanAttribute(xSearchField, IS_ATTRIBUTE_FIELD_ATTRIBUTE, false);
	result.setAttrField(isAttributeField);
	readDocMethod(xSearchField, result);
	readDocFieldInfo(xSearchField, result);
	return result;

}

private void readDocMethod(
	Element xSearchField,
	SearchField searchField) {
	// There is no hasAttribute check here, so a missing docMethod passes DOM's value for an absent
	// attribute straight to getDocClassMethod.
	String docMethodName = xSearchField.getAttribute(DOC_METHOD_ATTRIBUTE);
	Method docMethod = SearchField.getDocClassMethod(docMethodName);
	searchField.setMethod(docMethod);
}

private void readDocFieldInfo(
	Element xSearchField,
	SearchField searchField) {
	// Only the first docFieldInfo child is read. With none, the field keeps whatever DocFieldInfo
	// its constructor gave it.
	Element xDocFieldInfo = XMLTools.getFirstChildElement(xSearchField, DomDocFieldInfoTransformer.TAG_NAME);
	if (xDocFieldInfo != null) {
		DomDocFieldInfoTransformer transformer = DomDocFieldInfoTransformer.getInstance();
		DocFieldInfo docFieldInfo = transformer.createDocFieldInfo(xDocFieldInfo);
		searchField.setDocFieldInfo(docFieldInfo);
	}
}
}
