package com.priretec.courier.ext.contract;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Генератор номеров контрактов, заказов и т.д.
 * Номер состоит из следующих частей:
 * 1) Код сотрудника
 * 2) Код организации, с которой идет работа
 * 3) Год
 * 4) Динамическая часть
 */
public class GeneratorContractNumber
{
	// Длина поля сотрудника по умолчанию
	private int firstFieldLength = 2;
	// Длина поля организации по умолчанию
	private int secondFieldLength = 3;
	// Длина поля даты по умолчанию
	private int dateFieldLength = 2;
	// Длина поля инкрементируемого номера по умолчанию
	private int numberFieldLength = 5;

	// Поле, в которое пишется номер
	private String targetField;
	// Поле, через которое формируется код сотрудника
	private String firstField;
	// Поле, через которое формируется код организации
	private String secondField;
	// Поле, через которое формируется дата
	private String dateField;
	// Дефолтовое значение
	private int defaultValue;
	
	// Редактируемая строка
	private int currentRow;
	
	// Считанные значения из документа
	private Map<String, String> data = new HashMap<String, String>();
	/**
	 * Reads and writes the counter kept in the DemandCounters dictionary. Its parameters are set
	 * in initCounters.
	 */
	private DictionaryValueDefault generator = new DictionaryValueDefault();
	

	public String getTargetField()
	{
		return targetField;
	}

	public void setTargetField(String targetField)
	{
		this.targetField = targetField;
	}

	public String getFirstField()
	{
		return firstField;
	}

	public void setFirstField(String firstField)
	{
		this.firstField = firstField;
	}

	public String getSecondField()
	{
		return secondField;
	}

	public void setSecondField(String secondField)
	{
		this.secondField = secondField;
	}

	public String getDateField()
	{
		return dateField;
	}

	public void setDateField(String dateField) {
		this.dateField = dateField;
	}

	public int getFirstFieldLength()
	{
		return firstFieldLength;
	}

	public void setFirstFieldLength(int firstFieldLength)
	{
		this.firstFieldLength = firstFieldLength;
	}

	public int getSecondFieldLength()
	{
		return secondFieldLength;
	}

	public void setSecondFieldLength(int secondFieldLength)
	{
		this.secondFieldLength = secondFieldLength;
	}

	public int getDateFieldLength()
	{
		return dateFieldLength;
	}

	public void setDateFieldLength(int dateFieldLength)
	{
		this.dateFieldLength = dateFieldLength;
	}

	public int getNumberFieldLength()
	{
		return numberFieldLength;
	}

	public void setNumberFieldLength(int numberFieldLength)
	{
		this.numberFieldLength = numberFieldLength;
	}
	
	/**
	 * getAttribute returns an empty string for a missing attribute, not null. Missing lengths
	 * therefore fall back to defaults through the parse failure, and a missing client falls back
	 * to manager.
	 */
	public void init(Element xnode)
	{
		Map<String, String> map = new HashMap<String, String>();
		String[] attributes = new String[]
		{ 
			"target", 
			"manager", 
			"client", 
			"date", 
			"manager_length", 
			"client_length", 
			"year_length", 
			"number_length" 
		};
		for (int i = 0; i < attributes.length; i++)
		{
			String attribute = attributes[i];
			String value = xnode.getAttribute(attribute);
			map.put(attribute, value);
		}
		init(map);
	}

	/**
	 * Lengths default to 2, 3, 2 and 5 when missing or not numeric.
	 */
	public void init(Map<String,?> parameters)
	{
		targetField = (String) parameters.get("target");
		firstField = (String) parameters.get("manager");
		secondField = (String) parameters.get("client");
		dateField = (String) parameters.get("date");
		firstFieldLength = readIntValue((String) parameters.get("manager_length"), 2);
		secondFieldLength = readIntValue((String) parameters.get("client_length"), 3);
		dateFieldLength = readIntValue((String) parameters.get("year_length"), 2);
		numberFieldLength = readIntValue((String) parameters.get("number_length"), 5);
		// With no client field, the client code is cut from the manager value after its first
		// firstFieldLength characters. For example, manager "AB123" gives "AB" and "123".
		if (secondField == null || secondField.length() == 0)
		{
			secondField = firstField;
		}
	}
	
	/**
	 * Null or non-numeric text yields the default.
	 */
	private int readIntValue(String stringValue, int defaultValue)
	{
		int value;
		if (stringValue == null)
		{
			value = defaultValue;
		}
		else
		{
			try
			{
				value = Integer.parseInt(stringValue);
			}
			catch (NumberFormatException e)
			{
				value = defaultValue;
			}
		}
		return value;
	}
	
