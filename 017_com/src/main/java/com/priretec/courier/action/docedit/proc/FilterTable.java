/*
 * Filters one table by the row selected in another table. On invoke it reads the first-column
 * value of the selected row in the table named by source, and installs a RowFilter with that text
 * on the table named by filter. The filter table's model must be a FilterableDocTableModel,
 * otherwise nothing changes. Once the filter is set, a header-row change event is fired so the
 * view rebuilds. Any exception along this path is logged at debug level and not rethrown.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.comp.models.FilterableDocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.table.ITableFilter;
import com.priretec.util.Msg;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.w3c.dom.Element;

public class FilterTable extends AbstractEditProc
{ public FilterTable()
  {
    super("Фильтрация строк таблиц");
  }

  /**
   * Name of the table whose selected row supplies the filter text, taken from the source attribute
   * in init.
   */
  private String source = "";
  /**
   * Name of the table that gets filtered, taken from the filter attribute in init.
   */
  private String filter = "";

  public void init(Element xnode)
  {
    super.init(xnode);
    this.source = xnode.getAttribute("source");
    this.filter = xnode.getAttribute("filter");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    try { IDocTableView table = acc.getTableView(this.source);
      if (table != null) {
        int rowIndex = ((JTable)table.getComponent()).getSelectedRow();
        // With no selection (-1) no new filter is set, so whatever filter was installed before
        // stays in place.
        if (rowIndex != -1) {
          Object s = ((JTable)table.getComponent()).getValueAt(rowIndex, 0);
          IDocTableView tablef = acc.getTableView(this.filter);
          if ((s != null) && (tablef != null)) {
            // A model that is not a DocTableModel throws ClassCastException here, and the catch
            // below logs it.
            DocTableModel dm = (DocTableModel)((JTable)tablef.getComponent()).getModel();
            if ((dm instanceof FilterableDocTableModel)) {
              ((FilterableDocTableModel)dm).setFilter(new RowFilter(s.toString()));

              // For the header row a listening JTable treats this as a
              // structure change and rebuilds its view instead of repainting one row.
              dm.fireTableChanged(new UpdateTableEvent(dm, TableModelEvent.HEADER_ROW));
            }
          }
        }
      }
    }
    catch (Exception ex) {
      Msg.message(Msg.DEBUG, 
        new StringBuffer().append("Error filtered table ").append(this.source).append(" ->> ").append(this.filter)
        .append("\n\t").append(ex).toString()); }
  }

  public String getSource()
  {
    return this.source; } 
  public void setSource(String source) { this.source = source;
  }

  class UpdateTableEvent extends TableModelEvent
  {
    public UpdateTableEvent(TableModel source, int row)
    {
      super(source, row);
    }
  }

  class RowFilter
    implements ITableFilter
  {
    String filter;

    public RowFilter(String s)
    {
      this.filter = s;
    }
    // Rows with an empty or missing "Column1" value always pass the filter
    public boolean accept(Object o) {
      try { if ((this.filter == null) || (this.filter.length() <= 0)) {
          return true;
        }
        // An argument that is not an ITableRow throws here, and the catch makes accept return
        // false.
        ITableRow row = (ITableRow)o;
        Object value = row.getValue("Column1");
        if (value == null) {
          return true;
        }
        String s = value.toString();
        // Matching is a case-sensitive substring test: with filter "12", a Column1 value "A123"
        // passes and "A13" is rejected.
        return (s.length() == 0) || (s.indexOf(this.filter) != -1); }
      catch (Exception ex)
      {
      }
      return false;
    }
    public boolean isFilterableColumn(String name) {
      // Only "Column1" is reported as filterable, which is the same column that accept reads.
      return "Column1".equals(name);
    }
    public boolean isLight() {
      return false;
    }
  }
}
