/*
 * Button action, labeled with an ellipsis, that lets the user pick a record from the table a key
 * column refers to. It opens a DictSelectDlg over that single table. If the user confirms and
 * there is a target record, the record is translated through the column's relation and the result
 * is written into the cell view.
 */
package com.priretec.dictionary.view;

import com.priretec.dictionary.Messages;
import com.priretec.dictionary.model.Relation;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

 /**
  * Edit parent record
  */
class EditRelationAction extends AbstractAction
{
  /**
   * Key column
   */
  private TableColumn keyColumn;
  /**
   * Dereference
   */
  private Relation relation;
  /**
   * Display result
   */
  private CellView view;


  /**
   * Constructor
   * @param keyColumn key column
   * @param view display result
   */
  EditRelationAction(TableColumn keyColumn, CellView view)
  {
    super("...");
    this.keyColumn = keyColumn;
    // The relation is read once, here; its table is the one offered for selection.
    relation = keyColumn.getRelation();
    this.view = view;
  }

  public void actionPerformed(ActionEvent evt)
  {
    // The event source must be a Component, and this cast runs before the try. The component
    // supplies the dialog owner and anchors any error box.
    Component source = (Component)evt.getSource();
    try
    {
      Table table = relation.getTable();
      SelectPath path = new SelectPath(table);

      Window parent = UITools.getComponentOwner(source);
      DictSelectDlg dlg = new DictSelectDlg(parent, path, "com.priretec.dictionary.view.DictSelectDlg.1", null);
      try
      {
        dlg.setVisible(true);
        // 1 - dialog closed with OK
        if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
        {
          Selection sel = dlg.getSelection();
          TableRecord record = sel.getTargetRecord();
          // OK with no target record leaves the view unchanged.
          if (record != null)
          {
            // Extract related values from found record
            TableRecord recordToView = relation.translateRelatedRecord(keyColumn, record);
            view.setValue(recordToView);
          }
        }
      }
      finally
      {
        dlg.closeData();
      }
    }
    catch (Throwable ex)
    {
      MsgBox.showErrorMessage(source, Messages.getString("EditRelationAction.editingError"), ex);
    }
  }
}
