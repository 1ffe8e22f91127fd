/*
 * Computes a virtual document field that spells a numeric amount out in words. Settings come from
 * a parameter list or an XML element, and both paths set a source field, a locale and a currency
 * description; they may also set a dictionary name with pairs of document and dictionary key
 * fields. When a dictionary is named, createFormatString turns each {column} in the description
 * into a MessageFormat index. At evaluation, getInstance fills those indexes from the dictionary
 * row whose keys match the document's values. getFieldValue then formats the amount with its
 * fraction through Sum2Str and title-cases the first character.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.doc.vfield.KeyFields;
import com.priretec.courier.doc.vfield.Source;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.util.Msg;
import com.priretec.util.sum2str.Sum2Str;
import com.priretec.util.xml.XMLTools;

import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Sum2String extends AbstractVFieldProc {

	private String src = "";
	String tmp = "";

	public Sum2String() {
		super("Сумма прописью по сумме цифрами");
	}

	/**
	 * Only the language is kept when reading the property back, so a country part of the default
	 * locale is dropped on a round trip through getParameters.
	 */
	private Locale locale = Locale.getDefault();
	public String getLocale() {
		return locale != null ? locale.getLanguage() : "";
	}
	/**
	 * A null argument leaves the current locale; an empty string selects the JVM default through
	 * createLocale.
	 */
	public void setLocale(String locale) {
		if (locale != null) {
			this.locale = createLocale(locale);
		}
	}

	private String valuteDesc = "";
	/**
	 * Rebuilt only by createFormatString and used only when dataName is non-empty.
	 */
	private MessageFormat valuteDescFormat = new MessageFormat("");
	private String dataName = "";
	/**
	 * Parallel arrays: index i pairs dictionary column keyDictFields[i] with document field
	 * keyDocFields[i].
	 */
	private String[] keyDictFields = new String[0];
	private String[] keyDocFields = new String[0];

	/**
	 * Column names in the order of their MessageFormat indexes, so entry 0 fills {0}.
	 */
	private ArrayList descFields = new ArrayList();

	public String getValuteDesc() {
		return valuteDesc;
	}

	public void setValuteDesc(String valuteDesc) {
		if (valuteDesc != null) {
			this.valuteDesc = valuteDesc.trim();
		} else {
			this.valuteDesc = null;
		}
	}

	public String getSrcField() {
		return src;
	}

	public void setSrcField(String source) {
		if (source != null) {
			src = source;
		}
	}

	public ValuteInfo getValute() {
		return new ValuteInfo(dataName, keyDictFields, keyDocFields, valuteDesc);
	}

	/**
	 * Key fields are taken only when a reference name and a non-empty key list are present;
	 * otherwise dataName becomes empty and getInstance uses the description verbatim.
	 */
	public void setValute(ValuteInfo info) {
		if (info == null) return;
		valuteDesc = info.getValuteString();
		dataName = info.getRefName();
		ArrayList v = info.getKeyFields();
		if (dataName != null
				&& v != null
				&& !v.isEmpty()) {
			keyDictFields = new String[v.size()];
			keyDocFields = new String[v.size()];
			int i = 0;
			Source src;
			Iterator e = v.iterator();
			while (e.hasNext()) {
				// Each entry is read as a Source: getText gives the dictionary column and getField
				// the document field.
				src = (Source) e.next();
				keyDictFields[i] = src.getText();
				keyDocFields[i] = src.getField();
				i++;
			}
			// Must follow the assignments above, since it reads both valuteDesc and dataName.
			createFormatString();
		} else {
			dataName = "";
		}
	}

	public String getValuteQRef() {
		return dataName;
	}

	public Iterator getDescFields() {
		if (descFields != null) {
			return descFields.iterator();
		}
		ArrayList v = new ArrayList();
		return v.iterator();
	}

	/**
	 * Pairs only up to the shorter array; a repeated document field keeps its last dictionary
	 * column.
	 */
	public HashMap getKeys() {
		HashMap table = new HashMap();
		if (keyDictFields != null
				&& keyDocFields != null) {
			int n = keyDictFields.length > keyDocFields.length ? keyDocFields.length: keyDictFields.length;
			for (int i = 0; i < n; i++) {
				table.put(keyDocFields[i], keyDictFields[i]);
			}
		}
		return table;
	}

	public void init(ArrayList parameters) {
		super.init(parameters);
		Object obj = Parameter.getParameterFor(parameters, "source");
		setSrcField(obj != null ? obj.toString() : "");
		obj = Parameter.getParameterFor(parameters, "locale");
		// A missing locale passes null, which keeps the current locale rather than resetting it.
		setLocale(obj != null ? obj.toString() : null);
		setValute(createValuteInfo(Parameter.getParameters(parameters, "valute")));
	}

	/**
	 * Returns null when no "valute" parameter exists, which setValute ignores; only the first such
	 * parameter is read, and missing doc or dict values become empty strings.
	 */
	private ValuteInfo createValuteInfo(ArrayList prms) {
		ValuteInfo valuteInfo = null;
		if (prms.size() > 0) {
			Parameter p = (Parameter) prms.get(0);
			valuteInfo = new ValuteInfo();
			Object obj = p.getValue();
			valuteInfo.setValuteString(obj != null ? obj.toString() : "");
			obj = p.getParameter("qref");
			valuteInfo.setRefName(obj != null ? obj.toString() : "");
			ArrayList keys = new ArrayList();
			ArrayList al = p.getParameters("keyfields");
			for (int i = 0; i < al.size(); i++) {
				Parameter parameter = (Parameter) al.get(i);
				Object docObj = parameter.getParameter("doc");
				Object dictObj = parameter.getParameter("dict");
				KeyFields keyFields = new KeyFields(docObj != null ? docObj.toString() : "", dictObj != null ? dictObj.toString() : "");
				keys.add(keyFields);
			}
			valuteInfo.setKeyFields(keys);
		}
		return valuteInfo;
	}

	private Locale createLocale(String localeName) {
		return localeName != null
				&& localeName.length() > 0 ? new Locale(localeName, "")
				: Locale.getDefault();
	}

	/**
	 * Mirrors init(ArrayList), so the same names nest as there; getValute never returns null, so a
	 * "valute" parameter is always added.
	 */
	public ArrayList getParameters() {
		parameters = new ArrayList();
		parameters.add(new Parameter("source", getSrcField()));
		parameters.add(new Parameter("locale", getLocale()));
		ValuteInfo valuteInfo = getValute();
		if (valuteInfo != null) {
			Parameter p = new Parameter("valute", valuteInfo.getValuteString());
			p.addParameter(new Parameter("qref", valuteInfo.getRefName()));
			ArrayList keyFields = valuteInfo.getKeyFields();
			for (int i = 0; i < keyFields.size(); i++) {
				KeyFields keyF = (KeyFields) keyFields.get(i);
				Parameter param = new Parameter("keyfields", null);
				param.addParameter(new Parameter("doc", keyF.getField()));
				param.addParameter(new Parameter("dict", keyF.getText()));
				p.addParameter(param);
			}
			parameters.add(p);
		}
		return parameters;
	}

	public void init(Element xnode) {
		super.init(xnode);
		// DOM getAttribute yields an empty string for a missing attribute, so src is never null
		// here.
		src = xnode.getAttribute("source");
		String localePars = xnode.getAttribute("locale");
		locale = localePars.length() != 0 ? new Locale(localePars, "")
				: Locale.getDefault();
		NodeList nl = xnode.getElementsByTagName("valute");
		Element xVal = (Element) nl.item(0);
		valuteDesc = XMLTools.getNodeText(xVal).trim();
		dataName = xVal.getAttribute("qref");
		// Without a qref attribute the key arrays and format keep their earlier values.
		if (dataName.length() != 0) {
			nl = xVal.getElementsByTagName("keyfields");
			int n = nl.getLength();
			keyDictFields = new String[n];
			keyDocFields = new String[n];
			for (int i = 0; i < n; i++) {
				Element kf = (Element) nl.item(i);
				keyDocFields[i] = kf.getAttribute("doc");
				keyDictFields[i] = kf.getAttribute("dict");
			}
			createFormatString();
		}
	}

	/**
	 * Replaces each {dictionary field} in the valute description with a
	 * positional MessageFormat index and remembers the field names.
	 */
	public void createFormatString() {
		// Example: "Currency: {NAME}" becomes the pattern "Currency: {0}" with descFields holding
		// NAME.
		if (dataName.length() != 0) {
			descFields = new ArrayList();
			StringBuffer sb = new StringBuffer();
			int i = 0;
			int b;
			int f = 0;
			valuteDesc = valuteDesc.trim();
			while((b = valuteDesc.indexOf('{', f)) >= 0) {
				sb.append(valuteDesc.substring(f, b + 1));
				f = b + 1;
				b = valuteDesc.indexOf('}', f);
				// An unclosed '{' or an empty "{}" ends parsing and copies the rest unchanged.
				if (b <= f) {
					sb.append(valuteDesc.substring(f));
					break;
				}
				descFields.add(valuteDesc.substring(f, b));
				sb.append(i++);
				sb.append('}');
				f = b + 1;
			}
			valuteDescFormat = new MessageFormat(sb.toString());
		}
	}

	/**
	 * Returns null when the named dictionary is absent or no row matches; getFieldValue then shows
	 * the raw amount.
	 */
	private Sum2Str getInstance(DocContent data) throws Exception {
		if (dataName.length() == 0) {
			return Sum2Str.getInstance(valuteDesc, locale);
		}
		Dictionary qref = QuickReferens.getDictionary(dataName);
		if (qref == null) return null;
		DictionaryTable table = new DictionaryTable(qref);
		String[] fieldval = new String[keyDocFields.length];
		for (int i = 0; i < fieldval.length; i++) {
			// Key values are collected in the same order as keyDictFields, so the select matches
			// column i against value i.
			fieldval[i] = data.getField(keyDocFields[i]).getValue();
		}
		ResultSet rset = table.select(keyDictFields, fieldval, false);
		try {
			// Only the first matching row is used; its columns are fetched by the names in
			// descFields.
			if (rset.next()) {
				int n = descFields.size();
				Object[] val = new Object[n];
				for (int i = 0; i < n; i++) {
					String s = (String) descFields.get(i);
					val[i] = rset.getObject(s);
				}
				return Sum2Str.getInstance(valuteDescFormat.format(val), locale);
			}
			return null;
		} finally {
			// Runs on both the return and exception paths, so the statement behind the result set
			// is closed either way.
			rset.getStatement().close();
		}
	}

	/**
	 * An empty amount is returned as is; any exception is logged, and its text becomes the field
	 * value.
	 */
	public String getFieldValue(Doc doc, DocContent dc) {

		try {
			String src = dc.getField(this.src).getValue();
			if (src.length() == 0) return src;
			Sum2Str str = getInstance(dc);
			if (str == null) return src;
			return uppercaseFirstLetter(str.formatWithFraction(src));
		} catch (Exception e) {
			Msg.logStackTrace(e);
			return e.toString();
		}
	}
	/**
	 * An empty string is returned unchanged.
	 */
	private String uppercaseFirstLetter(String source) {
		char[] array = source.toCharArray();
		if (array.length > 0) {
			array[0] = Character.toTitleCase(array[0]);
		}
		return new String(array);
	}

}
