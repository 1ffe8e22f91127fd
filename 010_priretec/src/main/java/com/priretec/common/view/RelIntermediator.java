/*
 * Adapts the IDictActionAccess of a related table to IActionIntermediator, so the shared
 * dictionary actions can work on TableRecord rows. setDict must be called before any other method
 * except the dialog constructors' parent use, since each one dereferences acc. Row indexes passed
 * in are ignored: reads, updates and deletes act on the selection held by the access, which
 * LargeDictView keeps current. Dialogs are built from the parent component and the access's table,
 * then filled through setData.
 */
package com.priretec.common.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictAddRecordDlg;
import com.priretec.dictionary.view.DictEditRecordDlg;
import com.priretec.dictionary.view.DictPropertyDlg;
import com.priretec.dictionary.view.DictSearchDlg;
import com.priretec.dictionary.view.IDictActionAccess;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

/**
 * перехватчик действий для связных справочников
 */
public class RelIntermediator implements IActionIntermediator {
	/**
	 * Title for errors raised while filling a dialog in setData.
	 */
	protected String errorTitle = Messages.getString("PropertyAction.dictionaryChangeError"); //$NON-NLS-1$
	private IDictActionAccess acc;
	private Component parent;

	/**
	 * @param parent
	 */
	public RelIntermediator(Component parent) {
		this.parent = parent;
	}

	@Override
	public boolean mustFiltered() {
		// True for search-first tables, whose extraction LargeDictView does not reload up front.
		return acc.getTable().isSearchFirst();
	}

	/**
	 * @param acc
	 */
	public void setDict(IDictActionAccess acc) {
		this.acc = acc;
	}
	
	@Override
	public boolean isReadOnly() {
		return acc.getTable().isReadOnly();
	}
	@Override
	public Object getFilterRow() throws Exception {
		return acc.getFilterRow();
	}

	@Override
	public void setFilter(Object row) throws Exception {
		acc.setFilterRow((TableRecord) row);
	}
	@Override
	public Object getRow(int rowIndex) throws Exception {
		// rowIndex is unused; the access returns its current selected row.
		return acc.getSelectedRow();
	}
	@Override
	public Object createRow() throws Exception {
		return acc.getInsertRow();
	}
	@Override
	public void updateRow(int rowIndex, Object row) throws Exception {
		// Does nothing, without any message, on a read-only table.
		if (!isReadOnly()) acc.updateSelectedRow((TableRecord) row);
	}
	@Override
	public void addRow(Object row) throws Exception {
		acc.addRow((TableRecord) row);
	}
	@Override
	public void deleteRow(int rowIndex) throws Exception {
		// Deletes every row selected in the access, not only the one at rowIndex.
		acc.deleteSelectedRows();
	}

	@Override
	public OKCancelDlg createFilterDialog(Object row) {
		// parent is cast to Dialog here, so it must be one. The search dialog is then filled with
		// the given row.
		DictPropertyDlg dlg = new DictSearchDlg((Dialog) parent, Messages.getString("SearchAction.recordsSelection"), acc.getTable(), "com.priretec.dictionary.view.DictSearchDlg.3", null);
		setData(dlg, row);
		return dlg;
	}

	@Override
	public Object getFilterRow(OKCancelDlg dlg) {
		return ((DictSearchDlg) dlg).getData();
	}

	@Override
	public OKCancelDlg createPropertyDialog(Object row) {
		DictPropertyDlg dlg = new DictEditRecordDlg((Dialog) parent, Messages.getString("PropertyAction.recordEditing"), acc.getTable(), "com.priretec.dictionary.view.DictEditRecordDlg.1", null); //$NON-NLS-1$
		setData(dlg, row);
		return dlg;
	}

	@Override
	public OKCancelDlg createCopyDialog(Object row) {
		DictPropertyDlg dlg;
		// The add dialog's constructor is picked by the parent's type, with a separate help id for
		// each case.
		if (parent instanceof Dialog) {
			dlg = new DictAddRecordDlg((Dialog) parent, Messages.getString("AddAction.recordAdding"), acc.getTable(), "com.priretec.dictionary.view.DictAddRecordDlg.1", null); //$NON-NLS-1$
		} else {		
		dlg = new DictAddRecordDlg((Frame) parent, Messages.getString("AddAction.recordAdding"), acc.getTable(), "com.priretec.dictionary.view.DictAddRecordDlg.2", null);			 //$NON-NLS-1$
		}
		setData(dlg, row);
		return dlg;
	}
	
	@Override
	public Object getEditedRow(OKCancelDlg dlg) {
		// Reads the edited record back from the dialog made by createPropertyDialog.
		return ((DictEditRecordDlg) dlg).getData();
	}
	/**
	 * Инициализация
	 * @param dlg - диалог
	 * @param row - инициализирующие данные
	 */
	private void setData(OKCancelDlg dlg, Object row) {
		// Errors while filling are shown to the user, and the caller still returns the dialog.
		try {
			((DictEditRecordDlg) dlg).setData((TableRecord) row);
		} catch (Exception ex) {
			MsgBox.showErrorMessage(parent, errorTitle, ex);
		}
	}
}
