/*
 * Enables the control named by source only while exactly one row is selected in the table named by
 * the fieldName passed to invoke, and disables it otherwise. An empty source or an unknown table
 * leaves the control untouched.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.form.IDocTableView;

import javax.swing.JTable;

import org.w3c.dom.Element;

public class TableButtonEnabler extends AbstractEditProc
{
  public TableButtonEnabler()
  {
    super("Запрещает/разрешает кнопку таблицы"); }

  private String source = "";

  public void init(Element xnode) {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
  {
    if ((this.source != null) && (this.source.length() > 0)) {
      IDocTableView tableView = acc.getTableView(fieldName);

      if (tableView != null) {
        JTable table = (JTable)tableView.getComponent();
        acc.setEnabled(this.source, checkEnable(table, table.getSelectedRows(), table.getSelectedColumns()));
      }
    }
  }

  public String getSource() {
    return this.source; } 
  public void setSource(String source) { this.source = source; }

  protected boolean checkEnable(JTable table, int[] rows, int[] columns)
  {
    // Example: no selection yields an empty array, and selecting rows 1 to 3 yields length 3; both
    // disable the control.
    return (rows != null) && (rows.length == 1);
  }
}
