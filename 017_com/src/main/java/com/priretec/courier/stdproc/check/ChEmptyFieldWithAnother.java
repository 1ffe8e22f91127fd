package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Класс для проверки заполнения поля документа
 */
@SuppressWarnings("serial")
public class ChEmptyFieldWithAnother extends AbstractCheckProc
{
	/**
	 * Создание объекта класса
	 */
	public ChEmptyFieldWithAnother()
	{
		super("Заполненость поля c другим признаком");
	}

	/**
	 * Инициализация процедуры.
	 * @param element Element
	 */
	public void init(Element element)
	{		
		super.init(element);
		// getElementsByTagName also finds nested checkfields elements, in document order;
		// checkFields and valuecheckFields stay index-aligned.
		NodeList xlist = element.getElementsByTagName("checkfields");	
		doc_feature = Utils.setDefaultValue(element, "doc_feature", "phoneClient");

		int n = xlist.getLength();
		checkFields = new String[n];
		valuecheckFields = new String[n];


		for(int i = 0; i < n; i++)
		{
			Element xf = (Element)xlist.item(i);
			checkFields[i] = xf.getAttribute("doc");
			valuecheckFields[i] = xf.getAttribute("value");
		}
	}

	/**
	 * Проверка документа на заполнение проверяемого поля
	 * @param docCon DocContent
	 * @throws ECheckFailed
	 */
	public void checkDoc(DocContent docCon) throws ECheckFailed
	{
		// если признак клиента системы "Телефонии" не выбран, проверка не выполняется
	    DocField dfFeature = docCon.getField(doc_feature);
	    
	    String s_tmp = dfFeature.getValue().trim();
	    if("0".equals(s_tmp))
	    {
	      String msg = "Не выбрана опция \"Признак клиента системы 'Телефонии'\"";
	      return;
	    }
	    
		// если признак не совпал, проверка не выполняется
		for (int p = 0; p < checkFields.length; p++)
		{
			// The comparison is exact and untrimmed; with no checkfields configured the loop
			// passes and the field is always checked once the feature is not "0".
			if (!docCon.getField(checkFields[p]).getValue().equals(valuecheckFields[p]))
				return;
		}
		// проверка поля
		if (docCon.getField(fieldName).getValue().length() == 0)
			fail(docCon,fieldName);
	}

	/** поля с признаком */
	private String[] checkFields;

	/** ожидаемые значения полей с признаком */
	private String[] valuecheckFields;
	
	private String doc_feature = "";
}
