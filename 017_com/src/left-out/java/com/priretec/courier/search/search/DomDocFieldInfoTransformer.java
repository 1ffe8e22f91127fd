/*
 * Converts a DocFieldInfo to and from a docFieldInfo DOM element. The name, description and field
 * type are stored as three attributes, and the two directions use the same attribute names, so an
 * element written by transformToXML can be read back by createDocFieldInfo. A single instance,
 * created on the first getInstance call, does both jobs and holds no state of its own.
 * DomSearchFieldTransformer nests these elements inside search field elements.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.EUnknownFieldType;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DomDocFieldInfoTransformer {
private static final String NAME_ATTRIBUTE = "name";

private static final String DESCRIPTION_ATTRIBUTE = "description";

private static final String DOC_FIELD_TYPE_ATTRIBUTE = "docFieldType";

static final String TAG_NAME = "docFieldInfo";

private static DomDocFieldInfoTransformer instance = null;

static DomDocFieldInfoTransformer getInstance() {
	if (instance == null) {
		instance = new DomDocFieldInfoTransformer();
	}
	return instance;
}

private DomDocFieldInfoTransformer() {

}

/**
 * Each value that is null is left out, so a written element may carry fewer than three attributes.
 */
Element transformToXML(
	Document xDocument,
	DocFieldInfo docFieldInfo) {
	assert (docFieldInfo
		!= null);
	Element result = xDocument.createElement(TAG_NAME);
	String name = docFieldInfo.getName();
	DOMTools.setAttributeIfValueNotNull(result, NAME_ATTRIBUTE, name);
	String desc = docFieldInfo.getDesc();
	DOMTools.setAttributeIfValueNotNull(result, DESCRIPTION_ATTRIBUTE, desc);
	String docFieldType = docFieldInfo.getFieldType();
	DOMTools.setAttributeIfValueNotNull(result, DOC_FIELD_TYPE_ATTRIBUTE, docFieldType);
	return result;
}

DocFieldInfo createDocFieldInfo(
	Element xDocFieldInfo) {
	assert (xDocFieldInfo
		!= null);

	DocFieldInfo result = new DocFieldInfo();
	String name = DOMTools.getExistingAttributeValue(xDocFieldInfo, NAME_ATTRIBUTE);
	result.setName(name);
	String description = DOMTools.getExistingAttributeValue(xDocFieldInfo, DESCRIPTION_ATTRIBUTE);
	result.setDesc(description);
	// The type is read in its own step because setFieldType can throw EUnknownFieldType, which
	// needs handling that the name and description do not.
	readDocFieldType(result, xDocFieldInfo);
	return result;
}

private void readDocFieldType(
	DocFieldInfo docFieldInfo,
	Element xDocFieldInfo) {
	String docFieldType = DOMTools.getExistingAttributeValue(xDocFieldInfo, DOC_FIELD_TYPE_ATTRIBUTE);
	// A missing attribute (transformToXML leaves it out for a field without a type) keeps the
	// type a new DocFieldInfo starts with; a present but unknown type is an error.
	try {
		docFieldInfo.setFieldType(docFieldType);
	} catch (EUnknownFieldType eUnknownFieldType) {
		if (docFieldType != null)
			throw new IllegalArgumentException("Unknown docFieldType: " + docFieldType, eUnknownFieldType);
	}
}
}
