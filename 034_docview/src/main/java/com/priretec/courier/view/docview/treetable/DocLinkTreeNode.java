package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;

import java.util.List;

/**
 * Узел дерева - документ, связанный с основным данного узла.
 * 
 */
public class DocLinkTreeNode extends DocTreeNode {

  private static final long serialVersionUID = 8996418626444659569L;

  /**
   * @param doc - документ
   * @param columnsInfo - список свойств колонок
   */
  public DocLinkTreeNode(Doc doc, List<IColumnInfo<Doc>> columnsInfo) {
    super(new DocLinkHolder(doc), columnsInfo);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isLeaf() {
    // Always a leaf, so linked documents are shown only one level deep under their main document.
    return true;
  }
  
  /**
   * Only swaps the column list this node reads; no model event is fired.
   */
  public void setColumnsInfo(List<IColumnInfo<Doc>> columnsInfo) {
	  this.columnsInfo = columnsInfo;
  }
}
