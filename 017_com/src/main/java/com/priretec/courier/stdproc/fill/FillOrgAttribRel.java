/*
 * Fills document fields from one dictionary row when a document is created. init reads the table
 * name, the search mode and two sets of field pairs from the XML node. fillDoc builds key cells
 * from them, runs an extraction and copies mapped cells into the document only when exactly one
 * row matches. init must run first, since fillDoc uses the arrays it sets.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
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
 * Заполнение полей при создании документа
 *
 */
public class FillOrgAttribRel extends AbstractFillProc {

	private String dataName = "";
	
	private boolean exactSearch;
	
	/**
	 * Parallel with keyDocFields, as dictFields is with docFields: index i pairs a table column
	 * with its key value or its document field.
	 */
	private String[] keyDictFields;
	
	private String[] keyDocFields;
	
	private String[] dictFields;

	private String[] docFields;
	
	public FillOrgAttribRel() {
		super("Заполнение полей при создании документа");
	}

	public void init(Element xnode) {
		super.init(xnode);
		dataName = xnode.getAttribute("qref");
		// A missing attribute reads as an empty string, so only the exact text true turns on exact
		// search.
		exactSearch = xnode.getAttribute("exactSearch").equals("true");
		NodeList xlist = xnode.getElementsByTagName("fields");
		int n = xlist.getLength();
		dictFields = new String[n];
		docFields = new String[n];
		for(int i = 0; i < n; i++) {
			Element xfield = (Element) xlist.item(i);
			dictFields[i] = xfield.getAttribute("dict");
			docFields[i] = xfield.getAttribute("doc");
		}
		xlist = xnode.getElementsByTagName("keyfields");
		n = xlist.getLength();
		keyDictFields = new String[n];
		keyDocFields = new String[n];
		// Key values are literal text from the text attribute, not names of document fields.
		for(int i = 0; i < n; i++) {
			Element xfield = (Element) xlist.item(i);
			keyDictFields[i] = xfield.getAttribute("dict");
			keyDocFields[i] = xfield.getAttribute("text");
		}
	}

	public void fillDoc(DocContent dc, String fieldName) throws Exception {

		LocalOrg.getCurrentOrg().getSystemName();
		
		List cells = new ArrayList();
		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);
		ExtractionFactory ef = new ExtractionFactory();
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		Extraction ex = null;

		// Thrown before the try block, so this error reaches the caller without being rewrapped.
		if(dictName == null) {
			throw new ECheckFailed(
				"Неизвестный справочник:" + dataName
			);
		}
		
		for( int i =0; i < keyDictFields.length; i++){
			String docField = "";
			TableColumn column = dictName.getColumnByName(keyDictFields[i]);
			if (!keyDocFields[i].equals("")) docField = keyDocFields[i];
			TableCell cell;
			// SYSTEMNAME in any letter case, e.g. "systemName", is replaced by the current
			// organization's system name.
			if (!docField.toUpperCase().equals("SYSTEMNAME")) {
				cell = new TableCell(column,
						docField);
			} else {
				cell = new TableCell(column,
					LocalOrg.getCurrentOrg().getSystemName());
			}
			cells.add(cell);
		}
		try {
			try {
				ex = ef.extract(dictName, ec);
				ex.reload();
				// Zero or several matching rows leave the document unchanged and raise no error.
				if(ex.getRowCount() == 1) {
					for(int j = 0; j < dictFields.length; j++) {
						// Fields set before a missing one keep their new values.
						if(!dc.getFields().have(docFields[j])) {
							throw new ECheckFailed(
								"В документе отсутствует поле: " + docFields[j]
							);
						}
						dc.getField(docFields[j]).setValue(
							(String) ex.getRowAt(0).getCell(dictFields[j]).getValue()
						);
					}
				}
			} finally {
				if (ex != null) {
					ex.close();
				}
			}
		} catch(Exception e) {
			// Any failure, including the ECheckFailed thrown above, is rewrapped with the same
			// message and the original exception as cause.
			throw (ECheckFailed) new ECheckFailed(e.getMessage()).initCause(e);
		}
	}

	
	private void checkDictField(Table _dictName, String _fields) throws ECheckFailed {
		if(!_dictName.getColumns().contains(_dictName.getColumnByName(_fields))) {
			throw new ECheckFailed(
				"В справочнике (" +
				_dictName.getTableName() +
				") отсутствует поле: " +
				_fields
			);
		}
	}
}
