/*
 * Lets the user pick records from several dictionaries in turn and appends document table rows
 * built from every combination of the picks. init reads one DictConfigHolder per dict element,
 * mapping dictionary fields to table columns. invoke walks that list in order, and
 * getValueFromDict opens a selection dialog for each entry and merges its records into
 * listOfRowsToInsert. Only after every dialog is confirmed does insertIntoTable write the
 * collected rows after the table's last row. Cancelling any dialog skips the dialogs still to come
 * and inserts nothing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectMultiDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FillTableFromFewRelDictMulti extends AbstractEditProc {
	
	private String docTableName = "";
	private Map<String, Map<String, String>> dictFields;
	private boolean multipleSelection;
	private JTable table;
	private IEditActionAccess acc;
	public IDocTable it;
	/**
	 * Rows waiting for insertion, each mapping a document table column to a value; rebuilt by
	 * every confirmed dialog and replaced with a new list at the start of each invoke.
	 */
	private List<Map<String, String>> listOfRowsToInsert;
	/**
	 * Index where the next row goes; set from the table's row count after each dialog and advanced
	 * by insertIntoTable.
	 */
	private int rowCount;
	private boolean insStatus;
	/**
	 * Set when a dialog is not confirmed, so the loop in invoke stops before the next dictionary
	 * is shown; invoke clears it after the loop.
	 */
	private boolean isCanceled = false;
	
	public List<DictConfigHolder> dictConfigList = new ArrayList<DictConfigHolder>(1);

	public FillTableFromFewRelDictMulti() {
		super("Заполнение полей таблицы документа из нескольких справочников");
	}

	public void init(Element xnode) {
		super.init(xnode);
		dictFields = new HashMap<String, Map<String,String>>(1);
		docTableName = xnode.getAttribute("docTableName");
		
		NodeList dictNodeList = xnode.getElementsByTagName("dict");
		for (int j = 0; j < dictNodeList.getLength(); j++) {
			Element dict = (Element) dictNodeList.item(j);
			NodeList fillNodeList = dict.getElementsByTagName("fill");
			String dictName = dict.getAttribute("dictName");
			// An absent or non-boolean attribute parses as false, which gives single selection for
			// that dictionary.
			Boolean multipleSelection = dict.getAttribute("multipleSelection") == null ? false:Boolean.parseBoolean(dict.getAttribute("multipleSelection"));
			Map<String, String> fillFields = new HashMap<String, String>(1);
			for (int i = 0; i < fillNodeList.getLength(); i++) {
				Element fill = (Element) fillNodeList.item(i);
				String dField = fill.getAttribute("dictField");
				String dTableField = fill.getAttribute("docTableField");
				// Keyed by dictionary field, so a repeated dictField keeps only its last
				// docTableField.
				fillFields.put(dField, dTableField);
			}
			DictConfigHolder dictConfigHolder = new DictConfigHolder(fillFields, dictName, multipleSelection);
			// List order is the order in which the dialogs open and in which their columns are
			// combined.
			dictConfigList.add(dictConfigHolder);
		}
	}

	public void invoke(IEditActionAccess acc, DocContent docContent,
			String fieldName) {
		// it, acc and table must be set before getValueFromDict runs, because it parents its
		// dialog on table, reads the state holder from acc and counts rows in it.
		it = docContent.getTable(docTableName);
		this.acc = acc;
		IDocTableView tableView = this.acc.getTableView(docTableName);
		table = (JTable) tableView.getComponent();
		
		insStatus = true;
		
		listOfRowsToInsert = new ArrayList<Map<String,String>>(1);
		if (!dictConfigList.isEmpty()) {
			
			try {
				for (DictConfigHolder dictionary : dictConfigList) {
					// isCanceled is set by the previous getValueFromDict call, so a cancel in
					// dictionary 2 of 3 stops before dictionary 3 is shown.
					if (isCanceled) {
						insStatus = false;
						break;
					}
					getValueFromDict(dictionary);
				}
				isCanceled = false;
			} catch (Exception ex) {
				CommonUtils
						.logMessage(
								"Ошибка при доступе к справочнику",
								ex,
								true);
			}
			if (insStatus) {
				insertIntoTable();
			}
		} else 
			insStatus = false;
	}
	
	private void getValueFromDict(DictConfigHolder dict) throws Exception {

		String[] selectionString = new String[1];
		selectionString[0] = dict.getDictName();
		SelectPath searchParh = new SelectPath(selectionString);
		Selection[] selection = null;

		DictSelectMultiDlg dictDlg;
		// The dialog needs a Frame or Dialog owner; any owner that is not a Frame is cast to
		// Dialog.
		Window parent = UITools.getComponentOwner(table);
		if (parent instanceof Frame) {
			dictDlg = new DictSelectMultiDlg((Frame) parent, searchParh);
		} else {
			dictDlg = new DictSelectMultiDlg((Dialog) parent, searchParh);
		}

		try {
			Properties state = this.acc.getStateHolder();
			// State is restored and saved under the same key, so the dialog's settings carry over
			// between dictionaries and between runs.
			dictDlg.restoreState(state, "DictSelectDlg");
			dictDlg.setVisible(true);
			if (dict.isMultipleSelection()) {
				selection = dictDlg.getSelectionMulti();
			} else {
				// In single-selection mode the one selection is wrapped in an array, so both modes
				// share fillListOfRecordsForMultiSelection.
				selection = new Selection[] { dictDlg.getSelection() };
			}
			dictDlg.saveState(state, "DictSelectDlg");
		} finally {
			// closeData runs even if the dialog throws; by then the selection has already been
			// read.
			dictDlg.closeData();
		}
		
		// Read after each dialog, so insertion starts at the table's row count as it stood after
		// the last dialog.
		rowCount = it.getRowCount();
		// Only return status RET_OK counts as confirmation. Anything else cancels the whole run.
		if ((dictDlg.getReturnStatus() == OKCancelDlg.RET_OK)
				&& (selection != null)) {
			
			fillListOfRecordsForMultiSelection(selection, dict);
		} else {
			insStatus = false;
			isCanceled = true;
		}
	}
	
	private void insertIntoTable() {
		
		// Each map becomes one row at rowCount, one cell per column key; rowCount then moves to
		// the next row.
		for (Map<String, String> rows : listOfRowsToInsert) {
			for (String colName : rows.keySet()) {
			  it.addRowsTo(rowCount);
			  it.setValue(rows.get(colName), rowCount, colName);
				
			}
			rowCount++;
		}
		
	}

	/**
	 * The first confirmed dictionary seeds one row per selected record; each later dictionary
	 * multiplies the rows already gathered.
	 */
	private void fillListOfRecordsForMultiSelection(Selection[] selection, DictConfigHolder dict) {
		if (listOfRowsToInsert.isEmpty())
		{
			for (int i = 0; i < selection.length; i++) {

				TableRecord record = selection[i].getTargetRecord();
				fillAndInitListOfRecords(record, dict);

			}
		}
		else
			fillMultiSelectionListOfRecordsWichHaveRecords(selection, dict);
	}

	private void fillAndInitListOfRecords(TableRecord record, DictConfigHolder dict) {
		
		Map<String, String> rowToInsert = new HashMap<String, String>(1);
		
		for (Entry<String, String> entry : dict.getDictForDocFields().entrySet()) 
		{
			String doc = entry.getValue();
			TableCell tc = record.getCell(entry.getKey());
			// Each mapped dictionary field's cell in the record is stored as a string under its
			// document column.
			rowToInsert.put(doc, tc.getValueAsString());
		}
		
		listOfRowsToInsert.add(rowToInsert);
	}
	
	/**
	 * Builds the cross product of the rows gathered so far and the new selection. For example, 2
	 * existing rows and 3 selected records give 6 rows, each holding the old row's columns plus
	 * the new record's mapped columns. If a new mapping and an old row share a column, the old
	 * value wins because it is put second.
	 */
	private void fillMultiSelectionListOfRecordsWichHaveRecords(
			Selection[] selection, DictConfigHolder dict) {
		
		List<Map<String, String>> newListOfRows = new ArrayList<Map<String,String>>(1);
		
		for (Map<String, String> existedRows : listOfRowsToInsert) {
			
			for (int i = 0; i < selection.length; i++) {
				Map<String, String> selectedRows = new HashMap<String, String>(1);

				TableRecord record = selection[i].getTargetRecord();
				for (Entry<String, String> existedEntry : existedRows.entrySet()) {
					
					for (Entry<String, String> entry : dict.getDictForDocFields().entrySet()) {
						String doc = entry.getValue();
						TableCell tc = record.getCell(entry.getKey());
						selectedRows.put(doc, tc.getValueAsString());
						
						selectedRows.put(existedEntry.getKey(), existedEntry.getValue());

					}

				}
				newListOfRows.add(selectedRows);
			}
		}
		// The next dictionary multiplies these combined rows in turn.
		listOfRowsToInsert = newListOfRows;
	}
	
	/**
	 * Settings of one dict element: the dictionary name, whether its dialog returns several
	 * records, and the map from dictionary field to table column.
	 */
	class DictConfigHolder {
		public Map<String, String> dictForDocFields;
		public String dictName;
		public boolean multipleSelection;
		
		DictConfigHolder(Map<String, String> dictForDocFields, String dictName,boolean multipleSelection) {
			this.dictForDocFields = dictForDocFields;
			this.dictName = dictName;
			this.multipleSelection = multipleSelection;
		}
		public Map<String, String> getDictForDocFields() {
			return dictForDocFields;
		}
		public void setDictForDocFields(Map<String, String> dictForDocFields) {
			this.dictForDocFields = dictForDocFields;
		}
		public String getDictName() {
			return dictName;
		}
		public void setDictName(String dictName) {
			this.dictName = dictName;
		}
		public boolean isMultipleSelection() {
			return multipleSelection;
		}
		public void setMultipleSelection(boolean multipleSelection) {
			this.multipleSelection = multipleSelection;
		}
	}
}
