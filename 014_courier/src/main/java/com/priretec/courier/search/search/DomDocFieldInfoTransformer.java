/*
 * Converts a DocFieldInfo to a docFieldInfo element that holds name, description and field type as
 * attributes, and builds a new DocFieldInfo back from such an element. Writing leaves out any
 * attribute whose value is null. Reading sets each value it gets, and only a field type that is
 * present yet rejected becomes an error. One shared instance is made on first use by getInstance.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.EUnknownFieldType;
import com.priretec.util.xml.DOMTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Выполняет преобразование из DocFieldInfo в dom-представление и обратно
 */
class DomDocFieldInfoTransformer {
	/**
	 * Package-visible so the search field transformer can find this element as a child of a
	 * searchField element.
	 */
	static final String TAG_NAME = "docFieldInfo";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	private static final String DOC_FIELD_TYPE_ATTRIBUTE = "docFieldType";
	private static DomDocFieldInfoTransformer instance;

	static DomDocFieldInfoTransformer getInstance() {
		if (instance == null)
			instance = new DomDocFieldInfoTransformer();
		return instance;
	}
	
	private DomDocFieldInfoTransformer() {
	}
	
	Element transformToXML(Document xDocument, DocFieldInfo docFieldInfo) {
		assert docFieldInfo != null;
		Element result = xDocument.createElement(TAG_NAME);
		String name = docFieldInfo.getName();
		DOMTools.setAttributeIfValueNotNull(result, NAME_ATTRIBUTE, name);
		String desc = docFieldInfo.getDesc();
		DOMTools.setAttributeIfValueNotNull(result, DESCRIPTION_ATTRIBUTE, desc);
		String docFieldType = docFieldInfo.getFieldType();
		DOMTools.setAttributeIfValueNotNull(result, DOC_FIELD_TYPE_ATTRIBUTE, docFieldType);
		return result;
	}

	DocFieldInfo createDocFieldInfo(Element xDocFieldInfo) {
		assert xDocFieldInfo != null;
		DocFieldInfo result = new DocFieldInfo();
		String name = DOMTools.getExistingAttributeValue(xDocFieldInfo, NAME_ATTRIBUTE);
		result.setName(name);
		String description = DOMTools.getExistingAttributeValue(xDocFieldInfo, DESCRIPTION_ATTRIBUTE);
		result.setDesc(description);
		readDocFieldType(result, xDocFieldInfo);
		return result;
	}

	private void readDocFieldType(DocFieldInfo docFieldInfo, Element xDocFieldInfo) {
		String docFieldType = DOMTools.getExistingAttributeValue(xDocFieldInfo, DOC_FIELD_TYPE_ATTRIBUTE);
		try {
			docFieldInfo.setFieldType(docFieldType);
		} catch (EUnknownFieldType eUnknownFieldType) {
			// transformToXML leaves the attribute out for a field without a type, so only a value
			// that is present and unknown is an error.
			if (docFieldType != null) {
				// For example, docFieldType="abc" rejected by setFieldType ends here as an
				// IllegalArgumentException with the message Unknown docFieldType: abc and the
				// original exception as its cause.
				throw new IllegalArgumentException("Unknown docFieldType: " + docFieldType, eUnknownFieldType);
			}
		}
	}

}