	public int getCurrentRow()
	{
		return currentRow;
	}

	public void setCurrentRow(int currentRow)
	{
		this.currentRow = currentRow;
	}
	
	/**
	 * Call init(...) and setCurrentRow first, because the configured field names and the row are
	 * read here.
	 */
	public void setDocument(Document document) throws Exception
	{
		init(document);
	}
	
	/**
	 * Call init(...) and setCurrentRow first, because the configured field names and the row are
	 * read here.
	 */
	public void setContent(DocContent dc) throws Exception 
	{
		init(dc);
	}

	/**
	 * Stores the counter part of the current number, so the next getValue(false) continues after
	 * it.
	 */
	public void saveCurrentValue() 
	{
		readDefaultValue();
		saveDefaultValue();
	}

	/**
	 * true reuses the counter part already in the target field, or takes the next counter value if
	 * that part cannot be parsed. false takes counter + 1 and stores it at once. With defaults,
	 * manager "AB123", no client field and stored counter 41, false gives "AB" + "123" + yy +
	 * "00042".
	 */
	public String getValue(boolean currentValue) 
	{
		if (currentValue)
		{ // Читаем значение системного счетчика
			readDefaultValue();
		}
		else
		{ // Читаем следующее значение системного счетчика
			loadDefaultValue();
			saveDefaultValue();
		}
		// Получить код сотрудника
		String n1 = getNumber(data.get(firstField), 0, firstFieldLength);
		// Получить код организации 
		String n2 = getNumber(data.get(secondField), firstFieldLength, secondFieldLength);
		// Номер определен дефолтовым значением
	    String n3 = getNumber(""+defaultValue, 0, numberFieldLength);
		// Год
		String year = getNumber(data.get(dateField), 0, dateFieldLength);
	    // Part order is manager, client, year, counter, which is not the order they are computed
	    // in.
	    return n1+n2+year+n3;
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
	 * Чтение данных
	 * @param dc	содержимое документа
	 */
	private void init(DocContent dc) throws Exception
	{
		// Получить код сотрудника
		data.put(firstField, getStringValue(dc, firstField));
		// Получить код организации
  	    data.put(secondField, getStringValue(dc, secondField));
  	    // Получить год
  	    data.put(dateField, getYear(getDate(dc)));
  	    // Получить текущий номер
  	    data.put(targetField, getStringValue(dc, targetField));
  	    // Положить организацию
  	    data.put("attrib.OrgOwned", dc.getOwnedDoc().getOrgOwned().getSystemName());
  	    // Положить тип документа
  	    data.put("attrib.Type", dc.getType().getSystemName());
  	    
  	    // Must run last: the counter parameters use the values put into data above.
  	    initCounters();  	    
	}

	/**
	 * Чтение данных
	 * @param document документ
	 */
	private void init(Document document) throws Exception
	{
		// Получить код сотрудника
		data.put(firstField, getStringValue(document, firstField));
		// Получить код организации
  	    data.put(secondField, getStringValue(document, secondField));
  	    // Получить год
  	    data.put(dateField, getYear(getDate(document)));
  	    // Получить текущий номер
  	    data.put(targetField, getStringValue(document, targetField));
  	    // Положить организацию
  	    data.put("attrib.OrgOwned", document.getAttributes().getOrgOwned());
  	    // Положить тип документа
  	    data.put("attrib.Type", document.getType());
  	    
  	    // Must run last: the counter parameters use the values put into data above.
  	    initCounters();
	}

	/**
	 * Инициализация счетчиков
	 */
	private void initCounters()
	{
		// Инициализация параметров генератора
		Map<String,String> p = new HashMap<String,String>();
  	    // The counter is kept separately for each organization, document type, manager value and
  	    // year.
  	    p.put("orgname", data.get("attrib.OrgOwned"));
  	    p.put("docname", data.get("attrib.Type"));
  	    p.put("customer", data.get(firstField));
  	    p.put("year", data.get(dateField));
  	    
  	    generator.setParameters(p);
		generator.setField("valuedata");
		generator.setDictionary("DemandCounters");
	}
	
	/**
	 * An unknown field (ObjectNotFoundException) is rethrown. Any other read or parse failure
	 * gives the current date.
	 */
	private Date getDate(DocContent dc) throws Exception
	{
		try
		{
			return getDateValue(dc, dateField);
		}
		catch (ObjectNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{ // Берем текущую дату
			return new Date();
		}
	}

	/**
	 * An unknown field is rethrown. A null date or any other failure gives the current date.
	 */
	private Date getDate(Document document) throws Exception
	{
		try
		{
			Date result = getDateValue(document, dateField);
			return (result != null) ? result : new Date();
		}
		catch (ObjectNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{ // Берем текущую дату
			return new Date();
		}
	}

	private String getYear(Date date) 
	{
		// Two-digit year. A dateFieldLength above 2 pads it with leading zeros, and a length of 1
		// keeps only the tens digit.
		SimpleDateFormat frm = new SimpleDateFormat("yy");
		return frm.format(date);
	}

	/**
	 * A missing or non-numeric counter counts as 0, so the first number is 1. The result is always
	 * the stored value + 1.
	 */
	private void loadDefaultValue()
	{
		defaultValue = 0;
		try 
		{
			String value = generator.getValue();
			defaultValue = Integer.parseInt(value);
	    } 
		catch (Exception ignore) 
		{
	    }
	    defaultValue ++;
	}

	/**
	 * Parses the last numberFieldLength characters of the current number: "AB1232400042" with
	 * length 5 gives 42. A shorter value is parsed whole, and an unparsable one falls back to the
	 * next counter value.
	 */
	public void readDefaultValue() 
	{
		// Считываем дефолтовое значение из текущего номера
		String v = data.get(targetField);
		int i = v.length() - numberFieldLength;
		if (i < 0) 
			i = 0;
		try 
		{
			defaultValue = Integer.parseInt(v.substring(i));
		} 
		catch (Exception e) 
		{
			loadDefaultValue();
		}
	}

	/**
	 * A failed write is ignored: the number is still produced, but the stored counter does not
	 * advance.
	 */
	private void saveDefaultValue()
	{
		try
		{
			generator.setValue("" + defaultValue);
		}
		catch (Exception ignore)
		{
		}
	}

	/**
	 * Получить поле номером определенной длины
	 * @param s			поле
	 * @param first		начальная позиция
	 * @param len		длина
	 * @return			номер
	 */
	private String getNumber(String s, int first, int len)
	{
		// Drops the first "first" characters, then cuts from the left to len or pads with leading
		// zeros. ("AB123", 2, 3) gives "123", ("7", 0, 5) gives "00007", and ("A", 2, 3) gives
		// "000".
		int i = s.length();
		if (first > 0)
		{ // Берем правую часть текущего номера
			if (i >= first)
			{ // Текущая строка не короче, чем отрезаемая часть
				s = s.substring(first);
				i = s.length();
			}
			else
			{
				s = "";
				i = 0;
	  	    }
		}
		if(i > len)
		{ // Режем номер по правилу 
			s = s.substring(0, len);
		}
		while(s.length() < len)
		{ // Дополняем нулями
			s = '0' + s ;
		}
		return s;
	}

	/**
	 * Получить значение поля
	 * @param dc				содержимое документа
	 * @param fieldName			имя поля
	 * @return	значение поля	если это поле таблицы, то из текущей записи
	 * @throws Exception
	 * @throws ObjectNotFoundException
	 */
	private String getStringValue(DocContent dc, String fieldName) throws Exception
	{
		// Проверить наличие поля 
		validateFieldName(dc, fieldName);
		// Запомнить текущий индекс строки
		int row = currentRow;
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		// Считать поле
		String value;
		// A dot means table.column, read at currentRow. With currentRow < 0, the whole name is
		// read as a plain field, and validateFieldName follows the same rule.
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы - искать в выбранной строке
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			Object objecValue =	dc.getTable(tableName).getValue(row, columnName);
			// An empty cell reads as an empty string.
			if (objecValue == null)
				value =	"";
			else
				value =	dc.getTable(tableName).getColumnType(columnName).object2String(objecValue);
}
		else
		{ // Это обычное поле
			value = dc.getField(fieldName).getValue();
		}
		return value;
	}
	
	/**
	 * Прочитать дату из документа
	 */
	private Date getDateValue(DocContent dc, String fieldName) throws Exception
	{
		// Проверить наличие поля 
		validateFieldName(dc, fieldName);
		// Запомнить текущий индекс строки
		int row = currentRow;
		// A blank value means the current date. Otherwise the text is parsed by the column type or
		// the field type.
		String stringValue = getStringValue(dc, fieldName);
		if (stringValue == null || stringValue.trim().length() == 0)
		{
			return new Date();
		}
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		// Считать поле
		Date value;
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы - искать в выбранной строке
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			// If the column or field type is not a date, this cast throws and getDate falls back
			// to the current date.
			value = (Date) dc.getTable(tableName).getColumnType(columnName).string2Object(stringValue);
		}
		else
		{ // Это обычное поле
			value = (Date) dc.getType().getFieldType(fieldName).string2Object(stringValue);
		}
		return value;
	}

	private String getStringValue(Document document, String fieldName) throws Exception
	{
		// Проверить наличие поля 
		validateFieldName(document, fieldName);
		// Запомнить текущий индекс строки
		int row = currentRow;
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		// Считать поле
		String value;
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы - искать в выбранной строке
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			value =	document.getTable(tableName).getCell(columnName, row).getStringValue();
		}
		else
		{ // Это обычное поле
			value = document.getField(fieldName).getStringValue();
		}
		return value;
	}
	
