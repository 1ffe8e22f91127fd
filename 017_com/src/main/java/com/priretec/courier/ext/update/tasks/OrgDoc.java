package com.priretec.courier.ext.update.tasks;

import com.priretec.util.InheritedMap;
import com.priretec.util.xml.DOMTools;
import com.priretec.util.xml.XMLTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
* Описывает исходный документ.
* Извлекает из XML-файла маппинги полей и таблиц,
* производит сопоставление с исходными полями и таблицами.
*/

class OrgDoc {
	
	// явное задание маппинга полей.
	private Map fieldMapping = new HashMap(); // имя поля -> имя поля в документе
	// явное задание маппинга таблиц
	private Map tableMapping = new HashMap(); // имя таблицы -> TableMapping
	// значения по умолчанию для полей
	private Map fieldDefaults = new HashMap(); // имя поля -> значение по умолчанию
	
	OrgDoc() throws ParserConfigurationException, SAXException, IOException {
		
		/* считаем конфигурационный файл  */
	
		File config = UpdateClient.getConfigFile();
		 
		Document xdoc = DOMTools.createDocument(false, config);  
		Element xroot = xdoc.getDocumentElement();
		
		NodeList xlist;
		
		// правила маппинга полей из конфигурационного файла
		xlist = xroot.getElementsByTagName("fieldMapping");
		for(int i=0; i<xlist.getLength(); i++)
			fieldMapping.putAll(
				loadFieldMapping((Element) xlist.item(i))
			);
		
		// правила маппинга таблиц из конфигурационного файла
		xlist = xroot.getElementsByTagName("tableMapping");
		for(int i=0; i<xlist.getLength(); i++)
			tableMapping.putAll(
				loadTableMapping((Element) xlist.item(i))
			);
		
		// правила значений по умолчанию из конфигурационного файла
		xlist = xroot.getElementsByTagName("fieldDefaults");
		for(int i=0; i<xlist.getLength(); i++)
			fieldDefaults.putAll(
				loadFieldDefaults((Element) xlist.item(i))
			);
		
		fieldValues = new AliasMap(fieldDefaults, new HashMap(), fieldMapping);
	
	}
	
	/** Переопределение метода {@link Object#toString()}.*/
	public String toString() {
		return "OrgDoc["+
			"fieldMapping="+fieldMapping+", "+
			"tableMapping="+tableMapping+", "+
			"fieldDefaults="+fieldDefaults+", "+
			"fieldValues="+fieldValues+", "+
			"tableValues="+tableValues+
		']';}
		
	
	// отображение с подстановкой альтернативных имён полей
	static class AliasMap extends InheritedMap {
		
		private Map aliases;
	
		AliasMap(Map content, Map _aliases) {
			this(null, content, _aliases);
		}
		
		AliasMap(Map defaults, Map content, Map _aliases) {
			super(defaults, content);
			aliases = _aliases;
		}
		
		/** Переопределение метода {@link Object#toString()}. */
		public String toString() {
			return "AliasMap["+super.toString()+", aliases"+aliases+']';
		}
		
		// определение настоящего ключа через его альтернативное имя
		private Object realKey(Object key) {
			Object realKey = aliases.get(key);
			return (realKey!=null)? realKey : key;
		}
		
		public Object get(Object key) {
			return super.get(realKey(key));
		}
		
		public boolean containsKey(Object key) {
			return super.containsKey(realKey(key));
		}
		
		public Object put(Object key, Object value) {
			return super.put(realKey(key), value);
		}
		
		public Object remove(Object key) {
			return super.remove(realKey(key));
		}

	}
	
	// считываем отображение полей из тегов <field>
	private Map loadFieldMapping(Element xnode) {
		Map mapping = new HashMap();
		NodeList xlist = xnode.getElementsByTagName("field");
		for(int i=0; i<xlist.getLength(); i++) {
			Element xfield = (Element) xlist.item(i);
			mapping.put(xfield.getAttribute("name"), xfield.getAttribute("doc"));
		}
		return mapping;
	}
	
	// считываем отображение таблиц из тега <tableMapping>
	private Map loadTableMapping(Element xnode) {
		Map mapping = new HashMap();
		NodeList xlist = xnode.getElementsByTagName("table");
		for(int i=0; i<xlist.getLength(); i++) {
			Element xtable = (Element) xlist.item(i);
			String name = xtable.getAttribute("name");
			String docName = xtable.getAttribute("doc");
			mapping.put(
				name, new TableMapping(docName, loadFieldMapping(xtable))
			);
		}
		return mapping;
	}
	
	class TableMapping {
		String docName; // имя таблицы в документе
		Map fieldMapping;  // xml name -> documentField

		TableMapping(String _docName, Map _fieldMapping) {
			docName = _docName;
			fieldMapping = _fieldMapping;
		}
		
		/** Переопределение метода {@link Object#toString()}.*/
		public String toString() {
			return "TableMapping["+
				"docName="+docName+", "+
				"fieldMapping="+fieldMapping+
			']';}
		
		public List getRows() {
			List rows = (List)tableValues.get(docName);
			if(rows==null) return null;
			List newRows = new ArrayList(rows.size());
			for(Iterator i=rows.iterator(); i.hasNext(); ) {
				newRows.add(new AliasMap((Map)i.next(), fieldMapping));
			}
			return newRows;
		}
		
	}  // end TableMapping
	
	// считываем значения по умолчанию для тегов <fieldDefaults>
	private Map loadFieldDefaults(Element xnode) {
		Map defs = new HashMap();
		NodeList xlist = xnode.getElementsByTagName("field");
		for(int i=0; i<xlist.getLength(); i++) {
			Element xfield = (Element) xlist.item(i);
			defs.put(xfield.getAttribute("name"), XMLTools.getNodeText(xfield));
		}
		return defs;
	}
	
	// здесь заносятся значения (под теми именами, которые фигурируют в XML)
	// все переданные поля
	private Map fieldValues;
	// все переданные таблицы
	private Map tableValues = new HashMap();
	
	void putFieldValue(String name, String value) {
		fieldValues.put(name, value);
	}
	
	void putTableValue(String name, List value) {
		tableValues.put(name, value);
	}
	
	private String getFieldName(String name) {
		String newName = (String) fieldMapping.get(name);
		return (newName!=null)? newName : name;
	}
	
	// возвращает значение поля по его внутреннему имени
	// (через соответствие внешнему имени или умолчание)
	String getFieldValue(String name) {
		return(String)fieldValues.get(getFieldName(name));
	}
	
	// возвращает таблицу по её внутреннему имени
	List getTableValue(String name) {
		TableMapping table = (TableMapping)tableMapping.get(name);
		List rows;
		if(table!=null)
			rows = table.getRows();
		else
			rows = (List)tableValues.get(name);
		return rows;
	}
	
}
