package com.priretec.courier.ext.vfield;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;

import java.sql.SQLException;
import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * Информация об организации приславшей документ.<br>
 * Получение значения по умолчанию для виртуального поля.<br>
 * Заполнение данных об организации, приславшей документ.<br>
 * <pre>
 * <b>
 Поддерживаемые типы:
 <ul>
 <li><b>name</b> Наименование организации.</li>
 <li><b>system</b> Системное имя организации.</li>
 <li><b>code</b> Код организации из БД курьера.</li>
 * 	 </ul>
 </b>
 </pre>
 *
 */
public class ReceiveOrg extends AbstractVFieldProc
{
    public static final String TYPE_NAME = "name";
    public static final String TYPE_CODE = "code";
    public static final String TYPE_SYSTEMNAME = "system";
	
	private static final String ATTR_TYPE = "type";

	/**
	 * Internal codes chosen by setType; TYPE_ORG_NAME is also the fallback.
	 */
	private static final int TYPE_ORG_NAME = 0;
	private static final int TYPE_ORG_SYSTEMNAME = 1;
	private static final int TYPE_ORG_CODE = 2;

	private int type = TYPE_ORG_NAME;

	/**
	 * Protected, so only the package or subclasses can create instances.
	 */
	protected ReceiveOrg()
	{
		super("Информация об организации приславшей документ");
	}
	
	/**
	 * Инициализация из узла XML.
	 * @param node Тег XML-файла конфигурации.
	 */
	public void init(Element node)
	{
		super.init(node);
		// A missing attribute reads as an empty string and therefore selects the name.
		setType(node.getAttribute(ATTR_TYPE));
	}

	/**
	 * Инициализация из списка {@link Parameter}.
	 * @param params Список параметров.
	 */
	public void init(ArrayList params) 
	{
		super.init(params);
		// A non-String parameter fails with ClassCastException. An absent one is null and selects
		// the name.
		setType((String)Parameter.getParameterFor(params, ATTR_TYPE));
	}

	/**
	 * Устанавливает тип значения для получения 
	 * @param typeName Имя типа; неизвестный или отсутствующий тип означает наименование.
	 */
	public void setType(String typeName)
	{
		// Matching ignores case, so "CODE" selects the code. Any other text falls back to the
		// name.
		if (typeName != null && typeName.equalsIgnoreCase(TYPE_CODE))
		type = TYPE_ORG_CODE;
		else if (typeName != null && typeName.equalsIgnoreCase(TYPE_SYSTEMNAME))
		type = TYPE_ORG_SYSTEMNAME;
		else
		type = TYPE_ORG_NAME;
	}
	
	/**
	 * Возвращает найденное значение в зависимости от параметра 
	 */
	public String getFieldValue(Doc doc, DocContent dc) 
	{
		try
		{
			// Only SQLException becomes "". Other failures, such as a missing receive batch,
			// propagate. This differs from RouteContainer.getOrgFrom, which falls back.
			Org org = Session.getCoreManager().getReceiveBatchManager().getReceiveBatchByDoc(doc).getFrom();
			switch (type)
			{
				case TYPE_ORG_SYSTEMNAME:
					return org.getSystemName();
				case TYPE_ORG_CODE:
					// The database id is returned as its decimal string.
					return "" + org.getDBID();
				default:
					return org.getName();
			}
		}
		catch (SQLException e)
		{
			return "";
		}
	}

}
