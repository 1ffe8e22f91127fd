/*
 * Read-only table model for the consolidation list. setDocIdList loads each document by ID, copies
 * six content fields into a row and keeps the document's database ID in a seventh slot that is not
 * displayed, because only six columns are declared. getDocId reads that slot back for a selected
 * row.
 */
package com.priretec.courier.ext.model.consolidation;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.grouping.DocIdListIterator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ConsolidationTableModel extends DefaultTableModel {
	private static final long
	serialVersionUID = 6052892335226670099L;

	ArrayList<Object[]> data = new ArrayList<Object[]>();
	
	public ConsolidationTableModel() {
		setColumnIdentifiers(
			new String[] {
				"Номер документа",
				"Создан",
				"Код заказчика",
				"Название заказчика",
				"Срок окончания консолидации",
				"Предмет закупки"
			}
		);
	}

	/**
	 * Rows are added after any already loaded, and listeners are notified once, after all
	 * documents are read.
	 */
	void setDocIdList(List<Integer> docIdList) throws Exception {
		DocIdListIterator it = new DocIdListIterator(
			Session.getCoreManager().getDBMS(), docIdList, false, true
		);
		while (it.hasNext()) {
			Doc doc = it.next();
			Object[] row = new Object[7]; int i = 0;
			/* Номер документа */  row[i++] = doc.getContent().getField("Number").getValue();
			/* Создан          */  row[i++] = doc.getContent().getField("Date").getValue();
			/* Код заказчика   */  row[i++] = doc.getContent().getField("ClientCode").getValue();
			/* Название заказч.*/  row[i++] = doc.getContent().getField("Client").getValue();
			/* Окончание конс. */  row[i++] = doc.getContent().getField("DateEndCons").getValue();
			/* Предмет закупки */  row[i++] = doc.getContent().getField("NamePurchase").getValue();
			/* DocID (hide)    */  row[i]   = new Integer(doc.getDBID());
			data.add(row);
		}
		fireTableDataChanged();
	}

	public Object getValueAt(int row, int column) {
		Object[] rowData = data.get(row);
		return rowData[column];
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public int getRowCount() {
		return (data != null)? data.size(): 0;
	}

	/**
	 * Returns 0 for a row at or past the end, for example row 3 when three rows are loaded.
	 * Otherwise it returns the last array element, the hidden ID.
	 */
	int getDocId(int row) {
		if ((data == null) || (row >= data.size()))
			return 0;
		Object[] rowData = data.get(row);
		Integer value = (Integer) rowData[rowData.length-1];
		return value.intValue();
	}

}
