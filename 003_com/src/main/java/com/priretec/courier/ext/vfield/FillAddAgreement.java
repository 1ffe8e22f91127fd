package com.priretec.courier.ext.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.ui.MsgBox;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Расчет номера доп. соглашения карты контракта.<br>
 * Процедура находит очередной номер доп. соглашения по номеру договора.<br>
 * <b>Параметры:</b><br>
 * <b>number</b> - наименование поля номера (первый уровень)<br>
 * <b>addnumber</b> - наименование поля доп. соглашения (первый уровень)
 * @see com.priretec.courier.doc.vfield.IVFieldProc
 */
public class FillAddAgreement extends AbstractVFieldProc 
{
	/*
	 * Наименование поля номера (первый уровень)
	 */
	String fieldNumAgreement;
	
	/*
	 * Наименование поля доп. соглашения (первый уровень)
	 */
	String fieldAddNum;

	/**
	 * Конструктор по умолчанию.
	 */
	public FillAddAgreement() 
	{
		super("Заполнение номера дополнительного соглашения");
	}

	/**
	 * Инициализация из XML.
	 * 
	 * @param node XML-элемент, содержащий параметры виртуального поля.
	 */
	public void init(Element node) 
	{
		super.init(node);
		// Получаем имя поля, с которого берем номер договора
		fieldNumAgreement = getValue(node, "number");
		// Получаем поле с доп. соглашением
		fieldAddNum = getValue(node, "addnumber");
	}

	/**
	 * Инициализация из списка {@link Parameter}.
	 * @param params Список параметров.
	 */
	public void init(ArrayList params) 
	{
		super.init(params);
		// Missing parameters become empty strings, never null.
		fieldNumAgreement = getValue(params, "number");
		fieldAddNum = getValue(params, "addnumber");
	}

	/**
	 * Расчет номера доп. соглашения на основании:
	 * 1. Вида документа.
	 * 2. Доп.соглашения
	 * 3. Номера договора.
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * 
	 * @return Номер доп. соглашения или пустая строка при ошибке.
	 * 
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		try 
		{
			// Получаем сгенерированный ID документа, на основании введенных данных
			String id = getID(doc,dc);
			
			return id;
		} 
		catch (Exception exc) 
		{
			// Every failure is logged and shown in a dialog. The field then gets "" instead of an
			// exception.
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка заполнения реестрового номера", exc);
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
		// Only the first matching element anywhere under the node is used.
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
	private String getValue(ArrayList params, String name) {
		Object value = Parameter.getParameterFor(params, name);
		return (value != null) ? value.toString() : "";
	}

	/**
	 * Заполнение номера доп. соглашения
	 * 
	 * @param doc Документ.
	 * @param dc Контейнер полей.
	 * 
	 * @return Номер последней версии + 1 или "1", если версий нет.
	 */
	private String getID(Doc doc, DocContent dc) throws Exception 
	{
		DBMS db = Session.getCoreManager().getDBMS();
		// Parameters in order: document type id, add-number field name, number field name, current
		// number value.
		PreparedStatement stmt = db.getStatement("CreatorNewDoc.REGKKON_AddAgreement");
		// Stays "1" when the query returns no row.
		String value="1";
		try 
		{	
			stmt.setInt(1, doc.getType().getDBID()); 
			stmt.setString(2, fieldAddNum); 
			stmt.setString(3, fieldNumAgreement); 
			stmt.setString(4, dc.getField(fieldNumAgreement).getValue()); 
			
			ResultSet rs = stmt.executeQuery();
			try 
			{
				if (rs.next()) 
				{
					// JDBC getInt returns 0 for SQL NULL, so a NULL maximum also gives "1". A
					// maximum of 3 gives "4".
					int n = rs.getInt(1);
					value = "" + (n+1);
				} 
			} 
			finally 
			{
				rs.close();
			}
		} 
		finally 
		{
			// Closed in finally so a failed query does not leak the statement.
			stmt.close();
		}
		return value;
	}
}
