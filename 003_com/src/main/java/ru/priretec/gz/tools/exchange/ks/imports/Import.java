/*
 * Abstract base for the importers, holding the target connection and the shared import settings.
 * It also has static helpers that turn text into SQL dates and decimals, with date formats cached
 * by pattern.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.gz.tools.exchange.ks.database.Table;

abstract class Import {
	/**
	 * Created lazily and shared by every subclass and instance, so one format object serves each
	 * pattern.
	 */
	protected static Map<String, DateFormat> dateFormatMap;

	protected DBMS targetDB;
	protected String sync;
	protected List<Table> tables;
	protected String prefix;
	protected String dateField;
	protected String packageField;
	protected String messageField;
	
	protected Import(DBMS targetDB, String sync, List<Table> tables, String prefix, String dateField,
			String packageField, String messageField) {
		super();
		this.targetDB = targetDB;
		this.sync = sync;
		this.tables = tables;
		this.prefix = prefix;
		this.dateField = dateField;
		this.packageField = packageField;
		this.messageField = messageField;
	}

	/**
	 * Returns the cached format for the pattern, or creates one and stores it so later calls with
	 * the same pattern get the same instance.
	 */
	protected static DateFormat getDateFormat(String pattern) {
		if (dateFormatMap == null)
			dateFormatMap = new HashMap<String, DateFormat>();
		DateFormat dateFormat = dateFormatMap.get(pattern);
		if (dateFormat != null)
			return dateFormat;
		dateFormat = new SimpleDateFormat(pattern);
		dateFormatMap.put(pattern, dateFormat);
		return dateFormat;
	}
	
	/**
	 * Null or blank input gives null. Other text is parsed as day, month and four-digit year
	 * separated by dots; text that does not parse throws.
	 */
	protected static Date getSQLDate(String value) throws Exception {
		if (value == null || value.trim().length() == 0)
			return null;
		DateFormat dateFormat = getDateFormat("dd.MM.yyyy");
		return new Date(dateFormat.parse(value).getTime());
	}

	/**
	 * All spaces are removed first, so " 1 234.50 " becomes `1234.50`. Null or blank input gives
	 * null, and other non-numeric text throws `NumberFormatException`.
	 */
	protected static BigDecimal getBigDecimalValue(String value) throws Exception {
		value = value == null ? null : value.trim().replaceAll(" ", "");
		return (value == null || value.trim().length() == 0) ? null : new BigDecimal(value);
	}
}
