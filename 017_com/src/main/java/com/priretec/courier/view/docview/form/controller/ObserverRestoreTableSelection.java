/*
 * Puts back the row selection saved under each table's name, dropping saved rows that no longer
 * exist in the table.
 */
package com.priretec.courier.view.docview.form.controller;

import com.priretec.courier.view.docview.form.DocTableView;

import java.util.ArrayList;
import java.util.Iterator;

public class ObserverRestoreTableSelection  extends AbstractObserverTables {

	protected void execute(ViewController controller, DocTableView tableView) {
		String tableName = tableView.getName();
		int[] rows = (int[]) controller.getTableSelection().get(tableName);
		int size = tableView.getTable().getRowCount();
		// An empty table or a saved empty selection clears the selection; with nothing saved
		// (null) and a non-empty table, the current selection is left alone.
		if ((size == 0) || ((rows != null) && (rows.length == 0))) {
			tableView.getTable().clearSelection();
		}else if (rows != null) {
			boolean change = false;
			for (Iterator it = parseInterval(rows); it.hasNext();) {
				int[] interval = (int[]) it.next();
				if (interval[0] >= size) continue;
				// Example: saved rows {1,2,3,7,8} give [1,3] and [7,8]. With 8 rows the second
				// interval is cut to [7,7]; with 5 rows it is skipped.
				if (interval[1] >= size) {
					interval[1] = size - 1;
				}
				tableView.getTable().getSelectionModel().addSelectionInterval(interval[0], interval[1]);
				change = true;
			}
			// If every interval started past the end, no row was added, so the selection is
			// cleared.
			if (!change) {
				tableView.getTable().clearSelection();
			}
		}
	}

	// Groups the saved row indices into runs of consecutive rows as [first, last] pairs
	private Iterator parseInterval(int[] rows) {
		ArrayList intervals = new ArrayList();
		int[] index = new int[2];
		for (int i = 0; i < rows.length; i++) {
			if (i == 0) {
				index[0] = index[1] = rows[i];
			}else if (index[1] + 1 == rows[i]) {
				index[1]++;
			}else {
				intervals.add(index);
				index = new int[2];
				index[0] = index[1] = rows[i];
			}
			
		}
		intervals.add(index);
		return intervals.iterator();
	}

}
