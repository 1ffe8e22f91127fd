/*
 * Overrides the dialog, source-row and save hooks of PropertyAction. The dialog edits every
 * editable column including the key, its values start from the view's insert row, and the result
 * goes to addRow as a new record.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;

/**
 * AddAction - action adding a new record, filled from the insert row
 */
public class AddAction extends PropertyAction
{
  public AddAction(IDictActionAccess _acc, String iconDir)
  {
    this(_acc, Messages.getString("AddAction.add"), Messages.getString("AddAction.addNewRecord"), iconDir, "add.gif");
  }


  protected AddAction(IDictActionAccess _acc, String name, String tooltip, String iconDir, String iconFile)
  {
    super(_acc, name, tooltip, iconDir, iconFile);
    // The state key is per table; for example, a table with system name ORG gives
    // ORG.DictAddRecordDlg.
    dlgStateName = table.getSystemName() + ".DictAddRecordDlg";
    errorTitle = Messages.getString("AddAction.errorAddingToDatabase");
  }


  public void syncEnabled()
  {
    // Adding depends only on the table being writable, not on the selection.
    setEnabled(!table.isReadOnly());
  }


  protected DictPropertyDlg createDialog(Component parent) throws Exception
  {
    Window owner = UITools.getComponentOwner(parent);
    return new DictAddRecordDlg(owner, Messages.getString("AddAction.recordAdding"), table, "com.priretec.dictionary.view.DictAddRecordDlg.3", null);
  }


  protected TableRecord getEditRow() throws Exception
  {
    // Starting values come from the insert row, not from any selected record.
    return acc.getInsertRow();
  }


  protected void setEditRow(TableRecord row) throws Exception
  {
    // Saving adds the edited row as a new record instead of updating an existing one.
    acc.addRow(row);
  }
}
