/*
 * Opens a TableFormDialog for the selected row of the table named by source. When the dialog
 * returns RET_OK, its edits are written into the document content. Any exception is shown to the
 * user in an error box over the parent component.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.subview.TableFormDialog;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.MsgBox;


import javax.swing.JTable;

import org.w3c.dom.Element;

public class OpenForm extends AbstractEditProc
{
  public OpenForm()
  {
    super("Редактировать строку таблицы");
  }

  private String source = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try { IDocTableView table = acc.getTableView(this.source);
      if (table != null) {
        // This is -1 when no row is selected, and it is passed on unchanged to showForm.
        int rowIndex = ((JTable)table.getComponent()).getSelectedRow();

        // The last argument is a key built from source, a colon and the row index, for example
        // "items:3" for row 3 of table "items".
        TableFormDialog dialog = TableFormDialog.showForm(acc, dc, this.source, rowIndex, new StringBuffer(this.source).append(':').append(rowIndex).toString());
        // Only status RET_OK writes the dialog edits back into the document; any other status drops
        // them.
        if (dialog.getReturnStatus() == TableFormDialog.RET_OK)
          dialog.updateContent();
      }
    }
    catch (Exception ex) {
      MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка при открытии редактора", ex); }
  }

  public String getSource()
  {
    return this.source; } 
  public void setSource(String source) { this.source = source;
  }
}
