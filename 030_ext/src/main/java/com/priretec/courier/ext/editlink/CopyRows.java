/*
 * Copies the selected rows of a slave table from the selected master row to another master row
 * chosen by the user. The master and slave table names and the dialog title come from attributes,
 * and the node text is parsed as a script whose value labels each master row in a combo box.
 * invoke lists every master row that is not selected, asks for the target, appends copies of the
 * selected slave rows under that target, marks the document modified and re-selects the source
 * master row.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.ext.tools.script.Script;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Element;

/**
 * Копирование выделенных строк подчиненной таблицы из текущей строки-мастера
 * в выбранную пользователем строку-мастер
 */
public class CopyRows extends AbstractEditProc {

	private static final String ATTR_MASTER_TABLE = "master";
	private static final String ATTR_SLAVE_TABLE = "slave";
	private static final String ATTR_TITLE = "title";

	private String masterTableName;
	private String slaveTableName;
	private Script script = new Script();
	private String title;

	public CopyRows() {
		super("Копирование строк");
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);

		masterTableName = xnode.getAttribute(ATTR_MASTER_TABLE);
		slaveTableName = xnode.getAttribute(ATTR_SLAVE_TABLE);
		title = xnode.getAttribute(ATTR_TITLE);

		// A parse failure is logged and shown, but init still completes with the table names set.
		String scriptText = XMLTools.getNodeText(xnode);
		try {
			script.parse(scriptText);
		} catch (Exception e) {
			logException(e);
		}
	}

	private void logException(Exception e) {
		Msg.logStackTrace(e);
		MsgBox.showErrorMessage("Ошибка чтения сценария", e);
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		script.setDocContent(dc);

		IDocTable masterTable = dc.getTable(masterTableName);
		IDocTable slaveTable = dc.getTable(slaveTableName);

		Map<String, int[]> mapTableRows = createMapTableRows(acc);
		int[] masterRows = mapTableRows.get(masterTable.getName());
		int[] slaveRows = mapTableRows.get(slaveTable.getName());

		List<Data> listData = loadMasterData(masterTable, masterRows);
		// An empty list means there is no other master row to offer, or the labels could not be
		// built, so no dialog is shown.
		if (listData.isEmpty()) {
			return;
		}

		// A cancelled dialog returns -1, which checkRegion rejects, so nothing is copied.
		int targetMasterRowIndex = selectMasterRow(acc, listData);
		if (checkRegion(targetMasterRowIndex, masterTable)) {
			// The first selected master row is the source.
			copyRows(masterTable, masterRows[0], targetMasterRowIndex,
					slaveTable, slaveRows);
			acc.setModified(true);
			changeSelect(acc, targetMasterRowIndex, masterRows[0]);
		}
	}

	private void changeSelect(IEditActionAccess acc, int targetMasterRowIndex,
			int sourceMasterRowIndex) {
		JTable jTableMaster = acc.getTableView(masterTableName).getTable();
		ListSelectionModel selectionModel = jTableMaster.getSelectionModel();
		// Moving to the target and then back makes the selection really change, so listeners are
		// notified about the source row even though it was already selected.
		selectionModel.setSelectionInterval(targetMasterRowIndex,
				targetMasterRowIndex);
		// Переходим назад - чтобы сделать событие
		selectionModel.setSelectionInterval(sourceMasterRowIndex,
				sourceMasterRowIndex);
	}

	private boolean checkRegion(int rowIndex, IDocTable table) {
		return rowIndex >= 0 && rowIndex < table.getRowCount();
	}

	private Map<String, int[]> createMapTableRows(IEditActionAccess acc) {
		ToolsScript tools = new ToolsScript();
		tools.setActionAccess(acc);
		return tools.createMapTableRows();
	}

	private void copyRows(IDocTable masterTable, int sourceMasterRowIndex,
			int targetMasterRowIndex, IDocTable slaveTable, int[] slaveRows) {

		// Each filtered view holds only the slave rows belonging to that master row.
		IDocTable sourceSlaveTable = slaveTable.createFilterTable(masterTable,
				sourceMasterRowIndex);
		IDocTable targetSlaveTable = slaveTable.createFilterTable(masterTable,
				targetMasterRowIndex);

		// The slave rows are converted to indexes within the source filter before any row is
		// added, so every lookup sees the table as it was before the copying.
		int[] slaveSourceRows = new int[slaveRows.length];
		for (int i = 0; i < slaveRows.length; i++) {
			int rowIndex = slaveRows[i];
			slaveSourceRows[i] = sourceSlaveTable.getFilterRowIndex(rowIndex);
		}

		for (int i = 0; i < slaveRows.length; i++) {
			int sourcRowIndex = slaveSourceRows[i];
			ITableRow sourceRow = sourceSlaveTable.getRow(sourcRowIndex);

			// The row count before addRow is the index of the new row; a target holding 2 rows
			// receives the copy at index 2.
			int targetRowIndex = targetSlaveTable.getRowCount();
			targetSlaveTable.addRow();
			targetSlaveTable.copyRowValues(targetRowIndex, sourceRow);
		}
	}

	private List<Data> loadMasterData(IDocTable table, int[] ignoreIndex) {
		List<Data> result = new ArrayList<Data>();

		try {
			Iterator<ITableRow> it = table.getRows();
			while (it.hasNext()) {
				ITableRow tableRow = it.next();
				int rowIndex = tableRow.getRowIndex();
				// Selected master rows are excluded; binarySearch relies on ignoreIndex being
				// sorted in ascending order.
				if (Arrays.binarySearch(ignoreIndex, rowIndex) >= 0)
					continue;

				// The script is evaluated on each row in turn, and a null value gives an empty
				// label.
				script.getContent().setRow(rowIndex);
				Object value = script.getValue();
				String text = value != null ? value.toString() : "";

				Data data = new Data(text, rowIndex);
				result.add(data);
			}
		} catch (Exception e) {
			// Any error drops the entries already collected, so invoke ends without a dialog.
			result.clear();
			logException(e);
		}

		return result;
	}

	/**
	 * Combo box entry: toString supplies the displayed label, and rowIndex is the master row it
	 * stands for.
	 */
	private class Data {
		private String text;
		private int rowIndex;

		Data(String text, int rowIndex) {
			this.text = text;
			this.rowIndex = rowIndex;
		}

		@Override
		public String toString() {
			return this.text;
		}

		public int getRowIndex() {
			return rowIndex;
		}
	}

	/**
	 * Запросить у пользователя
	 */
	private int selectMasterRow(IActionAccess acc, List<Data> listData) {
		JComboBox comboBox = new JComboBox(listData.toArray());
		int option = JOptionPane.showConfirmDialog(acc.getParentComponent(),
				comboBox, getTitle(), JOptionPane.OK_CANCEL_OPTION);
		if (option == JOptionPane.OK_OPTION) {
			Data selectedItem = (Data) comboBox.getSelectedItem();
			return selectedItem.getRowIndex();
		}
		// Cancel or closing the dialog both give -1.
		return -1;
	}

	private String getTitle() {
		// An empty or missing title attribute falls back to the message resource.
		return title != null && title.length() > 0 ? title : MessagesExtUtil
				.getString("editlink.CopyRows.title");
	}

}
