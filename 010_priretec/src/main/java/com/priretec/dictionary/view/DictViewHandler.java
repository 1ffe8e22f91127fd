/*
 * Menu handler that opens a DictViewDlg for the Table given at construction and restores and saves
 * the dialog's state under "DictViewDlg." plus the table's system name. The dialog's data is
 * closed in a finally block, and any Throwable is shown in an error box over the parent component.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

import java.awt.Window;

/**
 * Open dictionary viewing dialog
 */
public class DictViewHandler extends Handler
{
  private Table table;

  public DictViewHandler(IActionAccess _acc, Object obj)
  {
    super(_acc);
    // obj must be a Table; this cast runs in the constructor, outside execute's error handling.
    table = (Table)obj;
  }

  public void execute()
  {
    try
    {
      Window owner = UITools.getComponentOwner(acc.getParentComponent());
      DictViewDlg dlg = new DictViewDlg(owner, table, "com.priretec.dictionary.view.DicViewDlg.1", null);
      try
      {
        String stateName = "DictViewDlg." + table.getSystemName();
        dlg.restoreState(acc.getStateHolder(), stateName);
        dlg.setVisible(true);
        dlg.saveState(acc.getStateHolder(), stateName);
      }
      finally
      {
        dlg.closeData();
      }
    }
    catch(Throwable ex)
    {
      MsgBox.showErrorMessage(acc.getParentComponent(), Messages.getString("DictViewHandler.errorEditingDictionary"), ex);
    }
  }

}
