/*
 * Builds the next document number from a counter kept in the DemandCounters dictionary, field
 * valuedata, selected by the key/value pairs in data. getValue fills in a missing year, customer
 * and orgname with defaults, passes a copy of data to the generator, increments the stored
 * counter, and joins year, zero-padded counter, separator and customer. Defaults written by
 * checkData stay in data, so later calls on the same instance reuse them.
 */
package com.priretec.courier.ext.tools;

import com.priretec.courier.app.Session;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Присвоение очередного номера документу
 */
public class ProjectPlanCounter 
{
	public static final String CUSTOMER = "customer";
	public static final String YEAR = "year";
	public static final String ORGNAME = "orgname";
	public static final String DOCNAME = "docname";

	private static final int FIELD_NUMBER_LENGTH = 7;

	private Map<String, String>  data = new HashMap<String, String>();
	private DictionaryValueDefault generator = new DictionaryValueDefault();
	private int fieldNumberLength = FIELD_NUMBER_LENGTH;
	private String separator = ":";
	
	public ProjectPlanCounter()	{
	}
	
	/**
	 * Entries are merged into the counter parameters and can override customer, year, orgname or
	 * docname.
	 */
	public void addProperty(Map<String, String> property) {
		data.putAll(property);
	}
	
	public void setCustomer(String value) {
		data.put(CUSTOMER, value);
	}

	private String getCustomer() {
		return data.containsKey(CUSTOMER) ? data.get(CUSTOMER) : getDefaultCustomer();
	}

	public void setYear(String value) {
		data.put(YEAR, value);
	}

	public String getYear() {
		return data.containsKey(YEAR) ? data.get(YEAR) : getDefaultYear();
	}

	public void setOrgName(String value) {
		data.put(ORGNAME, value);
	}

	/**
	 * Without an explicit value the org name follows the customer, which itself falls back to the
	 * session's current organization.
	 */
	public String getOrgName() {
		return data.containsKey(ORGNAME) ? data.get(ORGNAME) : getCustomer();
	}

	public void setDocName(String value) {
		data.put(DOCNAME, value);
	}

	public String getDocName() {
		// docname has no default; if it is never set, it is absent from the generator parameters.
		return data.get(DOCNAME);
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public void setFieldNumberLength(int fieldNumberLength) {
		this.fieldNumberLength = fieldNumberLength;
	}

	/**
	 * Возвращает очередное значение
	 */
	public String getValue() {
		String code;
		initCounters();
		String value = getGeneratorValue();
		// Example: counter value 42 with length 7 and customer ORG gives the four-character year,
		// then 0000042, then :ORG.
		code = getNumber(getYear(), 0, 4) +
			   getNumber(value, 0, fieldNumberLength) +
			   getSeparator() + getCustomer(); 
		return code;
	}

	/**
	 * Извлекает счетчик из базы данных и присваивает новое значение
	 */
	private String getGeneratorValue() {
		// A stored non-numeric value counts as 0. If reading or writing fails, the error is
		// reported and an exception is thrown instead of returning a number.
		int defaultValue = 0;
		String value;
		try {
			value = generator.getValue();
			int intValue;
			try {
				intValue = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				intValue = 0;
			}
			defaultValue = intValue + 1;
			// The incremented value is written back before it is returned, so the next call reads
			// it as its starting point.
			generator.setValue(""+defaultValue);
		}
		catch (Exception e)
		{
			// The error is shown in a dialog and logged before the exception is thrown.
			MsgBox.showErrorMessage("Ошибка генерации ключа", e);
			Msg.logStackTrace(e);
			throw new IllegalStateException("Ошибка генерации ключа", e);
		}
		return ""+defaultValue;
	}

	/**
	 * Поверить допустимость данных
	 */
	private void checkData() {
		if (!data.containsKey(YEAR))	{
			// The order matters: customer is fixed before orgname, which copies it.
			setYear(getDefaultYear());
		}
		if (!data.containsKey(CUSTOMER))	{
			setCustomer(getDefaultCustomer());
		}
		if (!data.containsKey(ORGNAME))	{
			setOrgName(getCustomer());
		}
	}
	
	/**
	 * Установить параметры и имена для доступа к базе данных
	 */
	private void initCounters() {
		checkData();
		Map<String, String> params = new HashMap<String, String>(data);
		generator.setParameters(params);
		generator.setField("valuedata");
		generator.setDictionary("DemandCounters");
	}

	private String getDefaultYear() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// Calendar.YEAR gives the current year in the default time zone.
		return ""+ c.get(Calendar.YEAR);
	}

	private String getDefaultCustomer() {
		return Session.getSession().getCurrentOrg().getSystemName();
	}
	/**
	 * возвращает значение поля первые <code>len</code> символов начиная с <code>first</code>и не более,
	 * дополняя слева нулями до длины <code>len</code>
	 */
	private String getNumber(String s, int first, int len)
	{
		int i = s.length();
		if (first > 0)
		{
			if (i >= first)
			{
				s = s.substring(first);
				i = s.length();
			}
			else
			{
				s = "";
				i = 0;
			}
		}
		// Truncation keeps the first len characters, so "12345678" with len 7 becomes "1234567";
		// shorter input is left-padded with zeros.
		if (i > len)
		{
			s = s.substring(0, len);
		}
		for (; s.length() < len; )
		{
			s = '0' + s;
		}
		return s;
	}
}
