/*
 * Copies values from one row of a dictionary table into document fields. init reads the table
 * name, the exact-search flag and two pairs of parallel arrays from the XML properties: fields
 * pairs (doc field, dictionary column) and keyfields pairs (key text, dictionary column). fillDoc
 * turns each key pair into a search cell and extracts the matching rows. Only when exactly one row
 * matches does it write each listed column into its document field; zero or several matches leave
 * the document unchanged.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Заполняет поля документа значениями из справочника qref. Строка справочника ищется по ключевым
 * полям keyfields; значение text="systemname" заменяется системным именем текущей организации.
 * Поля заполняются, только если найдена ровно одна строка. Например
 * <proc cd="com.priretec.courier.stdproc.fill.FillOrgAttribRel" name="Автозаполнение">
 * 		<properties qref="SPK_LIST_ATTRIB_GROUPS" exactSearch="true">
 * 			<fields doc="ADDPRKORDCODE" dict="NAMEATTRIB"/>
 * 			<keyfields text="UPRORDST" dict="NAMEATTRIBGROUP"/>
 * 			<keyfields text="systemname" dict="LOCORGSYSTEMNAME"/>
 * </properties>
 * 	</proc>
 */
public class FillOrgAttribRel extends AbstractFillProc {

	private String dataName = "";
	private boolean exactSearch;
	private String [] dictFields;
	private String [] docFields;
	private String [] keyDictFields;
	private String [] keyDocFields;

	public FillOrgAttribRel() {
		super("Заполнение полей при создании документа");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		dataName = xnode.getAttribute("qref");
		// getAttribute returns an empty string for a missing attribute, so exact search is on only
		// for the exact, case-sensitive text true.
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		// getElementsByTagName finds fields elements at any depth under the properties node, in
		// document order, and index i of dictFields and docFields always comes from the same
		// element.
		NodeList xlist = xnode.getElementsByTagName("fields");
		int n = xlist.getLength();
		dictFields = new String[n];
		docFields = new String[n];
		for (int i = 0; i < n; ++i) {
			Element xfield = (Element)xlist.item(i);
			dictFields[i] = xfield.getAttribute("dict");
			docFields[i] = xfield.getAttribute("doc");
		}
		xlist = xnode.getElementsByTagName("keyfields");
		n = xlist.getLength();
		keyDictFields = new String[n];
		keyDocFields = new String[n];
		for (int i = 0; i < n; ++i) {
			Element xfield = (Element)xlist.item(i);
			keyDictFields[i] = xfield.getAttribute("dict");
			keyDocFields[i] = xfield.getAttribute("text");
		}
	}

	@Override
	public void fillDoc(DocContent dc, String fieldName)
			throws Exception {
		List<TableCell> cells = new ArrayList<>(1);
		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);
		ExtractionFactory ef = new ExtractionFactory();
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		TableColumn column;
		// An unknown table name fails here, before the try below, so this exception is thrown as
		// is rather than rewrapped.
		if (dictName == null)
			throw new ECheckFailed("Неизвестный справочник:" + dataName);
		for (int i = 0; i< keyDictFields.length ; i++) {
			TableCell cell;
			String s = "";
			column = dictName.getColumnByName(keyDictFields[i]);
			if(! keyDocFields[i].equals(""))
				s = keyDocFields[i];
			// The key text is matched case-insensitively: text="systemname" with
			// dict="LOCORGSYSTEMNAME" searches that column for the current organization's system
			// name, while text="UPRORDST" searches for that literal.
			if(! s.toUpperCase().equals("SYSTEMNAME"))
				cell = new TableCell(column, s);
			else
			{
				cell = new TableCell(column, Session.getSession().getCurrentOrg().getSystemName());
			}
			cells.add(cell);
		}
		try {
			Extraction ex = ef.extract(dictName, ec);
			try {
				ex.reload();
				// The cell value is cast to String, so a column holding another type fails the
				// cast and reaches the catch below.
				if (ex.getRowCount() == 1) {
					for (int j = 0; j < dictFields.length; ++j)
						dc.getField(docFields[j]).setValue((String)ex.getRowAt(0).getCell(dictFields[j]).getValue());
				}
			} finally {
				ex.close();
			}
		} catch (Exception e) {
			// Any failure in extraction, reload or copying, including a failed cast, is rethrown
			// as ECheckFailed with the same message and the original as cause, after close has
			// run.
			throw (ECheckFailed)new ECheckFailed(e.getMessage()).initCause(e);
		}
	}
}
