package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.treetable.DefaultTreeTableNode;

import java.util.List;

/**
 * Узел дерева - документ. Its column values are read from the document through the column list;
 * the DocColumn gives the holder itself.
 */
public class DocTreeNode extends DefaultTreeTableNode {

  private static final long serialVersionUID = -2709618473938519846L;

  private DocHolder docHolder;
  protected List<IColumnInfo<Doc>> columnsInfo;

  /**
   * @param docHolder - документ со связанными
   * @param columnsInfo - список свойств колонок
   */
  public DocTreeNode(DocHolder docHolder, List<IColumnInfo<Doc>> columnsInfo) {
    update(docHolder, columnsInfo);
  }

  public Doc getDoc() {
    return docHolder.getDoc();
  }

  public void update(DocHolder docHolder, List<IColumnInfo<Doc>> columnsInfo) {
    this.docHolder = docHolder;
    this.columnsInfo = columnsInfo;
    setUserObject(docHolder);
  }

  @Override
  public Object getValueAt(int column) {
    if (column < 0 || column >= columnsInfo.size())
      return null;
    Object columnInfo = columnsInfo.get(column);
    return (columnInfo instanceof DocColumn) ? ((DocColumn)columnInfo).getValue(docHolder)
        : columnsInfo.get(column).getValue(getDoc());
  }

  @Override
  public int getColumnCount() {
    return columnsInfo.size();
  }
}
