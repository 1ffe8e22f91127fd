/*
 * Tree model for the document tree table: the root holds one node per top-level holder, and each
 * of those holds leaf nodes for its linked documents. Alongside the nodes it keeps a synchronized
 * set of every shown document, top-level and linked. That set drives getRowCount and the column
 * list, which is rebuilt from the shared default columns plus columns derived from the set and
 * pushed to the root after each change. setData must run first, because it creates the set that
 * the other mutators use.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.column.DocTableColumnFactory;
import com.priretec.ui.table.IColumnInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class DocTreeModel extends DefaultTreeModel {

  private static final long serialVersionUID = 776959305832824854L;

  /**
   * Reused list returned by getColumnsInfo; it is cleared and refilled on each call, so earlier
   * callers hold a reference whose contents change.
   */
  private List<IColumnInfo<Doc>> columnsDocTables;

  /**
   * Built on first use and shared by every instance.
   */
  private static List<IColumnInfo<Doc>> defaultColumnsDocTables;

  /**
   * Null until setData runs; removeNode, removeNodes, addObject and updateLinks all dereference
   * it.
   */
  private Set<Doc> docs;

  public DocTreeModel(TreeNode root) {
    super(root);
  }

  public int indexOf(Doc doc) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    return indexOf(doc, rootTreeNode);
  }

  /**
   * Checks direct children first, then each child's children, then recurses; the result is an
   * index within whichever parent matched, not a table row, or -1.
   */
  private int indexOf(Doc doc, TreeNode treeNode) {
    int result = getIndexOfChild(treeNode, doc);
    if (result < 0) {
      Enumeration<?> childrens = treeNode.children();
      while (childrens.hasMoreElements()) {
        TreeNode nextElement = (TreeNode)childrens.nextElement();
        int indexOfChild = getIndexOfChild(nextElement, doc);
        if (indexOfChild >= 0) {
          result = indexOfChild;
          break;
        }
        result = indexOf(doc, nextElement);
      }
    }

    return result;

  }

  /**
   * Matches by Doc.equals and looks only at DocTreeNode children; other node types are ignored.
   */
  private int getIndexOfChild(TreeNode parent, Doc doc) {
    for (int i = 0; i < parent.getChildCount(); i++) {
      Object node = parent.getChildAt(i);
      if (node instanceof DocTreeNode) {
        if (((DocTreeNode)node).getDoc().equals(doc))
          return i;
      }
    }
    return -1;
  }

  public void removeNode(Doc doc) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    // The set is updated before the columns are rebuilt, so the root gets columns for the
    // remaining documents only.
    docs.remove(doc);
    removeNodeFrom(rootTreeNode, doc);
    rootTreeNode.setColumnInfos(getColumnsInfo());
  }

  public void removeNodes(Set<Doc> packedDeletedDocs) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    docs.removeAll(packedDeletedDocs);
    for (Doc doc : packedDeletedDocs)
      removeNodeFrom(rootTreeNode, doc);
    rootTreeNode.setColumnInfos(getColumnsInfo());
  }

  /**
   * Removes the matching child under this parent, or the last one if several match, and recurses
   * into non-matching children that allow children; the linked documents of the removed node leave
   * the set as well.
   */
  private void removeNodeFrom(MutableTreeNode parentTreeNode, Doc doc) {
    MutableTreeNode nodeToRemove = null;
    int nodeIndex = 0;
    for (int i = 0; i < parentTreeNode.getChildCount(); i++) {

      MutableTreeNode node = (MutableTreeNode)parentTreeNode.getChildAt(i);
      if (node instanceof DocTreeNode) {
        if (((DocTreeNode)node).getDoc().equals(doc)) {
          nodeToRemove = node;
          nodeIndex = i;
          // Children of a matched node are cast to DocLinkTreeNode, so any other child type would
          // fail the cast.
          Enumeration<?> children = node.children();
          while (children.hasMoreElements())
            docs.remove(((DocLinkTreeNode)children.nextElement()).getDoc());
        } else if (node.getAllowsChildren())
          removeNodeFrom(node, doc);
      }
    }

    if (nodeToRemove != null) {
      parentTreeNode.remove(nodeToRemove);
      nodesWereRemoved(parentTreeNode, new int[] { nodeIndex }, new Object[] { nodeToRemove });
    }

  }

  public void setData(final List<DocHolder> docHolders, List<Doc> data) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();

    int count = rootTreeNode.getChildCount();
    // если данные уже есть
    if (count > 0) {
      int[] childIndex = new int[count];
      Object[] removedArray = new Object[count];

      // Removes from the end so the lower indices stay valid, while the arrays are filled in
      // ascending order for the event.
      for (int i = count; --i >= 0;) {
        TreeNode node = rootTreeNode.getChildAt(i);
        removedArray[i] = node;
        childIndex[i] = i;
        rootTreeNode.remove(i);
      }

      nodesWereRemoved(rootTreeNode, childIndex, removedArray);
    }

    // The set is rebuilt from data rather than from the holders, and this must happen before the
    // columns are computed.
    docs = Collections.synchronizedSet(new HashSet<Doc>(data));

    List<IColumnInfo<Doc>> columnsInfo = getColumnsInfo();

    rootTreeNode.setColumnInfos(columnsInfo);

    if (!docHolders.isEmpty()) {
      // The root was just emptied, so count is zero and the new children get indices 0 to n-1.
      count = rootTreeNode.getChildCount();
      int[] childIndex = new int[docHolders.size()];
      int index = 0;
      for (DocHolder docHolder : docHolders) {
        DocTreeNode node = DocTreeNodeFactory.createDocNode(docHolder, columnsInfo);
        rootTreeNode.add(node);
        childIndex[index++] = count++;
      }

      nodesWereInserted(rootTreeNode, childIndex);
    }
  }

  /**
   * The holder's documents join the set even when a node already exists; a node is appended only
   * when indexOf returns a negative value. The method always returns true.
   */
  public boolean addObject(DocHolder docHolder) {
    addDocs(docHolder);
    List<IColumnInfo<Doc>> columnsInfo = getColumnsInfo();
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    rootTreeNode.setColumnInfos(columnsInfo);

    if (indexOf(docHolder.getDoc()) < 0) {
      DocTreeNode newChild = DocTreeNodeFactory.createDocNode(docHolder, columnsInfo);

      insertNodeInto(newChild, rootTreeNode, rootTreeNode.getChildCount());
    }
    return true;
  }

  private void addDocs(DocHolder docHolder) {
    docs.add(docHolder.getDoc());
    docs.addAll(docHolder.getLinkedDocs());
  }

  private TreeNode getNodeBy(Doc doc) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    return getNodeBy(doc, rootTreeNode);
  }

  private TreeNode getNodeBy(Doc doc, RootTreeTableNode rootTreeNode) {
    int indexOfChild = getIndexOfChild(rootTreeNode, doc);
    TreeNode result = null;
    if (indexOfChild < 0) {
      // узел найден только среди вложенных - возвращается null
      Enumeration<?> childrens = rootTreeNode.children();
      while (childrens.hasMoreElements()) {
        TreeNode nextElement = (TreeNode)childrens.nextElement();
        indexOfChild = getIndexOfChild(nextElement, doc);
        if (indexOfChild >= 0)
          break;
        indexOfChild = indexOf(doc, nextElement);
      }
    } else
      result = rootTreeNode.getChildAt(indexOfChild);

    return result;
  }

  /**
   * Only a direct child of the root is found by getNodeBy. A document shown only as a link
   * therefore goes to addObject, where indexOf finds it and no new top-level node is inserted.
   */
  public void updateNodeAt(DocHolder docHolder) {
    DocTreeNode existNode = (DocTreeNode)getNodeBy(docHolder.getDoc());

    if (existNode != null) {
      existNode.update(docHolder, getColumnsInfo());
      updateLinks(docHolder, existNode);
      reload(existNode);
    } else {
      addObject(docHolder);
    }
  }

  public void updateNodes(List<DocHolder> docHolders) {
    for (DocHolder docHolder : docHolders) {
      updateNodeAt(docHolder);
    }
  }

  /**
   * Compares the existing link children with the holder's linked docs: children whose document is
   * gone are removed, and docs without a child are appended. An empty linked list leaves every
   * child untouched. Example: children [A, B] and new list [B, C] remove A at index 0 and append
   * C.
   */
  private void updateLinks(DocHolder docHolder, DocTreeNode existNode) {
    RootTreeTableNode rootTreeNode = (RootTreeTableNode)getRoot();
    List<Doc> linkedDocs = docHolder.getLinkedDocs();

    if (!linkedDocs.isEmpty()) {
      List<Doc> add = new ArrayList<Doc>(linkedDocs);
      List<Integer> removeIndex = new ArrayList<Integer>();
      List<DocLinkTreeNode> removeNode = new ArrayList<DocLinkTreeNode>();
      List<Doc> removeDoc = new ArrayList<Doc>();
      List<IColumnInfo<Doc>> columnsInfo = getColumnsInfo();

      int nodeIndex = 0;
      Enumeration<?> childrens = existNode.children();
      while (childrens.hasMoreElements()) {
        DocLinkTreeNode node = (DocLinkTreeNode)childrens.nextElement();
        Doc linkDoc = node.getDoc();

        int index = add.indexOf(linkDoc);

        if (index >= 0)
          add.remove(index);
        else {
          removeIndex.add(nodeIndex);
          removeNode.add(node);
          removeDoc.add(linkDoc);
        }

        nodeIndex++;
      }

      if (!removeIndex.isEmpty()) {
        int size = removeIndex.size();
        int[] indices = new int[size];
        // Children are removed from the highest recorded index down, since the indices were
        // collected in ascending order.
        for (int i = size; --i >= 0;) {
          indices[i] = removeIndex.get(i);
          existNode.remove(indices[i]);
        }
        docs.removeAll(removeDoc);
        columnsInfo = getColumnsInfo();
        rootTreeNode.setColumnInfos(columnsInfo);
        nodesWereRemoved(existNode, indices, removeNode.toArray());
      }

      if (!add.isEmpty()) {
        docs.addAll(add);
        columnsInfo = getColumnsInfo();
        rootTreeNode.setColumnInfos(columnsInfo);
        // New link nodes go after the remaining children, and the factory returns their indices
        // for the event.
        int[] indices = DocTreeNodeFactory.addLinkedDocs(existNode, add, columnsInfo);
        nodesWereInserted(existNode, indices);
      }
    }
  }

  /**
   * Counts the distinct documents in the set, both top-level and linked, whatever the expansion
   * state; returns zero before setData.
   */
  public int getRowCount() {
    return docs != null ? docs.size() : 0;
  }

  /**
   * Example: with no documents only the default columns come back; otherwise the factory columns
   * are recomputed from the current set on each call.
   */
  private List<IColumnInfo<Doc>> getColumnsInfo() {
    if (columnsDocTables == null) {
      columnsDocTables = new ArrayList<IColumnInfo<Doc>>();
    } else
      columnsDocTables.clear();

    columnsDocTables.addAll(getDefaultColumnsInfo());
    if (docs != null && !docs.isEmpty())
      columnsDocTables.addAll(DocTableColumnFactory.getInstance().createColumnInfoByDocs(docs));

    return columnsDocTables;
  }

  /**
   * Holds a DocColumn, added through a raw list view, followed by the factory defaults. The cached
   * list itself is returned, so any change a caller makes is seen by every caller.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static List<IColumnInfo<Doc>> getDefaultColumnsInfo() {
    if (defaultColumnsDocTables == null) {
      defaultColumnsDocTables = new ArrayList<IColumnInfo<Doc>>();

      ((List)defaultColumnsDocTables).add(new DocColumn());

      defaultColumnsDocTables.addAll(DocTableColumnFactory.getInstance().createDefaultColumnsInfo());
    }

    return defaultColumnsDocTables;
  }
}
