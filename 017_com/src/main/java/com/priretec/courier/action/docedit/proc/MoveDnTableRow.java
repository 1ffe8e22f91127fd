/*
 * Moves the selected row of the table named by source down one place through its DocTableModel,
 * then reselects the row at its new index so the selection follows it. Failures are logged at
 * debug level and not rethrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.Msg;

import javax.swing.JTable;

import org.w3c.dom.Element;

public class MoveDnTableRow extends AbstractEditProc
{
  public MoveDnTableRow()
  {
    super("Переместить вниз строку в таблице");
  }

  private String source = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try { IDocTableView table = acc.getTableView(this.source);
      if (table != null) {
        int rowIndex = ((JTable)table.getComponent()).getSelectedRow();
        // With no selection, the first row is the one moved.
        if (rowIndex == -1) rowIndex = 0;
        DocTableModel dm = (DocTableModel)((JTable)table.getComponent()).getModel();
        // Example: with row 2 selected, the row becomes row 3 and row 3 is then selected.
        dm.move(rowIndex, 1);
        ((JTable)table.getComponent()).setRowSelectionInterval(rowIndex + 1, rowIndex + 1);
      }
    } catch (Exception ex) {
      Msg.message(Msg.DEBUG, 
        new StringBuffer().append("Error move down row at table ").append(this.source).append("\n\t").append(ex)
        .toString());
    }
  }

  public String getSource()
  {
    return this.source; } 
  public void setSource(String source) { this.source = source;
  }
}
