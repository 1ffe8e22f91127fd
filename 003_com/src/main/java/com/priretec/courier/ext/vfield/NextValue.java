package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.FieldDefaults;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Util;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Получение номера по умолчанию.<br>
 * 
 * Процедура предназначена для получения номера по умолчанию, 
 * если поле не заполнено.
 * <pre>
 * <b>
 Поддерживаемые параметры:
 <ul>
 * <li><b>field</b> Имя (путь) поля.</li>
 * 	 </ul>
 </b>
</pre> 
 */
public class NextValue extends AbstractVFieldProc implements IVFieldProcWithIndex
{
	/**
	 * Имя (путь) поля с номером.
	 */
	String fieldName;
	
	/**
	 * Конструктор по умолчанию.
	 */
	public NextValue() 
	{
		super("Получение следующего номера по умолчанию");
	}

	/**
	 * Инициализация из XML.
	 * 
	 * @param node XML-элемент, содержащий параметры виртуального поля.
	 */
	public void init(Element node) 
	{
		super.init(node);
		// A missing field element gives an empty field name, not null.
		fieldName = getValue(node, "field");
	}

	/**
	 * Инициализация из списка {@link Parameter}.
	 * @param params Список параметров.
	 */
	public void init(ArrayList params) 
	{
		super.init(params);
		fieldName = getValue(params, "field");
	}

	/**
	 * Заполнение номера, если он не существует.
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * 
	 * @return Значение поля или сгенерированный номер.
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		return getFieldValue(doc, dc, -1);
	}
	
	/**
	 * Заполнение номера, если он не существует.
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * @param rowIndex Строка блочного поля.
	 * 
	 * @return Значение поля или сгенерированный номер.
	 */
	public String getFieldValue(Doc doc, DocContent dc, int rowIndex) 
	{
		// The field is attached to this content and row before it is read or written.
		ContentFieldInfo content = new ContentFieldInfo(dc);
		FieldInfo field = new FieldInfo(fieldName);
		content.add(field);
		content.setRow(rowIndex);

		try 
		{
			String value = field.getStringValue();
			// Если номер пустой, необходимо его сгенерировать
			if (value == null || value.trim().length() == 0) 
			{
				value = getID(dc);
				// Writing the number back means later calls return it instead of taking a new
				// counter value.
				field.setValue(value);
			}

			return value;
		} 
		catch (Exception exc) 
		{
			// Read, counter and write failures are all logged, shown in a dialog and turned into
			// "".
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка заполнения номера", exc);
			return "";
		}
	}

	/**
	 * Получение значения из файла конфигурации с помощью теги.
	 * 
	 * @param xnode XML-элемент, содержащий параметры виртуального поля.
	 * @param name Имя искомого значения.
	 * 
	 * @return Искомое значение или пустая строка, если имя не найдено.
	 */
	private String getValue(Element xnode, String name) 
	{
		NodeList xlist = xnode.getElementsByTagName(name);
		if (xlist.getLength() > 0) 
		{
			Element xfield = (Element) xlist.item(0);
			return XMLTools.getNodeText(xfield);
		}
		return "";
	}

	/**
	 * Получение значения из файла конфигурации.
	 * 
	 * @param params Список параметров.
	 * @param name Имя искомого значения.
	 * 
	 * @return Искомое значение или пустая строка, если имя не найдено.
	 */
	private String getValue(ArrayList params, String name) 
	{
		Object value = Parameter.getParameterFor(params, name);
		return (value != null) ? value.toString() : "";
	}
	
	/**
	 * Получение нового номера из счетчика поля.
	 * @param dc Контейнер полей.
	 * @return Новое значение счетчика.
	 * @throws Exception
	 */
	private String getID(DocContent dc) throws Exception 
	{
		// The counter is selected by document type and the default org, not by the document's
		// owner.
		FieldDefaults def = new FieldDefaults(
				dc.getType(),
				Util.getDefaultOrg()
		);
		// fieldName selects the counter.
		return def.getCounterValue(fieldName);
	}
}
