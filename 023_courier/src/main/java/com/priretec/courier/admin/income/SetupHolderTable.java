/*
 * Table for the income document type setup model that puts its own cell editors on the state and
 * folder columns, found by the model's column constants.
 */
package com.priretec.courier.admin.income;

import com.priretec.ui.table.StateableJTable;

import javax.swing.table.TableColumn;

class SetupHolderTable extends StateableJTable
{
    SetupHolderTable(SetupHolderTableModel _model) throws Exception
    {
        super(_model);
        TableColumn tm = this.getColumnModel().getColumn(SetupHolderTableModel.STATE);
        tm.setCellEditor(new StateCellEditor());
        tm = this.getColumnModel().getColumn(SetupHolderTableModel.FOLDER_TYPE);
        tm.setCellEditor(new FolderCellEditor());
    }
}
