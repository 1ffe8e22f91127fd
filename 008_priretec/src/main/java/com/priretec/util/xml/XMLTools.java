package com.priretec.util.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An additional tools to process XML.
 *
 */
public class XMLTools {

	/**
	 * Возвращает текст содержащийся внутри тегов узла xml.
	 * 
	 * Учитываются только непосредственные текстовые и CDATA узлы.
	 * 
	 * @param xnode - узел xml
	 * @return текст узла
	 */
	public static String getNodeText(Element xnode) {
		
		// Only direct children count: for <a>x<b>y</b>z</a> the result is "xz". Text inside nested
		// elements and entity reference nodes is skipped. The result is an empty string when there
		// is no text.
		NodeList xtexts = xnode.getChildNodes();
		int n = xtexts.getLength();
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < n; i++) {
			Node node = xtexts.item(i);
			int type = node.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				String s = node.getNodeValue();
				if (s != null)
					text.append(s);
			}
		}
		
		return text.toString();
		
	}

	/**
	 * This method returns list of children elements of parentNode
	 * in order of their appearance in the XML document.
	 * @param parentNode - node there the child elements are placed
     * @return list of child elements or empty list.
	 */
	public static List<Element> getChildElements(Node parentNode) {
		
		return getChildElements(parentNode, null);
		
	}

    /**
     * Returns child elements of parentNode with the given tag name.
     * @param parentNode - node there the child elements are placed
     * @param tagName - tag name to match, or null for any element
     * @return list of matching child elements or empty list.
	 */
	public static List<Element> getChildElements(Node parentNode, String tagName) {
		
	    // Returns an empty list, never null, when nothing matches. Elements stay in document
	    // order.
	    List<Element> result = new LinkedList<Element>();
		NodeList childNodes = parentNode.getChildNodes();
		for(int i = 0; i < childNodes.getLength(); i++) {
            Node childNode = childNodes.item(i);	
            if(isProperNode(childNode, tagName)) {
                result.add((Element) childNode);
            }
		}
		return result;
		
	}

	/**
	 * 
	 * @param parentNode - node there the child elements are placed
	 * @param tagName - tag name to match, or null for any element
	 * @return first child element of parentNode or null. 
	 */
	public static Element getFirstChildElement(Node parentNode, String tagName) {
		
		Element result = null;
		NodeList childNodes = parentNode.getChildNodes();
		// Returns the first match in document order, or null when none matches.
		for(int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
	        if(isProperNode(childNode, tagName)) {
				result = (Element) childNode;
				break;
			}
		}
		
		return result;
		
	}

    /**
     * Checks that the node is an element with the given tag name.
     * @param childNode - node to test
     * @param tagName - tag name to match, or null for any element
     * @return true if the node matches
     */
    private static boolean isProperNode(Node childNode, String tagName) {
        //A element node
        boolean properNode = childNode.getNodeType() == Node.ELEMENT_NODE;
        //tag name test
        if(tagName != null) {
            // getNodeName includes any prefix, so "item" doesn't match "ns:item". The comparison
            // is case-sensitive.
            properNode = properNode && childNode.getNodeName().equals(tagName);
        }
        return properNode;
    }

	/**
	 * Логическое значение атрибута тэга.
	 * 
	 * Возвращает значение, противоположное defaultValue, только если
	 * значение атрибута равно ему без учёта регистра букв, иначе defaultValue.
	 * 
	 * @param xElement
	 * @param attributeName
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBooleanAttribute(Element xElement, String attributeName, boolean defaultValue) {
		
		// A missing attribute gives an empty string, which never matches, so defaultValue is
		// returned.
		String attributeValue = xElement.getAttribute(attributeName);
		//напрямую результат вернуть нельзя потому бал '!' используется для различия true или false
		String valueToCompare = Boolean.toString(!defaultValue);
		// Only the literal opposite value flips the result. With defaultValue false, "TRUE" gives
		// true, but "yes" or "1" give false. With defaultValue true, only "false" in any case
		// gives false.
		boolean equals = valueToCompare.equalsIgnoreCase(attributeValue);
		//разворачиваем результат обратно
		boolean result = defaultValue ? !equals : equals;
		
		return result;
		
	}

	/**
	 * Сохранение xml документа.
	 * 
	 * @param source
	 * @param os
	 * @param encoding
	 * @param docPublic
	 * @param docSystem
	 * @throws TransformerException
	 */
	public static void save(Source source, OutputStream os, String encoding, String docPublic, String docSystem) 
		throws TransformerException {
        
        TransformerFactory trFactory = TransformerFactory.newInstance();
        Transformer transformer = trFactory.newTransformer();
        
        if (docPublic != null && docPublic.length() > 0) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, docPublic);
        }
        if (docSystem != null && docSystem.length() > 0) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, docSystem);
        }
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // The encoding is used both in the XML declaration and for the bytes written to os. The os
        // stream is left open.
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        
        StreamResult result = new StreamResult(os);
        transformer.transform(source, result);
        
	}
	
	public static Element readXMLElementFromString(String stringToParse) throws IOException, ParserConfigurationException, SAXException {
        return DOMTools.readXMLElementFromString(stringToParse);
    }

    public static Element readXMLElementFromString(String stringToParse, String encoding) throws IOException,
            ParserConfigurationException, SAXException {
        // Characters the encoding can't represent become '?' in the bytes. An XML declaration
        // inside the string should name the same encoding, since the parser decodes the bytes by
        // it.
        InputStream inputStream = new ByteArrayInputStream(stringToParse.getBytes(encoding));
        Document xDocument = DOMTools.createDocument(false, inputStream);
        return xDocument.getDocumentElement();
    }

}
