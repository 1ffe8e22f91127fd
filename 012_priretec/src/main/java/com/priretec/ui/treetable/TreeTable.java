/*
 * Shows a tree model as table rows. createAdapter wraps the tree model and column model in a
 * ColumnTreeModel, gives it to the inner tree, and wraps that same instance in an Adapter that
 * becomes the table model. ColumnTreeModel answers child lookups through the sorter when a parent
 * is sorted. It re-sends the wrapped model's events as its own, switching to a whole structure
 * change when sorted indices would differ from the model's. Sorter changes, sorter swaps and
 * node-sorting toggles all go through resort, which fires that structure change and then expands
 * the saved paths again. Mouse events reach the inherited listeners first, then the tree-table
 * listeners.
 */
package com.priretec.ui.treetable;

import com.priretec.ui.treetable.event.TreeTableMouseEvent;
import com.priretec.ui.treetable.event.TreeTableMouseListener;
import com.priretec.ui.treetable.event.TreeTableMouseMotionListener;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.RowSorter;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree table over a tree model and a tree column model, whose column 0 is drawn as the tree. Cell
 * renderers that are TreeTableCellRenderer are asked through it, the tree column's renderer with
 * the node's leaf and expanded state. Its sorter orders the children of each node. It also reports
 * its mouse events as TreeTableMouseEvent, carrying the row and column under the mouse, to its
 * tree-table mouse listeners.
 */
public class TreeTable extends JTreeTable {
	private static final long serialVersionUID = -5160183806004779651L;

	/**
	 * Table model made by createAdapter; it wraps the same ColumnTreeModel that the tree holds.
	 */
	protected Adapter adapter;
	/**
	 * When set, getToolTipText asks it first, and a null tip from it falls back to the table's own
	 * tip.
	 */
	protected ToolTipMap<TreeTable> toolTipMap;

	/**
	 * Only records the last value given to setAutoCreateRowSorter; the sorter itself is created
	 * there, at once.
	 */
	private boolean autoCreateSorter;
	/**
	 * True orders the children of every sorted parent; false orders only the root's children, as
	 * isSorted checks.
	 */
	private boolean nodeSortingEnabled = true;
	private TreeTableSorter<? extends TreeModel, ? extends TreeColumnModel> sorter;
	/**
	 * Any change of sort keys or order makes the tree re-read all child orders through resort.
	 */
	private final RowSorterListener sorterListener = new RowSorterListener() {
		public void sorterChanged(RowSorterEvent e) {
			resort();
		}
	};

	/**
	 * An empty tree table; createAdapter gives it its models.
	 */
	public TreeTable() {
		// The superclass needs a model at construction; this empty one is replaced right after by
		// createAdapter.
		super(new DynamicTreeTableModel(new DefaultMutableTreeNode(), new String[0], new String[0], new String[0],
				new Class<?>[0]));
		// Empty tree model with a null root, so resort does nothing until real models are given.
		adapter = createAdapter(new DefaultTreeModel(null), new DefaultTreeColumnModel(null));
	}

	/**
	 * Shows the tree model's nodes with the column model's columns in this table and returns the
	 * table model that joins them.
	 */
	protected Adapter createAdapter(TreeModel tm, TreeColumnModel cm) {
		ColumnTreeModel model = new ColumnTreeModel(tm, cm);
		// The tree gets the model before the Adapter is built over the same instance, so tree rows
		// and table rows read one order of nodes.
		tree.setModel(model);
		Adapter result = new Adapter(model);
		setModel(result);
		return result;
	}

	protected ToolTipMap<TreeTable> getDefaultToolTipMap() {
		return new ToolTipMap<TreeTable>() {
			public String getToolTipText(TreeTable table, MouseEvent event) {
				int row = table.rowAtPoint(event.getPoint());
				int column = table.columnAtPoint(event.getPoint());
				// Points outside any row or column (index -1) give no tip, as does a null cell
				// value.
				Object value = (row < 0 || column < 0) ? null : table.getValueAt(row, column);
				return value == null ? null : value.toString();
			}
		};
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		String tip = (toolTipMap != null) ? toolTipMap.getToolTipText(this, event) : null;
		return tip != null ? tip : super.getToolTipText(event);
	}

