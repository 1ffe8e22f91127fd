/*
 * Reacts to a cell update in a possible master table. When the changed column belongs to the
 * primary key, the master's selection handling runs again, so its slave tables are filtered again.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.ITableView;

import javax.swing.event.TableModelEvent;

public class ObserverMasterTableModel {

	void execute(ViewController controller, ITableView tableView, TableModelEvent event) {
		int columnIndex = event.getColumn();
		DocTableModel tableModel = (DocTableModel) tableView.getModel();
		// Column -1, which marks a change to all columns, or any out-of-range index stops here.
		if ((columnIndex < 0) || (columnIndex >= tableModel.getColumnCount())) return;
		
		if (!tableModel.isMaybeMaster()) return;
		String columnName = tableModel.getColumnID(columnIndex);
		
		TableTools  tools  = TableTools.getInstance();
		if (tools.isColumnEntriesInPrimaryKey(tableView, columnName)) {
			SingletonController.getInstance().fireChangeTableSelection(controller, tableView, null);
		}
	}

}
