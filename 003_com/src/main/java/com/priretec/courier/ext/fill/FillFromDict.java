/*
 * Fill procedure that copies columns of one dictionary row into document fields. init reads the
 * dictionary name from the qref attribute and two maps from child "keyfield" and "field" elements,
 * each from the doc attribute to the upper-cased dict attribute. fillDoc selects rows whose key
 * columns equal the document's key-field values, takes the first row, and writes the mapped
 * columns into document fields. The select and the read run while the dictionary's connection is
 * locked. A missing dictionary or a missing row raises an exception before any field is written.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.DBMS;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillFromDict extends AbstractFillProc {
	private String dataName = "";
	/**
	 * keyfield maps document fields to dictionary columns used in the lookup; field maps document
	 * fields to the columns copied back.
	 */
	private Map<String, String> keyfield;
	private Map<String, String> field;
	protected String messageText = "поля";

	public FillFromDict() {
		this("Заполнение полей из справочника");
	}
	
	public FillFromDict(String name) {
		super(name);
	}

	public void init(Element xnode) {
		dataName = xnode.getAttribute("qref");
		field = initMapFields(xnode,"field");
		keyfield = initMapFields(xnode,"keyfield");
	}

	private Map<String,String> initMapFields(Element xnode,String name) {
		NodeList xlist = xnode.getElementsByTagName(name);
		Map<String,String> map = new HashMap<String,String>();
		int n = xlist.getLength();
		for (int i = 0; i < n; i++) {
			Element xfield = (Element) xlist.item(i);
			// A repeated doc attribute keeps the last element's dict value. The upper-casing
			// matches the upper-cased column labels from loadValues.
			map.put(xfield.getAttribute("doc"), xfield.getAttribute("dict").toUpperCase());
		}
		return map;
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {
		Dictionary dict = QuickReferens.getDictionary(dataName);
		if (dict == null)
			throw new Exception("Неизвестный справочник:" + dataName);
		DictionaryTable table = new DictionaryTable(dict);
		DBMS db = dict.getDataSource().getDBMS(); 
		try {
			db.lockConnection();
			Map<String,String> mapFields = getKeyValues(dc);
			ResultSet rs = getResultSet(table, mapFields);
			try {
				// Only the first row is used and any further rows are ignored; fail always throws,
				// so saveValues is skipped when no row exists.
				if (!rs.next())
					fail(dict, dc, keyfield);
				saveValues(dc, loadValues(rs));
			} finally {
				// The inner finally closes the statement before the outer one releases the
				// connection, even if reading or writing throws.
				rs.getStatement().close();
			}
		} finally {
			db.releaseConnection();
		}
	}
	
	private void saveValues(DocContent dc, Map<String,Object> mapValues) {
		for (Map.Entry<String, String> entry : field.entrySet()) {
			String docField = entry.getKey();
			String dictField = entry.getValue();
			// Upper-cased again because setField can supply mixed-case names; a missing column or
			// a SQL NULL both write an empty string.
			Object value = mapValues.get(dictField.toUpperCase());
			dc.getField(docField).setValue(value != null ? value.toString() : "");
		}
	}

	private Map<String,Object> loadValues(ResultSet rs) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		int ncols = metaData.getColumnCount();
		Map<String,Object> mapValues = new HashMap<String,Object>();
		for (int i = 0; i < ncols; i++) {
			// JDBC columns are 1-based, hence i + 1; label "Name" is stored as "NAME", and of two
			// labels that differ only in case the later wins.
			mapValues.put(metaData.getColumnLabel(i + 1).toUpperCase(), rs.getObject(i + 1));
		}
		return mapValues;
	}
	
	private ResultSet getResultSet(DictionaryTable table, Map<String,String> mapFields) throws SQLException {
		// keySet and values of the same unmodified HashMap iterate in the same order, so
		// fieldname[i] and fieldval[i] form one column-value pair.
		String[] fieldname = new String[mapFields.size()];
		String[] fieldval = new String[mapFields.size()];
		mapFields.keySet().toArray(fieldname);
		mapFields.values().toArray(fieldval);
		return table.select(fieldname, fieldval, false);
	}
	
	private void fail(Dictionary dict, DocContent dc, Map<String,String> fields) throws Exception {
		throw new Exception("В справочнике " + dict + " не найдена запись для " + messageText + " " + getMessage(dc, fields));
	}

	private String getMessage(DocContent dc, Map<String,String> fields) {
		StringBuffer buf = new StringBuffer();
		Iterator<String> it = fields.keySet().iterator();
		while (it.hasNext()) {
			String field = it.next();
			// Each key field is listed with its document value, one per line, with no newline
			// after the last.
			buf.append('\'').append(field).append("\" ").append(getFieldValue(dc, field));
			if (it.hasNext())
				buf.append('\n');
		}
		return buf.toString();
	}
	
	private Map<String,String> getKeyValues(DocContent dc) {
		Map<String,String> map = new HashMap<String,String>();
		for (Map.Entry<String, String> entry : keyfield.entrySet()) {
			String doc = entry.getKey();
			String dict = entry.getValue();
			// The result is keyed by dictionary column, e.g. keyfield {"code" -> "CODE"} with
			// document value "12" gives {"CODE" -> "12"}.
			map.put(dict, getFieldValue(dc, doc));
		}
		return map;
	}
	
	private String getFieldValue(DocContent dc, String field) {
		return dc.getField(field).getValue();
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public Map<String, String> getField() {
		return field;
	}

	public void setField(Map<String, String> field) {
		this.field = field;
	}

	public Map<String, String> getKeyfield() {
		return keyfield;
	}

	public void setKeyfield(Map<String, String> keyfield) {
		this.keyfield = keyfield;
	}

}