	/**
	 * A table whose column model was dropped gets new columns from its table model here.
	 */
	@Override
	public void updateUI() {
		// Only when no column model exists yet, a default one is made and filled from the table
		// model before the look and feel is installed.
		if (columnModel == null) {
			setColumnModel(createDefaultColumnModel());
			createDefaultColumnsFromModel();
		}
		super.updateUI();
	}

	@Override
	public TreeCellRenderer getCustomCellRenderer() {
		// Each call returns a new NodeRenderer; it keeps no state and reads the columns from the
		// tree's model while drawing.
		return new NodeRenderer();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		if (!(renderer instanceof TreeTableCellRenderer)) {
			return super.prepareRenderer(renderer, row, column);
		}
		// Same focus rule as a plain table cell: the table owns focus and both the row and the
		// column lead selection point at this cell.
		boolean hasFocus = isFocusOwner() && getSelectionModel().getLeadSelectionIndex() == row
				&& getColumnModel().getSelectionModel().getLeadSelectionIndex() == column;
		// This call carries no leaf or expanded state; NodeRenderer supplies those for the tree
		// column.
		return ((TreeTableCellRenderer) renderer).getTreeTableCellRendererComponent(this, getValueAt(row, column),
				isCellSelected(row, column), hasFocus, row, column);
	}

	public void setRootVisible(boolean rootVisible) {
		tree.setRootVisible(rootVisible);
	}

	public void setShowsRootHandles(boolean newValue) {
		tree.setShowsRootHandles(newValue);
	}

	/**
	 * Whether the sorter orders the children of every node; if not, only those of the root.
	 */
	public void setNodeSortingEnabled(boolean enabled) {
		// resort makes the tree re-read child order under the new rule.
		nodeSortingEnabled = enabled;
		resort();
	}

	@Override
	public void setAutoCreateRowSorter(boolean autoCreateRowSorter) {
		autoCreateSorter = autoCreateRowSorter;
		// Passing false only clears the flag; the current sorter stays in place.
		if (autoCreateRowSorter) autoCreateRowSorter();
	}

	@Override
	public boolean getAutoCreateRowSorter() {
		return autoCreateSorter;
	}

	/**
	 * Gives the table a new sorter of its current models.
	 */
	public void autoCreateRowSorter() {
		// Needs the ColumnTreeModel that createAdapter put in the tree; the sorter gets the
		// unwrapped models plus the Adapter as its table model.
		ColumnTreeModel model = (ColumnTreeModel) tree.getModel();
		setRowSorter(new DefaultTreeTableSorter<TreeModel, TreeColumnModel>(model.treeModel, model.columnModel,
				getModel()));
	}

	/**
	 * A sorter of table rows would break the tree, so any other sorter is replaced by a tree table
	 * sorter.
	 */
	@Override
	public void setRowSorter(RowSorter<? extends TableModel> rowSorter) {
		// A sorter of any other kind is dropped, and a DefaultTreeTableSorter of the current
		// models is set instead through a second call of this method.
		if (rowSorter != null && !(rowSorter instanceof TreeTableSorter)) {
			autoCreateRowSorter();
			return;
		}
		TreeTableSorter<? extends TreeModel, ? extends TreeColumnModel> old = sorter;
		// The listener moves from the old sorter to the new one, so only the current sorter
		// triggers resort; a null sorter leaves model order.
		if (old != null) old.removeRowSorterListener(sorterListener);
		sorter = (TreeTableSorter<? extends TreeModel, ? extends TreeColumnModel>) rowSorter;
		if (sorter != null) sorter.addRowSorterListener(sorterListener);
		// The tree is re-read in the new order before property listeners hear of the swap.
		resort();
		firePropertyChange("rowSorter", old, sorter);
	}

