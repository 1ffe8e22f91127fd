/*
 * Contract between LargeDictView's actions and a concrete data source. Rows and filters are plain
 * Objects, so each implementation picks its own row type. Each create...Dialog method pairs with a
 * getter that reads the result back from that dialog.
 */
package com.priretec.common.view;

import com.priretec.ui.OKCancelDlg;

public interface IActionIntermediator {
	boolean isReadOnly();
	
	boolean mustFiltered();

	Object getFilterRow() throws Exception;

	void setFilter(Object filter) throws Exception;
	
	Object getRow(int rowIndex) throws Exception;
	
	Object createRow() throws Exception;

	void updateRow(int rowIndex, Object row) throws Exception;

	void addRow(Object row) throws Exception;
	
	void deleteRow(int rowIndex) throws Exception;

	OKCancelDlg createFilterDialog(Object row);

	Object getFilterRow(OKCancelDlg dlg);

	OKCancelDlg createPropertyDialog(Object row);

	Object getEditedRow(OKCancelDlg dlg);

	OKCancelDlg createCopyDialog(Object row);
}
