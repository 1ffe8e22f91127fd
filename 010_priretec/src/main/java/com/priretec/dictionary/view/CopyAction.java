/*
 * Follows the add flow of AddAction, but takes its starting values from the selected record
 * instead of the insert row.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.TableRecord;

/**
 * CopyAction - action adding a new record, filled from the selected one
 */
public class CopyAction extends AddAction
{
  public CopyAction(IDictActionAccess _acc, String iconDir)
  {
    super(_acc, Messages.getString("CopyAction.copy"), Messages.getString("CopyAction.copySelectedRecord"), iconDir, "copy.gif");
  }


  public void syncEnabled()
  {
    // Exactly one selected row is needed, since a single record is copied.
    setEnabled(!table.isReadOnly() && acc.getSelectedRowCount() == 1);
  }


  protected TableRecord getEditRow() throws Exception
  {
    return acc.getSelectedRow();
  }
}
