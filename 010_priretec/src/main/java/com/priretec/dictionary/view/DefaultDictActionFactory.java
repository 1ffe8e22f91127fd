/*
 * Fallback factory that accepts every table and builds the view's actions in a fixed order:
 * search, a null entry, add, copy, properties, then delete. Properties is also the default action.
 * Subclasses can replace add, copy and properties through the protected create methods, while
 * search and delete are always built here.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Table;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.action.ResponsibleAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Search, add, copy, edit and delete actions of a dictionary table view.
 */
public class DefaultDictActionFactory extends DictActionFactory
{
  protected static final String ICON_DIR = "com/priretec/ui/image/";


  public boolean canHandleTable(Table table)
  {
    // Always true, so DictActionFactory.getInstance can use this factory for any table.
    return true;
  }


  public ActionList createActionList(IDictActionAccess acc, Table table) throws Exception
  {
    ActionList alist = new ActionList();
    alist.addAction(new SearchAction(acc, ICON_DIR));
    alist.addAction(null);
    alist.addAction(createAddAction(acc));
    alist.addAction(createCopyAction(acc));
    Action property = createPropertyAction(acc);
    alist.addAction(property);
    // The same object is both listed and made the default, so both places refer to one action.
    alist.setDefaultAction(property);
    alist.addAction(new DeleteAction(acc, ICON_DIR));
    return alist;
  }


  protected Action createPropertyAction(IDictActionAccess acc)
  {
    return new PropertyAction(acc, ICON_DIR);
  }


  protected Action createCopyAction(IDictActionAccess acc)
  {
    return new CopyAction(acc, ICON_DIR);
  }


  protected Action createAddAction(IDictActionAccess acc)
  {
    return new AddAction(acc, ICON_DIR);
  }


  static class DeleteAction extends IconAction implements ResponsibleAction
  {
    private IDictActionAccess acc;


    DeleteAction(IDictActionAccess _acc, String iconDir)
    {
      super(Messages.getString("DeleteAction.delete"), Messages.getString("DeleteAction.deleteSelectedRecords"), iconDir, "delete.gif");
      acc = _acc;
    }


    public void syncEnabled()
    {
      // Delete needs a writable table and at least one selected row, whereas copy needs exactly
      // one.
      setEnabled(!acc.getTable().isReadOnly() && acc.getSelectedRowCount() > 0);
    }


    public void actionPerformed(ActionEvent e)
    {
      Component parent = acc.getParentComponent();
      try
      {
        int res = JOptionPane.showConfirmDialog(parent,
            Messages.getString("DeleteAction.recordDeletionConfirmation"),
            Messages.getString("DeleteAction.confirmation"), JOptionPane.YES_NO_OPTION);
        // Rows are deleted only on Yes; No or closing the dialog leaves them as they are.
        if (res == JOptionPane.YES_OPTION)
          acc.deleteSelectedRows();
      }
      catch (Exception ex)
      {
        // Any failure, including one from the confirmation dialog, is shown to the user instead of
        // leaving the event handler.
        MsgBox.showErrorMessage(parent, Messages.getString("DeleteAction.errorDeletingFromDatabase"), ex);
      }
    }
  }
}
