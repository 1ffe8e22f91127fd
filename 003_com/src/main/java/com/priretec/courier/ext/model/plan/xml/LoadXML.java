/*
 * Builds a View from a DOM element: it finds exactly one "view" element, and each "column" element
 * under it becomes a ColumnType appended to the view's ViewType. checkFeatures must run first
 * because it sets supportNamespace. That flag then decides whether every later attribute and
 * element lookup uses the fixed namespace or plain names.
 */
package com.priretec.courier.ext.model.plan.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoadXML {
	
	boolean supportNamespace = false;

	String  nameSpaceURI = "http://www.priretec.ru/2006/CCJE-5.7.1/CourierGZ/PayToPlan";

	
	public View parse (Element xnode) {
		
		checkFeatures(xnode);

		NodeList xList = getChilds (xnode, "view");

		// getElementsByTagName searches all descendants, not just direct children, so zero or
		// several view elements anywhere under xnode give null.
		if (xList.getLength() != 1)
			return null;
		
		View view = new View ();
		
		ViewType viewType = new ViewType();
		view.setView(viewType);

		Element xView = (Element) xList.item (0);
		// If no column is found, addColumn is never called and the ViewType's column array stays
		// null.
		xList = getChilds (xView, "column");
		
		for (int i=0; i<xList.getLength(); i++) {
			
			Element xColumn = (Element) xList.item (i);
			ColumnType columnType = new ColumnType ();
			
			// An absent attribute leaves its field at the default: false for the two flags, null
			// for plan and contract.
			String value = getAttribute (xColumn, "calculate");
			
			if (value != null)
				columnType.setCalculate(convertToBoolean (value));

			value = getAttribute (xColumn, "summarize");
			
			if (value != null)
				columnType.setSummarize(convertToBoolean (value));

			value = getAttribute (xColumn, "plan");
			
			if (value != null)
				columnType.setPlan(convertToString (value));
			
			value = getAttribute (xColumn, "contract");
			
			if (value != null)
				columnType.setContract(convertToString (value));
			
			viewType.addColumn(columnType);

		}
			
		return view;
	}

	private boolean convertToBoolean (String value) {
		// Only "true", in any letter case, gives true; values such as "yes" or "1" give false.
		return Boolean.valueOf(value).booleanValue();
	}
	
	private String convertToString (String value) {
		return value;
	}
	
	private void checkFeatures (Element xnode) {
		
		// Если DOMDocument поддерживает пространства имен, 
		// работаем с ними

		supportNamespace = xnode.getOwnerDocument().isSupported("http://xml.org/sax/features/namespaces", null);
	}

	private String getAttribute (Element xnode, String attribute) {
		
		if (supportNamespace) 
			return xnode.hasAttributeNS(nameSpaceURI, attribute) ? xnode.getAttributeNS(nameSpaceURI, attribute) : null;
             
		return xnode.hasAttribute(attribute) ? xnode.getAttribute(attribute) : null;
	}

	private NodeList getChilds (Element xnode, String nodeName) {
		
		if (supportNamespace) 
			return xnode.getElementsByTagNameNS(nameSpaceURI, nodeName);
             
		return xnode.getElementsByTagName(nodeName);
	}

}