	@Override
	public TreeTableSorter<? extends TreeModel, ? extends TreeColumnModel> getRowSorter() {
		return sorter;
	}

	public void setValueIsAdjusting(boolean valueIsAdjusting) {
		getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
	}

	public TableModel getTableModel() {
		return getModel();
	}

	public void addSelectionInterval(int index0, int index1) {
		addRowSelectionInterval(index0, index1);
	}

	/**
	 * Shows the nodes in the sorter's order again, keeping the expanded nodes expanded.
	 */
	private void resort() {
		// Nothing to redo before createAdapter ran or while the tree model has no root.
		if (!(tree.getModel() instanceof ColumnTreeModel) || tree.getModel().getRoot() == null) return;
		TreePath rootPath = new TreePath(tree.getModel().getRoot());
		List<TreePath> expanded = new ArrayList<TreePath>();
		// JTree returns null here when the root itself is not expanded; then nothing is
		// re-expanded.
		Enumeration<TreePath> paths = tree.getExpandedDescendants(rootPath);
		while (paths != null && paths.hasMoreElements()) expanded.add(paths.nextElement());
		((ColumnTreeModel) tree.getModel()).fireTreeStructureChanged(rootPath);
		// Saved paths hold nodes, not indices, so they still match after the children are
		// reordered.
		for (TreePath path : expanded) tree.expandPath(path);
	}

	public void addTreeTableMouseListener(TreeTableMouseListener l) {
		listenerList.add(TreeTableMouseListener.class, l);
	}

	public void removeTreeTableMouseListener(TreeTableMouseListener l) {
		listenerList.remove(TreeTableMouseListener.class, l);
	}

	public void addTreeTableMouseMotionListener(TreeTableMouseMotionListener l) {
		listenerList.add(TreeTableMouseMotionListener.class, l);
	}

