/*
 * Filter-management dialog that reuses ObjectDialog and only supplies its own column of buttons
 * for creating, editing, copying, renaming and removing a filter, setting its compatible folder
 * types, and closing.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filterui.StateableComboBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.layout.ColumnLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;

public class FilterEditDialog extends ObjectDialog {

    public FilterEditDialog( Dialog owner, IActionAccess actionAcces, StateableComboBox comboBox, List fTypes, List docTypes, String title ) {
        super( owner, actionAcces, comboBox, fTypes, docTypes, title );
	}

    public FilterEditDialog( Frame owner, IActionAccess actionAcces, StateableComboBox comboBox, List fTypes, List docTypes, String title ) {
        super( owner, actionAcces, comboBox, fTypes, docTypes, title );
	}

    /** переопределить если нужны свои кнопки на диалоге */
    protected JPanel createButtonPanel() {
        // The panel is kept in buttonPane as well as returned.
        buttonPane = new JPanel(new ColumnLayout());

		// New and Close are built with createButton and the other five with addButton, and
		// disableButtons(true) runs once all seven are in place.
		buttonPane.add(
			createButton( new NewAction("Новый фильтр") ) );
		buttonPane.add(
			addButton( new EditAction("Изменить фильтр") ) );
		buttonPane.add(
			addButton( new CopyAction("Сделать копию фильтра") ) );
		buttonPane.add(
			addButton( new CompatibleAction("Определить типы папок для фильтра") ) );
		buttonPane.add(
			addButton( new RenameAction("Изменить название фильтра") ) );
		buttonPane.add(
			addButton( new RemoveAction("Удалить фильтр") ) );
		buttonPane.add(
			createButton( new CloseAction() ) );
		disableButtons( true );

        return buttonPane;
    }
}
