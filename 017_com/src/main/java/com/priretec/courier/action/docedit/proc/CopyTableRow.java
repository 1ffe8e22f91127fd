package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.Msg;

import javax.swing.JTable;

import org.w3c.dom.Element;

/**
 * Процедура копирования текущей строки таблицы в следующую строку таблицы.
 */
public class CopyTableRow extends AbstractEditProc
{
  private String source;

  public CopyTableRow()
  {
    super("Переместить вниз строку в таблице");
    source = "";
  }

  /**
   * Инициализация процедуры по XML-дескриптору.
   * @param xnode Element XML-дескриптор процедуры.
   */
  public void init(Element xnode)
  {
    super.init(xnode);
    source = xnode.getAttribute("source");
  }

  /**
   * @param acc IEditActionAccess интерфейс, обеспечивающий доступ к данным формы просмотра/редактирования.
   * @param dc DocContent контент документа.
   * @param fieldName String имя поля в контенте документа.
   */
  public void invoke(IEditActionAccess acc,DocContent dc,String fieldName)
  {
    try
    {
      IDocTableView table = acc.getTableView(source);
      if (table != null)
      {
        int rowIndex = ((JTable) table.getComponent()).getSelectedRow();
        // With no selection, the first row is copied.
        rowIndex = (rowIndex == -1) ? 0 : rowIndex;
        DocTableModel dm = (DocTableModel) ((JTable) table.getComponent()).
            getModel();
        ITableRow tableRow = dm.getRow(rowIndex);
        // The new row goes directly after the source row. The source row was fetched before the
        // insert, and inserting below it does not shift its index.
        dm.addRow(rowIndex + 1);
        // The copy then becomes the selected row, so repeated calls copy the copy.
        dm.copyRowValues(rowIndex + 1, tableRow);
        ((JTable) table.getComponent()).setRowSelectionInterval(rowIndex + 1,
            rowIndex + 1);
      }
    }
    catch(Exception ex)
    {
      // Any failure, including a component or model of an unexpected type, is reported through Msg
      // rather than thrown.
      Msg.message(Msg.DEBUG,"Error copy row at table "+source+"\n\t"+ex);
    }
  }

  /**
   * Получить имя таблицы.
   * @return String имя таблицы.
   */
  public String getSource()
  {
    return this.source;
  }
  /**
   * Установить имя таблицы.
   * @param source String имя таблицы.
   */
  public void setSource(String source)
  {
    this.source = source;
  }

}
