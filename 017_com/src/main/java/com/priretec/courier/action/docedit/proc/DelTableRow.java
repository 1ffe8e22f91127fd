package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.util.Msg;

import javax.swing.JTable;

import org.w3c.dom.Element;

/**
 * Процедура удаления строки таблицы.
 */
public class DelTableRow extends AbstractEditProc
{
  /**
   * The name of the table view whose selected row is removed.
   */
  private String source;

  public DelTableRow()
  {
    super("Удалить строку из таблицы");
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
        int rowIndex = ( (JTable) table.getComponent()).getSelectedRow();
        // With no selection, the first row is removed.
        rowIndex = (rowIndex == -1) ? 0 : rowIndex;
        DocTableModel dm = (DocTableModel) ( (JTable) table.getComponent()).getModel();
        dm.removeRow(rowIndex);
        // Selection moves to the row above the removed one. When the first row was removed, the
        // new first row is selected if any rows remain.
        if (rowIndex > 0)
          ( (JTable) table.getComponent()).setRowSelectionInterval(rowIndex - 1,
              rowIndex - 1);
        else if (dm.getRowCount() > 0)
          ( (JTable) table.getComponent()).setRowSelectionInterval(0, 0);
      }
    }
    catch (Exception ex)
    {
      // Any failure, including a component or model of an unexpected type, is reported through Msg
      // rather than thrown.
      Msg.message(Msg.DEBUG,
                    "Error remove row from table " + source + "\n\t" + ex);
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
