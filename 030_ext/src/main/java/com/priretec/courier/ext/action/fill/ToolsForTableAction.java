/*
 * Reads an XML configuration file, named by a session property with a default path, and passes the
 * parts for one table to an InitTableAction. init first collects type declarations into mapType,
 * mapping a name to a handler class and keeping only classes that load. It then calls the setter's
 * initTable for every table element named like the setter's table, followed by initColumn for each
 * column child. Separately, the class locates the EditPanel that encloses the setter's component
 * to expose its content, and it copies title, tooltip and icon attributes onto actions.
 */
package com.priretec.courier.ext.action.fill;

import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolsForTableAction {

	private static String TAG_DECLARE = "declare";
	private static String TAG_TYPE = "type";
	private static String TAG_TABLE = "table";
	private static String TAG_COLUMN = "column";
	
	private static String ATTR_NAME = "name";
	private static String ATTR_CLASS = "class";
	
	private InitTableAction setter;
	/**
	 * The property name and default path are read only in init, so changes to them must come
	 * before init is called.
	 */
	private String propertyName = "DocTableActions";
	private String propertyDefault = "Config/DocTableActions.xml";
	private Map<String, String> mapType;
	private EditPanel editPanel;

	public ToolsForTableAction(InitTableAction setter) {
		this.mapType = new HashMap<String, String>();
		this.setter = setter;
	}
	
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	
	public void setPropertyDefault(String propertyDefault) {
		this.propertyDefault = propertyDefault;
	}
	
	public void init() {
		String tableName = setter.getTableName();
		String fileName = Session.getSession().getConfig().getProperty(propertyName, propertyDefault);

		try {
			// Without a table name nothing is configured; the exception is only logged below.
			if (tableName == null) {
				throw new Exception("Таблица редактора не знает о названии таблицы документа.");
			}
			Document xDoc = DOMTools.createDocument(false, new File(fileName));
			Element xNode = xDoc.getDocumentElement();
			// Declarations are processed before any table, so mapType is complete when columns are
			// handed over, wherever the declare elements sit in the file.
			Iterator<Element> it = getSubTagsForName(xNode, TAG_DECLARE).iterator();
			while (it.hasNext()) {
				initDeclare(it.next());
			}

			Iterator<Element> itTable = getSubTagsForName(xNode, TAG_TABLE).iterator();
			while (itTable.hasNext()) {
				Element xChild = itTable.next();
				// Several table elements with the same name are each applied, in document order.
				if(tableName.equals(xChild.getAttribute(ATTR_NAME))) {
					initTable(tableName, xChild);							
				}
			}

		} catch (Exception exc) {
			// A missing or unparsable file is only logged. Types declared before a failure stay in
			// mapType.
			Msg.logStackTrace(exc);
		}
	}

	private List<Element> getSubTagsForName(Element xNode, String tagName) {
		List<Element> tags = new ArrayList<Element>();
		NodeList xList = xNode.getChildNodes();
		int size = xList.getLength();
		for (int i = 0; i < size; i++) {
			Node xSubNode = xList.item(i);
			String nodeName = xSubNode.getNodeName();
			// Tag matching here ignores case, while initTable and initDeclare compare child names
			// exactly. So <Table> is found, but its <Column> children are skipped.
			if (xSubNode.getNodeType() == Node.ELEMENT_NODE && nodeName.equalsIgnoreCase(tagName)) {
				tags.add((Element)xSubNode);
			}
		}
		return tags;
	}
	

	private void initTable(String tableName, Element xNode) throws Exception {
		String columnName;
		NodeList xList = xNode.getChildNodes();
		int size = xList.getLength();

		// The table-level callback runs before any column callback.
		setter.initTable(tableName, xNode, mapType);
		for (int i = 0; i < size; i++) {
			Node xSubNode = xList.item(i);
			if (xSubNode.getNodeType() == Node.ELEMENT_NODE && xSubNode.getNodeName().equals(TAG_COLUMN)) {
				Element xChild = (Element)xSubNode;
				// An absent name attribute gives an empty string, which the setter receives as the
				// column name.
				columnName = xChild.getAttribute(ATTR_NAME);
				setter.initColumn(tableName, columnName, xChild, mapType);
			}
		}
	}

	public DocContent getDocContent() {
		// Both accessors return a fallback, null or false, when no enclosing edit panel exists.
		return (getEditPanel() != null) ? editPanel.getDocContent() : null;
	}
	
	public boolean isContentActual() {
		return (getEditPanel() != null) ? editPanel.isContentActual() : false;
	}
	
	private EditPanel getEditPanel() {
		if (editPanel == null) {
			// walk up the component tree until an edit panel or the top-level window
			Component component = setter.getOwner();
			// The walk stops at a Window, so the search never goes past the top-level container.
			while (component != null && !(component instanceof EditPanel) && !(component instanceof Window)) {
				component = component.getParent();
			}
			// Only a found panel is cached. When none is found the field stays null, and the
			// search is repeated on the next call.
			editPanel = (component instanceof EditPanel) ? (EditPanel)component : null;
		}
		return editPanel;
	}
	
	private void initDeclare(Element xNode) throws Exception {
		NodeList xList = xNode.getChildNodes();
		int size = xList.getLength();
		
		for (int i = 0; i < size; i++) {
			Node xSubNode = xList.item(i);
			if (xSubNode.getNodeType() == Node.ELEMENT_NODE && xSubNode.getNodeName().equals(TAG_TYPE)) {
				Element xChild = (Element)xSubNode;
				String typeName = xChild.getAttribute(ATTR_NAME);
				String className = xChild.getAttribute(ATTR_CLASS);
				try {
					// This only checks that the class loads; instantiating it later can still
					// fail. A repeated type name keeps the last class.
					Class.forName(className);
					mapType.put(typeName, className);
				} catch (ClassNotFoundException exc) {
					// The type is left out of mapType, so columns that use it are ignored by the
					// setter.
					Msg.message(Msg.ALERT, "Не найден обработчик " + className);
				}				
			}
		}
	}

	public void initAttributes(IconAction action, Element xNode, String iconPath) {
		setAttribute(action, Action.NAME, xNode.getAttribute("title"));
		setAttribute(action, Action.SHORT_DESCRIPTION, xNode.getAttribute("tooltip"));
		String icon = xNode.getAttribute("icon");
		String newIconPath = xNode.getAttribute("iconpath");
		
		// A non-blank iconpath on the element overrides the path passed in.
		if (!isEmpty(newIconPath)) {
			iconPath = newIconPath;
		}
		if (isEmpty(iconPath) || isEmpty(icon)) {
			return;
		}
		// With iconPath "img/" and icon "book.gif", the small icon loads from "img/small/book.gif"
		// and the large one from "img/large/book.gif".
		action.putValue(Action.SMALL_ICON, UITools.loadImageIcon(iconPath + "small/" + icon));
		action.putValue(Action.LARGE_ICON_KEY, UITools.loadImageIcon(iconPath + "large/" + icon));
	}
	
	private void setAttribute(IconAction action, String propertyName, String attribute) {
		// Blank attributes leave any value already on the action untouched.
		if (!isEmpty(attribute)) {
			action.putValue(propertyName, attribute);
		}
	}
	
	private boolean isEmpty(String value) {
		// A whitespace-only string counts as empty.
		return (value == null || value.trim().length() == 0);
	}
	
}
