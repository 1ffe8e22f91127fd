/*
 * Swing tree table that shows document holders with their linked documents, backed by
 * DocTreeModel. Each mutator first changes the model and then fires events through the adapter.
 * Structural changes refire the whole tree and table structure and recreate the row sorter when
 * auto-creation is on. Updates refire only the rows that were selected before the change. Dates
 * and holders get their own renderers, and drag-and-drop setup turns cut, copy and paste into
 * no-ops.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.view.docview.ditable.IFolderView;
import com.priretec.ui.table.DateCellRenderer;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.treetable.DefaultTreeTableCellRenderer;
import com.priretec.ui.treetable.TreeTable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.DropMode;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

public class DocTreeTable extends TreeTable implements IFolderView {

  private static final long serialVersionUID = 7376915135027842579L;

  private DocTreeModel tm;

  public DocTreeTable() {
    // The root starts with a copy of the default columns, so columns exist before any data
    // arrives.
    RootTreeTableNode root = new RootTreeTableNode(new ArrayList<IColumnInfo<Doc>>(DocTreeModel.getDefaultColumnsInfo()));
    tm = new DocTreeModel(root);
    DocTreeTableColumnModel tcm = new DocTreeTableColumnModel(root);
    // The adapter joins the tree model and the column model, and both are built on the same root.
    adapter = createAdapter(tm, tcm);
    columnModel = null;
    toolTipMap = getDefaultToolTipMap();

    setFocusable(true);
    setOpaque(true);

    setDefaultRenderer(Date.class, new DefaultTreeTableCellRenderer() {
      private static final long serialVersionUID = -7051304207439298828L;

      private final DateCellRenderer renderer = new DateCellRenderer();

      // The date is formatted by a DateCellRenderer, and its text is then shown by this renderer.
      @Override
      protected void setValue(Object value) {
        renderer.setValue(value);
        super.setValue(renderer.getText());
      }
    });

    DocTreeCellRenderer renderer = new DocTreeCellRenderer();
    setDefaultRenderer(DocHolder.class, renderer);

    updateUI();

    ToolTipManager.sharedInstance().registerComponent(this);
  }

  public Doc getPrevDoc(Doc doc) {
    Doc result = null;

    return result;
  }

  public Doc getNextDoc(Doc doc) {
    Doc result = null;

    return result;
  }

  public void registerDND(TransferHandler transferHandler) {
    setTransferHandler(transferHandler);
    setDropMode(DropMode.INSERT_ROWS);
    setDragEnabled(true);

    // стандартные вырезать/копировать/вставить отключаются
    ActionMap map = getActionMap();
    // Binding a no-op under the standard names makes those keystrokes do nothing, while the
    // transfer handler still serves drag-and-drop.
    AbstractAction dummy = new AbstractAction() {
      private static final long serialVersionUID = -3646987019087519368L;

      public void actionPerformed(ActionEvent e) {
      }
    };
    map.put(TransferHandler.getCutAction().getValue(Action.NAME), dummy);
    map.put(TransferHandler.getCopyAction().getValue(Action.NAME), dummy);
    map.put(TransferHandler.getPasteAction().getValue(Action.NAME), dummy);
  }

  public void removeNode(Doc doc) {
    tm.removeNode(doc);
    // Full structure events are fired instead of per-node ones, and the sorter is recreated
    // because the column set may have changed.
    adapter.fireTreeStructureChanged(new TreePath(tm.getRoot()));
    adapter.fireTableStructureChanged();
    if (getAutoCreateRowSorter())
      autoCreateRowSorter();
  }

  public int getRowCount() {
    // The adapter's visible row count; collapsed linked documents are not counted.
    return adapter.getRowCount();
  }

  public void addListSelectionListener(ListSelectionListener l) {
    adapter.addListSelectionListener(l);
  }

  public void setData(List<DocHolder> docHolders, List<Doc> data) {
    tm.setData(docHolders, data);
    adapter.fireTreeStructureChanged(new TreePath(tm.getRoot()));
    adapter.fireTableStructureChanged();
    if (getAutoCreateRowSorter())
      autoCreateRowSorter();
  }

  public void addObject(DocHolder docHolder) {
    // The model always returns true, so these events always fire; the row sorter is not recreated
    // on this path.
    if (tm.addObject(docHolder)) {
      adapter.fireTreeStructureChanged(new TreePath(tm.getRoot()));
      adapter.fireTableStructureChanged();
    }
  }

  public void updateNodeAt(DocHolder docHolder) {
    // Rows selected before the update are refired afterwards even if the model throws; they are
    // view positions taken before the change.
    int[] selectedRows = getSelectedRows();
    try {
      tm.updateNodeAt(docHolder);
    } finally {
      if (selectedRows != null)
        for (int row : selectedRows)
          adapter.fireTableRowsUpdated(row, row);
    }
  }

  public void updateNodes(List<DocHolder> docHolders) {
    int[] selectedRows = getSelectedRows();
    try {
      tm.updateNodes(docHolders);
    } finally {
      if (selectedRows != null)
        for (int row : selectedRows)
          adapter.fireTableRowsUpdated(row, row);
    }
  }

  public void setSelectionMode(int selectionMode) {
    adapter.setSelectionMode(selectionMode);
  }

  /**
   * If the array length equals the visible row count, the whole range is selected at once;
   * otherwise each in-range index is added on its own and negatives are skipped. The adjusting
   * flag groups the changes into one final selection.
   */
  public void setSelectedModelRows(int[] convertSelectedDocsToRows) {
    clearSelection();
    adapter.setValueIsAdjusting(true);
    int rowCount = getRowCount();
    if (rowCount != 0 && rowCount == convertSelectedDocsToRows.length)
      setRowSelectionInterval(0, rowCount - 1);
    else
      for (int index : convertSelectedDocsToRows)
        if (index >= 0 && index < getRowCount())
          addSelectionInterval(index, index);
    adapter.setValueIsAdjusting(false);
  }

  public void removeNodes(Set<Doc> packedDeletedDocs) {
    // An empty set does nothing, which avoids a full structure refresh.
    if (!packedDeletedDocs.isEmpty()) {
      tm.removeNodes(packedDeletedDocs);
      adapter.fireTreeStructureChanged(new TreePath(tm.getRoot()));
      adapter.fireTableStructureChanged();
      if (getAutoCreateRowSorter())
        autoCreateRowSorter();
    }
  }

}
