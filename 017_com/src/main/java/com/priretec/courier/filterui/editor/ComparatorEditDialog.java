/*
 * Specialises ObjectDialog for managing saved sort entries. Both constructors pass every argument
 * through unchanged. The only behaviour added is the button column, which offers new, edit, copy,
 * rename, remove and close actions, stacked vertically by ColumnLayout.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filterui.StateableComboBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.layout.ColumnLayout;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.JPanel;

public class ComparatorEditDialog extends ObjectDialog {
  public ComparatorEditDialog(Dialog parent, IActionAccess actionAcces,
                              StateableComboBox comboBox, List fTypes,
                              List docTypes, String title) {
    super(parent, actionAcces, comboBox, fTypes, docTypes, title);
  }

  public ComparatorEditDialog(Frame parent, IActionAccess actionAcces,
                              StateableComboBox comboBox, List fTypes,
                              List docTypes, String title) {
    super(parent, actionAcces, comboBox, fTypes, docTypes, title);
  }

  /**
   * Assigns the inherited buttonPane field and returns it. The new and close buttons go through
   * createButton, and the four actions on an existing entry go through addButton.
   */
  protected JPanel createButtonPanel() {
    buttonPane = new JPanel(new ColumnLayout());

    buttonPane.add(createButton(new NewAction("Новая сортировка")));
    buttonPane.add(addButton(new EditAction("Изменить параметры сортировки")));
    buttonPane.add(addButton(new CopyAction("Сделать копию сортировки")));
    buttonPane.add(addButton(new RenameAction("Изменить название сортировки")));
    buttonPane.add(addButton(new RemoveAction("Удалить сортировку")));
    buttonPane.add(createButton(new CloseAction()));

    disableButtons(true);
    return buttonPane;
  }
}