	public void removeTreeTableMouseMotionListener(TreeTableMouseMotionListener l) {
		listenerList.remove(TreeTableMouseMotionListener.class, l);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
		TreeTableMouseEvent event = null;
		Object[] listeners = listenerList.getListenerList();
		// listenerList stores class and listener pairs; stepping by 2 from the end calls the last
		// added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeTableMouseListener.class) {
				// Built at most once, only if some tree-table listener exists, and shared by all
				// of them.
				if (event == null) event = new TreeTableMouseEvent(this, e);
				TreeTableMouseListener l = (TreeTableMouseListener) listeners[i + 1];
				switch (e.getID()) {
				case MouseEvent.MOUSE_CLICKED: l.mouseClicked(event); break;
				case MouseEvent.MOUSE_PRESSED: l.mousePressed(event); break;
				case MouseEvent.MOUSE_RELEASED: l.mouseReleased(event); break;
				// Entered and exited events are not passed on.
				default: break;
				}
			}
		}
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent e) {
		super.processMouseMotionEvent(e);
		TreeTableMouseEvent event = null;
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TreeTableMouseMotionListener.class) {
				if (event == null) event = new TreeTableMouseEvent(this, e);
				TreeTableMouseMotionListener l = (TreeTableMouseMotionListener) listeners[i + 1];
				// Every motion event other than a drag is reported as a move.
				if (e.getID() == MouseEvent.MOUSE_DRAGGED) l.mouseDragged(event);
				else l.mouseMoved(event);
			}
		}
	}

	/**
	 * Table model of the tree table's rows, which also tells the tree of structure changes and
	 * reaches the table's row selection.
	 */
	protected class Adapter extends TreeTableModelAdapter {
		private static final long serialVersionUID = 1587150338316437045L;
		private final ColumnTreeModel model;

		protected Adapter(ColumnTreeModel model) {
			super(model);
			this.model = model;
		}

		public void fireTreeStructureChanged(TreePath path) {
			model.fireTreeStructureChanged(path);
		}

		public void addListSelectionListener(ListSelectionListener l) {
			getSelectionModel().addListSelectionListener(l);
		}

		public void setSelectionMode(int selectionMode) {
			getSelectionModel().setSelectionMode(selectionMode);
		}

		public void setValueIsAdjusting(boolean valueIsAdjusting) {
			getSelectionModel().setValueIsAdjusting(valueIsAdjusting);
		}
	}

	/**
	 * The tree model in the sorter's order, with the column model's columns; column 0 is the tree.
	 */
	protected class ColumnTreeModel implements TreeTableModel {
		/**
		 * The unwrapped models; autoCreateRowSorter builds the sorter over these.
		 */
		final TreeModel treeModel;
		final TreeColumnModel columnModel;
		/**
		 * The tree registers here through setModel, apart from the wrapped model's own listeners.
		 */
		private final EventListenerList listeners = new EventListenerList();

		ColumnTreeModel(TreeModel treeModel, TreeColumnModel columnModel) {
			this.treeModel = treeModel;
			this.columnModel = columnModel;
			// Each event of the wrapped model is answered here and re-sent with this model as
			// source; the type codes are 0 changed, 1 inserted, 2 removed, 3 structure.
			treeModel.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					// A changed value under a sorted parent may move that child, so the sorter
					// re-sorts and the parent's subtree is re-read whole instead of by index.
					if (isSorted(parentOf(e))) {
						sorter.childrenUpdated(parentOf(e));
						fireTreeStructureChanged(e.getTreePath());
					} else {
						fire(e, 0);
					}
				}

				public void treeNodesInserted(TreeModelEvent e) {
					changed(e, 1);
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					changed(e, 2);
				}

				public void treeStructureChanged(TreeModelEvent e) {
					// All child orders are dropped, since a structure change can reach any depth.
					if (sorter != null) sorter.childrenChanged(null);
					fire(e, 3);
				}
			});
		}

		private Object parentOf(TreeModelEvent e) {
			// An event without a path gives null, which isSorted treats as a parent other than the
			// root.
			return e.getTreePath() == null ? null : e.getTreePath().getLastPathComponent();
		}

		/**
		 * Child indices of a sorted parent differ from the model's, so its children are shown
		 * again as a whole.
		 */
		private void changed(TreeModelEvent e, int type) {
			// The sorter hears of the change before any event goes out, so the tree reads the new
			// order when it asks.
			Object parent = parentOf(e);
			if (sorter != null) sorter.childrenChanged(parent);
			// Example: model children [C, A] sorted by name show as [A, C]; inserting B at model
			// index 2 would sit at view index 1, so the whole subtree is re-read.
			if (isSorted(parent)) fireTreeStructureChanged(e.getTreePath());
			else fire(e, type);
		}

		private boolean isSorted(Object parent) {
			// Example, a sort key set and node sorting off: the root's children are sorted while a
			// grandchild list keeps model order. Without sort keys every list keeps model order.
			return sorter != null && !sorter.getSortKeys().isEmpty()
					&& (nodeSortingEnabled || parent == treeModel.getRoot());
		}

		void fireTreeStructureChanged(TreePath path) {
			// Every child order is dropped, not only the one under path.
			if (sorter != null) sorter.childrenChanged(null);
			fire(new TreeModelEvent(this, path), 3);
		}

		private void fire(TreeModelEvent e, int type) {
			// Copy with this model as source, so listeners see the model they registered with;
			// path, indices and children pass unchanged.
			TreeModelEvent event = new TreeModelEvent(this, e.getTreePath(), e.getChildIndices(), e.getChildren());
			TreeModelListener[] list = listeners.getListeners(TreeModelListener.class);
			// The last registered listener is notified first.
			for (int i = list.length - 1; i >= 0; i--) {
				switch (type) {
				case 0: list[i].treeNodesChanged(event); break;
				case 1: list[i].treeNodesInserted(event); break;
				case 2: list[i].treeNodesRemoved(event); break;
				default: list[i].treeStructureChanged(event); break;
				}
			}
		}

		public Object getRoot() {
			return treeModel.getRoot();
		}

		public Object getChild(Object parent, int index) {
			// Example: model children [B, A] sorted ascending; view index 0 converts to model
			// index 1, so A is returned.
			return treeModel.getChild(parent, isSorted(parent) ? sorter.convertChildIndexToModel(parent, index) : index);
		}

		public int getChildCount(Object parent) {
			// Sorting only reorders children, so the count is the model's.
			return treeModel.getChildCount(parent);
		}

		public boolean isLeaf(Object node) {
			return treeModel.isLeaf(node);
		}

		public void valueForPathChanged(TreePath path, Object newValue) {
			treeModel.valueForPathChanged(path, newValue);
		}

		public int getIndexOfChild(Object parent, Object child) {
			int index = treeModel.getIndexOfChild(parent, child);
			// Inverse of getChild: in its example, A at model index 1 is reported at view index 0.
			return isSorted(parent) ? sorter.convertChildIndexToView(parent, index) : index;
		}

		public void addTreeModelListener(TreeModelListener l) {
			listeners.add(TreeModelListener.class, l);
		}

		public void removeTreeModelListener(TreeModelListener l) {
			listeners.remove(TreeModelListener.class, l);
		}

		public void addNodeTo(Object parentRow, Object newChildRow) {
			// Needs a DefaultTreeModel and MutableTreeNode values. The child goes last in model
			// order, and the insert event comes back through the listener above.
			MutableTreeNode parent = (MutableTreeNode) parentRow;
			((DefaultTreeModel) treeModel).insertNodeInto((MutableTreeNode) newChildRow, parent, parent.getChildCount());
		}

		/**
		 * The child leaves its own parent in the model, and the removal event comes back through
		 * the listener above.
		 */
		public void removeNodeFrom(Object parentRow, Object childRow) {
			((DefaultTreeModel) treeModel).removeNodeFromParent((MutableTreeNode) childRow);
		}

		public int getColumnCount() {
			return columnModel.getColumnCount();
		}

		public String getColumnName(int column) {
			return columnModel.getColumnName(column);
		}

		public Class<?> getColumnClass(int column) {
			// Column 0 reports TreeTableModel.class instead of the column model's class, so the
			// table's class-based renderer and editor lookups pick those set for that class.
			return column == 0 ? TreeTableModel.class : columnModel.getColumnClass(column);
		}

		public Object getValueAt(Object node, int column) {
			return columnModel.getValueAt(node, column);
		}

		/**
		 * The tree column takes the clicks that expand and collapse nodes; its editor never edits.
		 */
		public boolean isCellEditable(Object node, int column) {
			return column == 0 || columnModel.isCellEditable(node, column);
		}

		public void setValueAt(Object value, Object node, int column) {
			columnModel.setValueAt(value, node, column);
		}
	}

	/**
	 * Draws each node of the tree column with the table's renderer of the column's class, when that
	 * is a TreeTableCellRenderer.
	 */
	protected class NodeRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = -8390530311096218740L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object node, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			// Only a ColumnTreeModel gives access to the columns; otherwise the node itself is
			// drawn by the default tree renderer.
			if (tree.getModel() instanceof ColumnTreeModel) {
				TreeColumnModel columns = ((ColumnTreeModel) tree.getModel()).columnModel;
				// Without columns the node itself is the value and no renderer is looked up.
				Object value = columns.getColumnCount() > 0 ? columns.getValueAt(node, 0) : node;
				// Uses the column model's class, not the TreeTableModel.class the table sees for
				// column 0, so a renderer set for the real value class applies.
				TableCellRenderer renderer = columns.getColumnCount() > 0 ? getDefaultRenderer(columns.getColumnClass(0))
						: null;
				if (renderer instanceof TreeTableCellRenderer) {
					// Column is 0 here; leaf and expanded come from the tree.
					return ((TreeTableCellRenderer) renderer).getTreeTableCellRendererComponent(TreeTable.this, value,
							selected, hasFocus, row, 0, leaf, expanded);
				}
				return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			}
			return super.getTreeCellRendererComponent(tree, node, selected, expanded, leaf, row, hasFocus);
		}
	}
}
