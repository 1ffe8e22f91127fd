package com.priretec.courier.ext.update.tasks;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* Класс для разбора XML-документа, описывающего документ-источник,
* в терминах {@link OrgDoc}.
*/

class OrgDocParser extends DefaultHandler {
	
	private static final String MESSAGE =
		"Ошибка чтения переданного документа"
	;
	
	/** Заполняется содержимым текущего документа или поля. */
	private StringBuffer text;  

	/** Стек текущих объектов, т.к. могут быть вложенные элементы. */
	private Stack stack = new Stack();
	class StackElement {
		String name; // имя обрабатываемого XML-элемента
		Map attrs; // атрибуты lower-case
		StackElement(String _name, Attributes _attrs) {
			name = _name;
			attrs = new HashMap();
			for(int i=0; i<_attrs.getLength(); i++)
				attrs.put(
					_attrs.getQName(i).toLowerCase(),
					_attrs.getValue(i)
				);
		}
	}
	
	// список исходных документов
	private List orgList;
	
	
	/** Разбор входного файла. */
	
	void runParse(File file) throws Exception {
		try {
			// SAX-инфраструктура
			XMLReader reader = SAXTools.createReader(false, "xml");
			// установка обработчиков
			reader.setContentHandler(this);
			// разбор файла
			reader.parse(file.getPath());
		} catch (SAXParseException ex) {
			// ошибка разбора XML
			throw new Exception(
				"Ошибка обработки исходного файла [line "+
				ex.getLineNumber()+", uri "+ex.getSystemId()+
				"]: "+ex.getMessage(),
				ex
			);
		}
	}

	/** Реализация интерфейса {@link org.xml.sax.ContentHandler}. */
	
	public void
	startElement(String uri, String localName, String name, Attributes attrs)
			throws SAXException
	{
		name = name.toLowerCase();
		
		stack.push(new StackElement(name, attrs));
		
		try {
			// по тегу <document> создаётся исходный документ - OrgDoc
			if(name.equals("document")) {
				createDoc();
			// по тегам field и row заполняются таблицы 
			}else if(name.equals("field")) {
				curtable = new ArrayList();
			}else if(name.equals("row")) {
				addRecord(curtable, attrs);
			}
			
			text = new StringBuffer();
			
		} catch (Exception ex) {
			throw (SAXException) new SAXException(MESSAGE).initCause(ex);
		}
	}
	
	// добавляет в таблицу строку из атрибутов тега <row>
	private void addRecord(List curtable, Attributes attrs) {
		Map currentRow = new HashMap();  
		for(int i=0; i<attrs.getLength(); i++) {
			String name = attrs.getQName(i);
			String val = attrs.getValue(i);
			currentRow.put(name, val);
		}
		curtable.add(currentRow);
	}

	public void
	endElement(String uri, String localName, String name)
			throws SAXException
	{
		name = name.toLowerCase();
		
		StackElement element = (StackElement) stack.pop();
		StackElement owner = stack.isEmpty()? null : (StackElement) stack.peek();
		
		// установка значения поля или таблицы
		if(element.name.equals("field")) {
			String fieldName = (String) element.attrs.get("name");
			String fieldValue = text.toString();
			if(owner.name.equals("fieldlist")) {
				if(!curtable.isEmpty())
					currentOrgDoc.putTableValue(fieldName, curtable);
				else
					currentOrgDoc.putFieldValue(fieldName, fieldValue);
			}
			
		}   // endif
	}

	public void
	characters(char[] buf, int offset, int len)
			throws SAXException
	{
		text.append(buf, offset, len);
	}

	/** Создание текущего исходного документа, в который будем заносить данные. */
	
	private OrgDoc currentOrgDoc;
	private List curtable;
	
	private void createDoc() throws Exception {
		currentOrgDoc = new OrgDoc();
		if(orgList==null)
			orgList = new ArrayList();
		orgList.add(currentOrgDoc);
	}
	
	/** возвращает список исходных документов */
	
	Iterator getOrgDocs() {
		return (orgList == null ? new ArrayList() : orgList).iterator();
	}

}
