/*
 * Action that opens a record dialog for the one selected row of a dictionary view and writes the
 * edited data back. getEditRow, createDialog and setEditRow are the steps a subclass can override:
 * the row is fetched, loaded into the dialog, and passed to setEditRow after OK. A failed save
 * shows an error and shows the same dialog again; Cancel ends the loop.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.ResponsibleAction;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Properties;

 /**
  * PropertyAction - action viewing parameters of selected record
  */
public class PropertyAction extends IconAction implements ResponsibleAction
{
  protected IDictActionAccess acc;
  protected Table table;
  protected String dlgStateName;
  protected String errorTitle = Messages.getString("PropertyAction.dictionaryChangeError");


  public PropertyAction(IDictActionAccess _acc, String iconDir)
  {
    this(_acc, Messages.getString("PropertyAction.see"), Messages.getString("PropertyAction.editSelectedRecord"), iconDir, "property.gif");
  }


  protected PropertyAction(IDictActionAccess _acc, String name, String tooltip, String iconDir, String iconFile)
  {
    super(name, tooltip, iconDir, iconFile);
    acc = _acc;
    table = acc.getTable();
    // Dialog state is kept per table: a table whose system name is X stores it under
    // X.DictPropertyDlg.
    dlgStateName = table.getSystemName() + ".DictPropertyDlg";
  }


  public void syncEnabled()
  {
    // Enabled only when exactly one row is selected; no selection or several selected rows disable
    // it.
    setEnabled(acc.getSelectedRowCount() == 1);
  }


  protected DictPropertyDlg createDialog(Component parent) throws Exception
  {
    Window owner = UITools.getComponentOwner(parent);
    return new DictEditRecordDlg(owner, Messages.getString("PropertyAction.recordEditing"), table, "com.priretec.dictionary.view.DictEditRecordDlg.2", null);
  }


  /**
   * View parameters dialog
   * @param dlg PropertyAction dialog
   * @return true if an user press OK, else false
   */
  protected boolean viewPropDialod(OKCancelDlg dlg)
  {
    Properties state = acc.getStateHolder();
    // State is restored and saved only when the access object provides a holder; RelDictAccess,
    // for one, returns null.
    if (state != null)
      dlg.restoreState(state, dlgStateName);
    dlg.setVisible(true);
    if (state != null)
      dlg.saveState(state, dlgStateName);
    // 1 - dialog closed with OK
    return dlg.getReturnStatus() == OKCancelDlg.RET_OK;
  }


  protected TableRecord getEditRow() throws Exception
  {
    return acc.getSelectedRow();
  }


  protected void setEditRow(TableRecord row) throws Exception
  {
    // Read-only tables ignore the edited data, so OK just closes the dialog with no update.
    if (table.isReadOnly())
      return;
    acc.updateSelectedRow(row);
  }

  public void actionPerformed(ActionEvent e)
  {
    Component parent = acc.getParentComponent();

    try
    {
      TableRecord row = getEditRow();
      // With no current row the action ends without showing anything.
      if (row == null)
        return;

      DictPropertyDlg dlg = createDialog(parent);
      //fill dialog data
      fillTableRecordPanelWithValues(dlg, row);

      // Repeats while the user presses OK. A successful save breaks out; an exception shows
      // errorTitle and then shows the same dialog object again.
      while (viewPropDialod(dlg))
      {
        try
        {
          setEditRow(dlg.getData());
          break;
        }
        catch (Exception ex)
        {
          MsgBox.showErrorMessage(parent, errorTitle, ex);
        }
      }
    }
    catch (Exception ex)
    {
      MsgBox.showErrorMessage(parent, errorTitle, ex);
    }
  }

  void fillTableRecordPanelWithValues(DictPropertyDlg dlg, TableRecord row) throws Exception
  {
    dlg.setData(row);
  }
}