	/**
	 * Прочитать дату из документа
	 */
	private Date getDateValue(Document document, String fieldName) throws Exception
	{
		// Проверить наличие поля 
		validateFieldName(document, fieldName);
		// Запомнить текущий индекс строки
		int row = currentRow;
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		// Считать поле
		Date value;
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы - искать в выбранной строке
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			value = document.getTable(tableName).getCell(columnName, row).getDateValue();
		}
		else
		{ // Это обычное поле
			value = document.getField(fieldName).getDateValue();
		}
		return value;
	}
	
	/**
	 * Записать значение поля
	 * @param dc				содержимое документа
	 * @param fieldName			имя поля
	 * @param value				значение поля	если это поле таблицы, то в текущую записи
	 * @throws Exception
	 * @throws ObjectNotFoundException
	 */
	private void setStringValue(DocContent dc, String fieldName, String value) throws Exception
	{
		validateFieldName(dc, fieldName);
		// Null is written as an empty string.
		if (value == null)
		{
			value = "";
		}
		// Запомнить текущий индекс строки
		int row = currentRow;
		// Найти разделитель имени таблицы в имени поля "."
		int point = fieldName.indexOf('.');
		// Записать поле
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			// Table cells hold typed objects, so the text is converted by the column type first.
			Object objecValue = dc.getTable(tableName).getColumnType(columnName).string2Object(value);
			dc.getTable(tableName).setValue(objecValue, row, columnName);
		}
		else
		{ // Это обычное поле
    		dc.getField(fieldName).setValue(value);
      	}
	}
	
	private void setStringValue(Document document, String fieldName, String value) throws Exception
	{
		validateFieldName(document, fieldName);
		// Null is written as an empty string.
		if (value == null)
		{
			value = "";
		}
		// Запомнить текущий индекс строки
		int row = currentRow;
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		if(point >= 0 && row >= 0)
		{ // Это поле таблицы
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			document.getTable(tableName).getCell(columnName, row).setStringValue(value);
		}
		else
		{ // Это обычное поле
			document.getField(fieldName).setStringValue(value);
		}
	}
	
	public void logMessage(Exception e)
	{
		Msg.logStackTrace(e);
		MsgBox.showErrorMessage("Ошибка инициализации генератора кодов", e);
	}

	private void validateFieldName(DocContent dc, String fieldName) throws ObjectNotFoundException
	{
		int docTypeID = dc.getType().getDBID();
		validateFieldName(docTypeID, fieldName);
	}

	private void validateFieldName(Document document, String fieldName) throws ObjectNotFoundException
	{
		String docType = document.getType();
		int docTypeID = DocType.getDocTypeBySystemName(docType).getDBID();
		validateFieldName(docTypeID, fieldName);
	}

	/**
	 * Throws ObjectNotFoundException when the table or field is not in the type description. The
	 * lookup results are discarded, so these calls serve only as a check. Table columns are
	 * searched in the table's field set, and plain fields in the "default" set.
	 */
	private void validateFieldName(int docTypeID, String fieldName) throws ObjectNotFoundException
	{
		Repository repository = Repository.getInstance();
		// Найти позицию таблицы в имени поля
		int point = fieldName.indexOf('.');
		// Найти поле в описании типа документа
		if (point >= 0 && currentRow >= 0)
		{ 
			String tableName = fieldName.substring(0, point);
			String columnName = fieldName.substring(point + 1);
			int fieldSetID = repository.findContentByName(docTypeID, tableName).getFieldSetID();
			repository.findFieldByName(fieldSetID, columnName);
		}
		else
		{
			int fieldSetID = repository.findFieldSetByName(docTypeID, "default").getID();
			repository.findFieldByName(fieldSetID, fieldName);
		}
	}
}
