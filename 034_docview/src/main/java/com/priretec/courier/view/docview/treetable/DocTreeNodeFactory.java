/*
 * Builds tree nodes from holders: one holder node and, when that node allows children, one leaf
 * node for each linked document.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;

import java.util.List;

class DocTreeNodeFactory {

  static DocTreeNode createDocNode(DocHolder docHolder, List<IColumnInfo<Doc>> columnsInfo) {
    DocTreeNode node = new DocTreeNode(docHolder, columnsInfo);

    if (node.getAllowsChildren()) {
      List<Doc> linkedDocs = docHolder.getLinkedDocs();
      addLinkedDocs(node, linkedDocs, columnsInfo);
    }
    return node;
  }

  /**
   * Appends one leaf per document after the existing children and returns their new indices; for
   * example, 2 existing children and 3 docs give [2, 3, 4].
   */
  static int[] addLinkedDocs(DocTreeNode node, List<Doc> linkedDoc, List<IColumnInfo<Doc>> columnsInfo) {
    int[] indices = new int[linkedDoc.size()];
    int index = 0;

    int size = node.getChildCount();
    for (Doc doc : linkedDoc) {
      DocLinkTreeNode child = new DocLinkTreeNode(doc, columnsInfo);
      node.add(child);
      indices[index++] = size++;
    }

    return indices;
  }
}
