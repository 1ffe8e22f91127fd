/*
 * Edits the list of columns chosen for a table and offers the remaining unimported columns for
 * addition through the import dialog. The imports list is kept in step with the chosen list:
 * adding a column removes it from imports and deleting a column returns it, so each column is
 * offered in only one place. When a related column is saved, a relation that has no target table
 * is dropped.
 */
package com.priretec.dictionary.admin;

import com.priretec.beans.BeanListEditView;
import com.priretec.dictionary.model.ColumnList;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.help.HelpBroker;

public class TableColumnListView extends BeanListEditView<TableColumn> {
	private static final long serialVersionUID = 2922254429953822336L;
	/**
	 * Columns not yet chosen; this list is handed to each import dialog that createBean opens.
	 */
	private List<TableColumn> imports;
	private HelpBroker hb;

	public TableColumnListView(ColumnList alreadyChoosenColumns, ColumnList restUnimportedColumns,
			HelpBroker hb) throws Exception
	{
		super(TableColumn.class, true, null);
		
		this.hb = hb;
		
		List<TableColumn> choosenColumnsList = new ArrayList<TableColumn>(alreadyChoosenColumns.getColumns());
		setList(choosenColumnsList);

		imports = new ArrayList<TableColumn>(restUnimportedColumns.getColumns());
		// Columns present in both lists are removed from imports, matched by column name, so a
		// column that is already chosen is not offered again.
		removeChosenColumnsFromImports(choosenColumnsList);
	}

	private void removeChosenColumnsFromImports(List<TableColumn> choosenColumnsList) {
		Iterator<TableColumn> iterator = choosenColumnsList.iterator();
		while(iterator.hasNext()) {
			TableColumn alreadyChoosenColumn = iterator.next();
			
			tryToRemoveFromImports(alreadyChoosenColumn);
		}
		return ;
	}

	private void tryToRemoveFromImports(TableColumn alreadyChoosenColumn) {
		assert alreadyChoosenColumn != null;
		
		String columnNameToRemove = alreadyChoosenColumn.getColumnName();
		Iterator<TableColumn> iterator = imports.iterator();
		TableColumn currentColumn;
		
		while (iterator.hasNext()) {
			currentColumn = iterator.next();
			
			String columnName = currentColumn.getColumnName();
			if (columnName.equals(columnNameToRemove)) {
				iterator.remove();
				// Only the first column with that name is removed; a second import with the same
				// name stays in the list.
				break;
			}
		}
		return ;
	}

	@Override
	protected TableColumn createBean() throws Exception {
		Window parent = UITools.getComponentOwner(this);
		TableColumnImportDlg dlg = new TableColumnImportDlg(parent, imports, 
				"com.priretec.dictionary.admin.TableColumnImportDlg.1", hb);
		// The dialog restores its settings from the view's state and saves them back under the
		// same key, but only when the view has a state.
		if (state != null)
			dlg.restoreState(state, "TableColumnImportDlg"); //$NON-NLS-1$

		dlg.setVisible(true);
		if (state != null)
			dlg.saveState(state, "TableColumnImportDlg"); //$NON-NLS-1$

		// 1 means the dialog was closed with OK
		if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
			return dlg.getSelectedColumn();

		// Cancelling produces no column; this exception reports the cancel to the caller instead.
		throw new EUserCancelled();
	}

	@Override
	protected boolean saveBean(TableColumn tableColumn) throws Exception {
		Relation relation = tableColumn.getRelation();
        
        // A related column whose relation names no table is saved with no relation at all.
        if (tableColumn.isRelated() && (relation.getTable() == null))
            tableColumn.setRelation(null);

		return super.saveBean(tableColumn);
	}

	@Override
	protected void addBean(TableColumn bean) throws Exception {
		super.addBean(bean);

		// This removal matches by equals, unlike the name match used in the constructor.
		imports.remove(bean);
	}

	@Override
	protected boolean deleteBean(TableColumn bean) throws Exception {
		boolean deleted = super.deleteBean(bean);
		// Only a column that the base view actually deleted goes back into imports.
		if (deleted)
			imports.add(bean);

		return deleted;
	}
}
