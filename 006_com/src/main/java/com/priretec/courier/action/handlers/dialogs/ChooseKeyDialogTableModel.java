package com.priretec.courier.action.handlers.dialogs;

import javax.swing.table.DefaultTableModel;

/**
 * Список ключей для выбора: строки только выбираются, не редактируются.
 */
public class ChooseKeyDialogTableModel extends DefaultTableModel {

    public ChooseKeyDialogTableModel(int rowCount, int columnCount) {
        super(rowCount, columnCount);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
