/*
 * Writes a list of SearchCondition objects as a searchConditions element with one child per
 * condition, and reads such an element back into a list. SearchConditionWriter writes each
 * condition and SearchConditionReader reads it, so this class only handles the list wrapper and
 * keeps the order of the items. transformToXDocument puts the element into a new DOM document as
 * its root, and transformToList accepts either that document or the element itself.
 */
package com.priretec.courier.search.search;

import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Выполняет преобразование списка SearchCondition в dom-представление и обратно
 * 
 * com.priretec.courier.search.search
 *
 */
public class DomSearchConditionListTransformer {

	public static final String TAG_NAME = "searchConditions";
	private static DomSearchConditionListTransformer instance;

	public static DomSearchConditionListTransformer getInstance() {
		if (instance == null)
			instance = new DomSearchConditionListTransformer();
		return instance;
	}
	
	private DomSearchConditionListTransformer() {
	
	}
	
	Element transformToXElement(Document xDocument, List<SearchCondition> searchConditionList) {
		assert searchConditionList != null;
		Element result = xDocument.createElement(TAG_NAME);
		appendSearchConditions(searchConditionList, xDocument, result);
		return result;
	}

	public List<SearchCondition> transformToList(Document xDocument) {
		assert xDocument != null;
		Element xList = xDocument.getDocumentElement();
		assert xList != null;
		// These checks run only when assertions are enabled; without them any root element is
		// handed on to the element reader.
		assert TAG_NAME.equals(xList.getTagName());
		return transformToList(xList);
	}

	public Document transformToXDocument(List<SearchCondition> searchConditionList) throws Exception {
		assert searchConditionList != null;
		Document result = DOMTools.createDocument();
		Element xSearchList = transformToXElement(result, searchConditionList);
		result.appendChild(xSearchList);
		return result;
	}

	private void appendSearchConditions(List<SearchCondition> searchConditionList, Document xDocument, Element result) {
		for (SearchCondition searchCondition : searchConditionList) {
			SearchConditionWriter writer = SearchConditionWriter.getInstance();
			Element xSearchCondition = writer.transformSearchConditionToXML(xDocument, searchCondition);
			result.appendChild(xSearchCondition);
		}
	}

	List<SearchCondition> transformToList(Element xList) {
		assert xList != null;
		assert TAG_NAME.equals(xList.getTagName());
		// An empty list, once written, gives an element with no children, which reads back as an
		// empty list.
		List<Element> childElements = XMLTools.getChildElements(xList, "searchCondition");
		List<SearchCondition> result = new ArrayList<SearchCondition>(childElements.size());
		SearchConditionReader reader = SearchConditionReader.getInstance();
		for (Element element : childElements) {
			SearchCondition searchCondition = reader.readSearchCondition(element);
			result.add(searchCondition);
		}
		return result;
	}
	
}
