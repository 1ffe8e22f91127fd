package com.priretec.courier.ext.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.ext.stdproc.Calculation;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Расчет суммы столбца поля.<br>
 * <pre>
 * <b>
 * Поддерживаемые параметры:
 * <ul>
 *   <li><b>field</b> Имя блочного поля, сумма значений в столбце которого считается</li>
 * 	 </ul>
 * </b>
 * </pre>
 */
public class CalcSum extends AbstractVFieldProc
{
	/**
	 * Имя блочного поля.
	 */
	String fieldName;
	
	/**
	 * Конструктор по умолчанию.
	 */
	public CalcSum()
	{
		super("Рассчет суммы столбца");
	}
	
	/**
	 * Инициализация из XML.
	 * 
	 * @param xnode XML-элемент, содержащий параметры виртуального поля.
	 */
	public void init(Element xnode) 
	{
		super.init(xnode);
		
		// getElementsByTagName searches all descendants, and only the first match is used. Without
		// a match, fieldName is left unchanged.
		NodeList xlist = xnode.getElementsByTagName("field");
		if (xlist.getLength() > 0)
		{
			Element xfield = (Element) xlist.item(0);
			fieldName = XMLTools.getNodeText(xfield);
		}
	}

	/**
	 * Инициализация из списка {@link Parameter}.
	 * @param params Список параметров.
	 */
	public void init(ArrayList params) 
	{
		super.init(params);

		Object value = Parameter.getParameterFor(params, "field");
		// An absent parameter keeps any name set earlier, for example by XML init.
		if (value != null) 
			fieldName = value.toString();
	}

	/**
	 * Расчитывает сумму в столбце блочного поля.
	 * 
	 * @param doc Владелец документа.
	 * @param dc Контейнер полей.
	 * 
	 * @return Сумма данных столбца или пустая строка, если поле не задано.
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		// Unconfigured instances return an empty string and never call Calculation.
		if(fieldName==null)
			return "";
		
		return new Calculation().calcSum(dc, fieldName);
	}
}
