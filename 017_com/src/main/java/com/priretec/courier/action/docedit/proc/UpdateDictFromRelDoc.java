package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.SQLDataMutator;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура сохранения данных из полей документа в справочник: найденная по ключевым полям запись
 * обновляется, иначе добавляется новая.
 */
public class UpdateDictFromRelDoc extends AbstractEditProc {
	// Признак точного поиска, если true, то поиск точный
	private boolean exactSearch = false;
	// Назвнаие справочника
	private String dataName;
	// Массив ключевых полей из справочника
	private String [] keyDictFields;
	// Массив ключевых полей из смежного документа
	private String [] keyDocFields;
	// Мапа соответсвий полей между документом и справочником, которые нужно сохранить в справочник
	private HashMap fields;
	// Текстовые значения, если не указаны поля для файла соответсвий, то данные поля заносятся с учетом этих значений.
	private HashMap textfields;

	/**
	 * Simple contructor.
	 */
	public UpdateDictFromRelDoc() {
		super("Изменение или дополнение справочника данными из полей документа");
		exactSearch = false;
	}

	/**
	 * {@inheritDoc}
	 */
	public void init(Element xnode) {
		super.init(xnode);

		// Признак точного поиска
		String s = xnode.getAttribute("usecase");
		// Only the exact value "true" turns on exact search. Any other value, or a missing
		// attribute, leaves the search inexact.
		exactSearch = s.equals("true");
		// Имя справочника
		dataName = xnode.getAttribute("qref");

		// Ссылка -  набор ключей в справочнике с соответсвующими ключами из смежного документа
		NodeList nodelist = xnode.getElementsByTagName("keyfields");
		// The two arrays share indexes, so keyDocFields[j] is the document field matched against
		// dictionary column keyDictFields[j].
		int i = nodelist.getLength();
		keyDictFields = new String[i];
		keyDocFields = new String[i];

		for (int j = 0; j < i; j++) {
			Element keyElement = (Element) nodelist.item(j);
			keyDocFields[j] = keyElement.getAttribute("doc");
			keyDictFields[j] = keyElement.getAttribute("dict");
		}

		// Набор полей из документа и соответсвующие им поля в справочнике
		NodeList xlist = xnode.getElementsByTagName("fields");
		int n = xlist.getLength();

		fields = new HashMap();
		textfields = new HashMap();


		// Keys are upper-cased dictionary column names, and invoke upper-cases column names before
		// lookup, so matching ignores case. An element without "doc" maps to "" in fields and to
		// its "text" in textfields. Otherwise it is the reverse. A repeated "dict" name keeps the
		// last element.
		for (int j = 0; j < n; j++) {
			Element xfield = (Element) xlist.item(j);
			String doc = xfield.getAttribute("doc");

			if (doc.equals("") || doc == null) {
				fields.put(xfield.getAttribute("dict").toUpperCase(), "");
				textfields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("text"));
			} else {
				fields.put(xfield.getAttribute("dict").toUpperCase(), xfield.getAttribute("doc"));
				textfields.put(xfield.getAttribute("dict").toUpperCase(), "");
			}

		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		DictRegistry dr = DictRegistry.getInstance();
		Table dictName = dr.getTableByName(dataName);
		if (dictName == null) {
			JOptionPane.showMessageDialog(acc.getParentComponent(),
					"Неизвестный справочник" + dataName,
					"Ошибка", JOptionPane.ERROR_MESSAGE);
			return;
		}
		List cells = null;

		// Набор ключевых полей в документе и соответсвующие им поля в справочнике
		cells = new ArrayList();
		// A key is left out of the search condition when its column is unknown to the dictionary
		// or its document value is empty.
		for (int i = 0; i < keyDictFields.length; i++) {
			TableColumn column = dictName.getColumnByName(keyDictFields[i]);
			if (column != null) {

				String clnd = dc.getField(keyDocFields[i]).getValue();
				if (!clnd.equals("")) {
						TableCell i_client = new TableCell(column, clnd);
					cells.add(i_client);
				}
			}
		}
		if (cells.isEmpty())
			return;
		// Ищем запись в справочнике
		ExtractionFactory ef = new ExtractionFactory();
		ExtractCondition ec = new ExtractCondition(cells, exactSearch);
		Extraction ex = null;
		SQLDataMutator dm = null;

		try {
			try {
				ex = null;
				ex = ef.extract(dictName, ec);
				ex.reload();
				ColumnList columns = dictName.getEditableColumns();
				// The editable column list is passed as both column arguments and also shapes the
				// new record.
				dm = new SQLDataMutator(dictName, dictName.openConnection(), columns, columns);
				TableRecord record = new TableRecord(columns);

				for (Iterator e= columns.iterator(); e.hasNext();) {
					TableColumn tc = (TableColumn) e.next();
					// Columns with no entry in fields get no cell in the record.
					String name = (String) fields.get(tc.getColumnName().toUpperCase());
					if (name == null) {
						continue;
					}

					// When the mapped document value is empty, the configured text is stored
					// instead. For a field mapped to a document field, that text is "".
					if (dc.getField(name).getValue().equals("")) {
						name = (String) textfields.get(tc.getColumnName().toUpperCase());
						if (name == null) {
							continue;
						}
						TableCell cellst = new TableCell(tc, name);
						record.addCell(cellst);
						continue;
					}

					TableCell cellst = new TableCell(tc, dc.getField(name).getValue());
					record.addCell(cellst);

				}
			// обновление существующей записи справочника, иначе добавление новой
			if (ex.getRowCount() > 0) {
				dm.updateRecord(record, ec);
			} else {
				dm.addRow(record);
			}

			} finally {
				if (dm != null) dm.close();
				if (ex != null) ex.close();
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(acc.getParentComponent(),
					"Ошибка записи в справочник " + dataName + ": " + e.getMessage(),
					"Ошибка", JOptionPane.ERROR_MESSAGE);
		}
	}
}
