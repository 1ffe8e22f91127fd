package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Подстановка значения по умолчанию.<br>
 * Проверка значения поля.
 * Если значение пустое, то возвращает значение по умолчанию.
 * <pre>
 * <b>
 * Поддерживаемые параметры:
 * <ul>
 *   <li><b>field</b> Имя текстового поля.</li>
 *   <li><b>default</b> Значение по умолчанию.</li>
 * 	 </ul>
 * </b>
 * </pre>
 * 
 *
 */
public class Coalesce extends AbstractVFieldProc 
{
	/**
	 * Имя текстового поля.
	 */
	String fieldName;

	/**
	 * Значение по умолчанию.
	 */
	String defaultValue;

	/**
	 * Конструктор по умолчанию.
	 */
	public Coalesce() 
	{
		super("Подстановка значения по умолчанию, когда поле не заполнено");
	}
	
	/**
	 * Инициализация из XML.
	 * 
	 * @param node XML-элемент, содержащий параметры виртуального поля.
	 */
	public void init(Element node) 
	{
		super.init(node);

		NodeList xList = node.getElementsByTagName("field");
		if (xList.getLength() > 0) 
		{
			Element xChild = (Element) xList.item(0);
			// Name and default are read from attributes, not element text. DOM returns an empty
			// string for a missing attribute.
			fieldName = xChild.getAttribute("name");
			defaultValue = xChild.getAttribute("default");
		}
	}
	
	/**
	 * Инициализация из списка {@link Parameter}.
	 * 
	 * @param params Список параметров.
	 */
	public void init(ArrayList params) 
	{
		super.init(params);

		// A non-String parameter value fails here with ClassCastException. Absent parameters leave
		// null.
		fieldName = (String) Parameter.getParameter(params, "field");
		defaultValue = (String) Parameter.getParameter(params, "default");
	}

	/**
	 * Подставляет значение по умолчанию, если поле пустое.
	 * 
	 * @param doc Владелец документа.
	 * @param dc Контейнер полей.
	 * 
	 * @return текущее значение поля, если оно не пустое и не состоит из одних пробелов,
	 * иначе значение по умолчанию.
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		ContentFieldInfo content = new ContentFieldInfo(dc);
		FieldInfo field = new FieldInfo(fieldName);
		content.add(field);

		Object o = field.getValue();
		String value = (o != null) ? o.toString() : null;

		// Whitespace-only counts as empty: "  " yields the default. A non-empty value is returned
		// untrimmed. The default itself may be null when parameter init did not supply it.
		if(value==null || value.trim().length()==0)
			value = defaultValue;

		return value;
	}
}
