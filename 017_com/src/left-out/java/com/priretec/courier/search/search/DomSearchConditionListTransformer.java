/*
 * Converts a list of SearchCondition objects to and from a searchConditions DOM element.
 * SearchConditionWriter writes each condition as a child element, and SearchConditionReader
 * rebuilds each one from the child elements tagged searchCondition. transformToXDocument wraps the
 * element in a new document as its root, and transformToList(Document) expects such a root.
 */
package com.priretec.courier.search.search;

import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomSearchConditionListTransformer {
public static final String TAG_NAME = "searchConditions";

private static DomSearchConditionListTransformer instance = null;

public static DomSearchConditionListTransformer getInstance() {
	if (instance == null) {
		instance = new DomSearchConditionListTransformer();
	}
	return instance;
}

private DomSearchConditionListTransformer() {
}

Element transformToXElement(
	Document xDocument,
	List searchConditionList) {
	// Every list element must be a SearchCondition; any other type fails with a ClassCastException
	// in appendSearchConditions.
	assert (searchConditionList
		!= null);
	Element result = xDocument.createElement(TAG_NAME);
	appendSearchConditions(searchConditionList, xDocument, result);
	return result;
}

public List transformToList(
	Document xDocument) {
	assert (xDocument
		!= null);
	Element xList = xDocument.getDocumentElement();
	assert (xList
		!= null);
	// The root tag name is checked only when assertions are enabled.
	assert TAG_NAME.equals(xList.getTagName());
	List result = transformToList(xList);
	return result;
}

public Document transformToXDocument(
	List searchConditionList)
	throws Exception {
	assert (searchConditionList
		!= null);
	Document result = DOMTools.createDocument();
	Element xSearchList = transformToXElement(result, searchConditionList);
	// The element is created by the same document it is appended to, which makes it the document
	// element that transformToList(Document) later reads.
	result.appendChild(xSearchList);
	return result;
}

private void appendSearchConditions(
	List searchConditionList,
	Document xDocument,
	Element result) {
	for (Iterator iterator = searchConditionList.iterator(); iterator.hasNext();) {
		SearchCondition searchCondition = (SearchCondition) iterator.next();
		SearchConditionWriter writer = SearchConditionWriter.getInstance();
		Element xSearchCondition = writer.transformSearchConditionToXML(xDocument, searchCondition);
		result.appendChild(xSearchCondition);
	}
}

List transformToList(
	Element xList) {
	assert (xList
		!= null);
	assert TAG_NAME.equals(xList.getTagName());
	// An element with no searchCondition children gives an empty list. Child elements with other
	// tags are not read.
	List result = new ArrayList();
	List childElements = XMLTools.getChildElements(xList, "searchCondition");
	for (Iterator iterator = childElements.iterator(); iterator.hasNext();) {
		Element xSearchCondition = (Element) iterator.next();
		SearchConditionReader reader = SearchConditionReader.getInstance();
		SearchCondition searchCondition = reader.readSearchCondition(xSearchCondition);
		result.add(searchCondition);
	}
	return result;
}
}
