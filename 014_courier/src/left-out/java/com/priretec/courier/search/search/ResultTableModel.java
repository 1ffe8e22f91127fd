/*
 * Table model for search results that puts a folder column in front of the inherited default
 * columns.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.ui.table.IColumnInfo;

import java.util.List;

public class ResultTableModel extends DocInfoTableModel {
	private static final long serialVersionUID = 7106017443610564114L;

	private boolean columnsInit;

	@Override
	protected List<IColumnInfo<Doc>> getDefaultColumnsInfo() {
		List<IColumnInfo<Doc>> result = super.getDefaultColumnsInfo();
		// The flag inserts the folder column on the first call only; later calls return the list
		// from the superclass unchanged.
		if (!columnsInit) {
			result.add(0, new SearchResultDocTableColumn("Папка", "Папка, содержащая документ"));
			columnsInit = true;
		}
		return result;
	}
}
