package com.priretec.courier.ext.tools;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.util.Msg;

import java.util.HashMap;
import java.util.Map;

/**
 * Присвоение очередного номера представительной комиссии
 * по параметрам документа
 */
public class GeneratorCommissionNumber 
{
	/**
	 * Only the last numberFieldLength characters of Code are read as the counter.
	 */
	private Map<String, String>  data = new HashMap<String, String>();
	private DictionaryValueDefault generator = new DictionaryValueDefault();
	private int defaultValue;
	private int numberFieldLength = 3;
	private int currentRow;
	/**
	 * targetField has no dot, so the number is written to a header field and currentRow is not
	 * used for it.
	 */
	private String targetField = "Code";
	
	public GeneratorCommissionNumber()
	{
	}
	
	public void setDocument(Document document) throws Exception
	{
		init(document);
	}

	public void setContent(DocContent dc) throws Exception
	{
		init(dc);
	}
	
	public int getCurrentRow() {
		return currentRow;
	}

	public void setCurrentRow(int currentRow) {
		this.currentRow = currentRow;
	}
	
	/**
	 * Writes back the number already at the end of Code, without leading zeros, e.g. "AB012" gives
	 * "12". Only an unparsable Code falls back to the dictionary counter plus one, and that
	 * counter is not saved.
	 */
	public void genereteCode(Document document) throws Exception
	{
		setDocument(document);
		String value = getValue(true);
		setTargetValue(document, value);
	}
	
	public void genereteCode(DocContent dc) throws Exception
	{
		setContent(dc);
		String value = getValue(true);
		setTargetValue(dc, value);
	}
	
	/**
	 * Возвращает очередное значение
	 */
	public String getValue(boolean currentValue) 
	{
		if (currentValue)
		{
			readDefaultValue();
		}
		else
		{
			loadDefaultValue();
			saveDefaultValue();
		}
		return Integer.toString(defaultValue);
	}
	
	public String getTargetValue() throws Exception
	{
		return data.get(targetField);
	}

	public void setTargetValue(DocContent dc, String value) throws Exception
	{
		setStringValue(dc, targetField, value);
	}

	public void setTargetValue(Document document, String value) throws Exception
	{
		setStringValue(document, targetField, value);
	}
	/**
	 * Готовит параметры для доступа к базе данных
	 * @param dc документ, на основании которого назначается номер комиссии
	 * @throws Exception ошибка работы с БД
	 */
	private void init(DocContent dc) throws Exception
	{
		// Both init variants fill the same keys so that initCounters builds identical dictionary
		// parameters.
		data.put("attrib.OrgOwned", dc.getOwnedDoc().getOrgOwned().getSystemName());
		data.put("attrib.Type", dc.getType().getSystemName());
		data.put("CommissionType", dc.getField("IDCommissionType").getValue());
		data.put("Code", dc.getField("Code").getValue());
		initCounters();
	}

	/**
	 * Готовит параметры для доступа к базе данных
	 * @param document карточка документа, на основании которого назначается номер комиссии
	 * @throws Exception ошибка работы с БД
	 */
	private void init(Document document) throws Exception
	{
		data.put("attrib.OrgOwned", document.getAttributes().getOrgOwned());
		data.put("attrib.Type", document.getAttributes().getType());
		data.put("CommissionType", document.getField("IDCommissionType").getStringValue());
		data.put("Code", document.getField("Code").getStringValue());
		initCounters();
	}
	
	private void initCounters()
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("orgname", data.get("attrib.OrgOwned"));
		params.put("docname", data.get("attrib.Type"));
		params.put("customer", data.get("CommissionType"));
		// Year is fixed at "0", so there is one counter per organisation, document type and
		// commission type.
		params.put("year", "0");
		generator.setParameters(params);
		generator.setField("valuedata");
		generator.setDictionary("DemandCounters");
	}
	/**
	 * Прочитать счетчик из поля <code>data.get("Code")</code>
	 */
	public void readDefaultValue() 
	{
		String v = data.get("Code");
		// A Code shorter than numberFieldLength is parsed whole, e.g. "7" gives 7.
		int i = v.length() - numberFieldLength;
		if (i < 0) i = 0;
		try
		{
			defaultValue = Integer.parseInt(v.substring(i));
		}
		catch (Exception ignore)
		{
			loadDefaultValue();
		}
	}
	/**
	 * Сохраняет текущее значение счетчика в базу данных
	 */
	private void saveDefaultValue()
	{
		try 
		{
			generator.setValue("" + defaultValue);
		}
		catch (Exception ignore)
		{
			Msg.logStackTrace(ignore);
		}
	}
	/**
	 * Извлекает счетчик из базы данных и присваивает новое значение
	 */
	private void loadDefaultValue()
	{
		// Reset first, so a failed read yields 1 rather than a previous value plus one.
		defaultValue = 0;
		String value;
		try 
		{
			value = generator.getValue();
			defaultValue = Integer.parseInt(value);
		}
		catch (Exception ignore)
		{
			Msg.logStackTrace(ignore);
		}
		defaultValue++;
	}

	/**
	 * Установить строку в табличный элемент
	 * @param dc документ, на основании которого назначается номер комиссии
	 * @param fieldName поле документа, в которое заносится номер комиссии
	 * @param value строка, представляющая код комиссии
	 */
	private void setStringValue(DocContent dc, String fieldName, String value) throws Exception 
	{
		if (value == null) {
			value = "";
		}
		// A name of the form "Table.Column" with currentRow >= 0 sets that cell. Any other name
		// sets a header field. A null value is stored as "".
		int row = currentRow;
		int point = fieldName.indexOf('.');
		if (point >= 0 && row >= 0)
		{
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			// The string is converted to the column's type before it is stored.
			Object objecValue = dc.getTable(tableName).getColumnType(columnName).string2Object(value);
			dc.getTable(tableName).setValue(objecValue, row, columnName);
		}
		else
		{
			dc.getField(fieldName).setValue(value);
		}
	}

	/**
	 * Установить строку в табличный элемент
	 * @param document карточка документа, на основании которого назначается номер комиссии
	 * @param fieldName поле документа, в которое заносится номер комиссии
	 * @param value строка, представляющая код комиссии
	 */
	private void setStringValue(Document document, String fieldName, String value) throws Exception 
	{
		if (value == null) {
			value = "";
		}
		int row = currentRow;
		int point = fieldName.indexOf('.');
		if (point >= 0 && row >= 0)
		{
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			document.getTable(tableName).getCell(columnName, row).setStringValue(value);
		}
		else
		{
			document.getField(fieldName).setStringValue(value);
		}
	}
}
