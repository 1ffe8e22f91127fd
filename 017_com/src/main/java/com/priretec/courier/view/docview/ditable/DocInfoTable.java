/*
 * Shows a DocInfoTableModel in a table with icon and currency renderers, optional sorting by a
 * document comparator, saved column order and dragging of the selected documents. columnNames
 * holds the column identifiers in display order, and the column-model callbacks keep it current;
 * saveColumnsOrder writes it out and restoreColumnsOrder reads it back. When the model structure
 * changes, createDefaultColumnsFromModel reuses the existing TableColumn objects whose names
 * survive, so their settings carry over. The table itself is the Transferable for drags, and
 * getNextDoc and getPrevDoc walk the documents in view order.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.AdvancedTableColumn;
import com.priretec.ui.table.CurrencyCellRenderer;
import com.priretec.ui.table.IconCellRenderer;
import com.priretec.ui.table.IconHeaderRenderer;
import com.priretec.ui.table.TableSorter;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DocInfoTable
	extends AdvancedTable
	implements Transferable, IFolderView, Comparator
{
	private static final long serialVersionUID = -1006842595882303155L;

	private static TableCellRenderer icRenderer = new IconCellRenderer();
	private static TableCellRenderer currRenderer = new CurrencyCellRenderer();

	private final List columnNames = new ArrayList(5);
	private DocInfoTableModel docList;
	private Comparator doccmp;
	private boolean useComparator = true;

	public DocInfoTable(DocInfoTableModel data) {
		super(data);
		docList = data;
		collectColumnNames();
		setShowGrid(false);
		setDefaultRenderer(ImageIcon.class, icRenderer);
		setDefaultRenderer(AbstractDocInfoTableModel.IconColumn.class, icRenderer);
		setDefaultRenderer(BigDecimal.class, currRenderer);
		// Drag and drop is on unless the config property DisableDragAndDrop is true.
		if (!ConfigProp.getDefaultConfig().getProperty("DisableDragAndDrop", false)) registerDND();
	}

	public void dispose() {
		// Setting null data also detaches the model as a listener from every document it held.
		if (docList != null) docList.setData(null);
	}

	public void setDocComparator(Comparator cmp) {
		doccmp = cmp;
		// The table becomes its own comparator, so sorting goes through compare, which maps row
		// indexes to documents before calling doccmp.
		setComparator(this);
		docList.fireTableDataChanged();
	}

	public int compare(Object o1, Object o2) {
		// With useComparator off, every pair compares equal.
		if (useComparator) {
			int row1 = ((Integer) o1).intValue(), row2 = ((Integer) o2).intValue();
			// Rows arrive as Integer model indexes; column -1 is used throughout this class to
			// fetch a row's whole Doc object.
			Doc doc1 = (Doc) getModel().getValueAt(row1, -1), doc2 = (Doc) getModel().getValueAt(row2, -1);
			return doccmp.compare(doc1, doc2);
		} else return 0;
	}

	private void collectColumnNames() {
		// Overridden methods called from a superclass constructor run before this class's field
		// initializers, so columnNames would still be null then.
		if (columnNames == null) return;
		TableColumnModel cm = getColumnModel();
		int n = cm.getColumnCount();
		for (int i = 0; i < n; i++) {
			TableColumn tc = cm.getColumn(i);
			Object id = tc.getIdentifier();
			if (!columnNames.contains(id)) columnNames.add(id);
		}
	}

	public void columnAdded(TableColumnModelEvent evt) {
		super.columnAdded(evt);
		if (columnNames == null) return;
		TableColumnModel cm = (TableColumnModel) evt.getSource();
		Object id = cm.getColumn(evt.getToIndex()).getIdentifier();
		if (!columnNames.contains(id)) columnNames.add(id);
	}

	public void columnMoved(TableColumnModelEvent e) {
		super.columnMoved(e);
		TableColumnModel cm = (TableColumnModel) e.getSource();
		// The swap goes by identifier: the two columns at the event's indexes trade places in
		// columnNames. Example: names [A,B,C], A moved from 0 to 1: the model is now [B,A,C],
		// source_id is B and target_id is A, giving [B,A,C].
		Object source_id = cm.getColumn(e.getFromIndex()).getIdentifier();
		Object target_id = cm.getColumn(e.getToIndex()).getIdentifier();
		int source_i = columnNames.indexOf(source_id);
		int target_i = columnNames.indexOf(target_id);
		if (source_i < 0 || target_i < 0) return;
		columnNames.set(target_i, source_id);
		columnNames.set(source_i, target_id);
	}

	public void createDefaultColumnsFromModel() {
		// Current settings are saved before the rebuild and restored by configureColumns
		// afterwards.
		if (state != null) saveState(state, statePart);
		TableModel tm = getModel();
		// A sorter wrapper is unwrapped to reach the document model's column-name list.
		if (tm instanceof TableSorter) tm = ((TableSorter) tm).getOwner();
		List names = ((DocInfoTableModel) tm).getColumnNameList();
		Map columns = new HashMap(names.size());
		TableColumnModel model = super.getColumnModel();
		if (!(tm instanceof DocInfoTableModel) || names.size()<=0) {
			super.createDefaultColumnsFromModel();
		} else {
			// Detached during the rebuild so the table's own add and remove handling does not run
			// for each column; the table is resized and repainted once after it instead.
			model.removeColumnModelListener(this);
			// i advances only when a column is kept, because removing one shifts the next into
			// position i.
			for (int i = 0; i < model.getColumnCount();) {
				TableColumn tc = model.getColumn(i);
				String id = (String) tc.getIdentifier();
				if (names.contains(id)) {
					columns.put(id, tc);
					names.remove(id);
					i++;
				} else {
					model.removeColumn(tc);
				}
			}
			// Kept columns get their new model index; a name with no kept column gets a new column
			// whose header is the name.
			for (int i = 0; i < tm.getColumnCount(); i++) {
				String id = tm.getColumnName(i);
				TableColumn tc = (TableColumn) columns.get(id);
				if (tc == null) {
					tc = createColumn(i);
					tc.setHeaderValue(id);
					super.addColumn(tc);
				} else {
					tc.setModelIndex(i);
				}
			}
			model.addColumnModelListener(this);
			resizeAndRepaint();
		}
		configureColumns();
		collectColumnNames();
	}

	private TableColumn createColumn(int modelIndex) {
		return new AdvancedTableColumn(modelIndex);
	}

	private void configureColumns() {
		// With fewer than five model columns, the icon columns are not configured and saved state
		// is not restored.
		if (getModel().getColumnCount() < 5) return;
		configureIconColumn(DocInfoTableModel.attachColumn);
		configureIconColumn(DocInfoTableModel.signColumn);
		configureIconColumn(DocInfoTableModel.printColumn);
		if (state != null) restoreState(state, statePart);
	}

	private void configureIconColumn(IconColumnInfo cinfo) {
		TableColumnModel cm = getColumnModel();
		try {
			// getColumnIndex throws IllegalArgumentException when no column has this identifier;
			// that error is reported and the column is left alone.
			int columnIndex = cm.getColumnIndex(cinfo.id);
			TableColumn tc = cm.getColumn(columnIndex);
			IconHeaderRenderer ihRenderer = new IconHeaderRenderer();
			ihRenderer.setToolTipText(cinfo.toolTip);
			Object id = tc.getIdentifier();
			int w = cinfo.icon.getIconWidth();
			tc.setMinWidth(w);
			tc.setPreferredWidth(w);
			tc.setHeaderValue(cinfo.icon);
			tc.setHeaderRenderer(ihRenderer);
			tc.setResizable(true);
			// getIdentifier falls back to the header value when no identifier is set, so the old
			// identifier is pinned here after the header became the icon.
			tc.setIdentifier(id);
		} catch (IllegalArgumentException e) {
			Msg.message(Msg.ALERT, "Ошибка: " + e.toString());
			Msg.logStackTrace(e);
		}
	}

	public boolean isManagingFocus () {
		return false;
	}

	public boolean getScrollableTracksViewportHeight() {
		// Stretches the table to fill a taller viewport, so the empty area below the rows belongs
		// to the table.
		if (getParent() instanceof JViewport && getParent().getHeight()>getPreferredSize().height)
			return true;
		return false;
	}

	protected void saveColumnsOrder(Properties prop, String part) {
		int n = columnNames.size();
		StringBuffer order = new StringBuffer(n);
		for (int i = 0; i < n; i++) {
			// Stored as a comma-separated list of identifiers under part + ".Order".
			order.append(columnNames.get(i).toString());
			if (i + 1 != n) order.append(',');
		}
		prop.put(part + ".Order", order.toString());
	}

	protected void restoreColumnsOrder(Properties prop, String part) {
		List cols = new ArrayList(10);
		String order = prop.getProperty(part + ".Order", "");
		for (StringTokenizer st = new StringTokenizer(order, ","); st.hasMoreElements();) {
			cols.add(st.nextToken());
		}
		TableColumnModel cm = getColumnModel();
		int n = cols.size();
		int place = 0;
		for (int i = 0; i < n; i++) {
			try {
				// Each saved name is moved to the next position from the left; a name with no
				// column throws, is skipped and takes no position. Example: saved C,X,A over
				// columns A,B,C gives C,A,B.
				cm.moveColumn(cm.getColumnIndex(cols.get(i)), place);
				place++;
			} catch (Exception e) {
			}
		}
		if (n != 0) {
			// columnNames takes the saved list as it is, including names that had no column; an
			// empty saved order leaves it unchanged.
			columnNames.clear();
			columnNames.addAll(cols);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return dfs;
	}

	public boolean isDataFlavorSupported(DataFlavor sdf) {
		for (int i=0; i<dfs.length; i++)
			if (dfs[i] != null  &&  dfs[i].equals(sdf)) return true;
		return false;
	}

	public Object getTransferData(DataFlavor tdf) throws UnsupportedFlavorException, IOException {
		Object result = null;
		TableModel tableModel = getModel();
		if (tdf.equals(DataFlavor.stringFlavor)) {
			// The text flavor gives the text of the document in the selected model row; the
			// document-list flavor gives all selected documents as a Vector, in the order
			// getSelectedModelRows returns them.
			Object obj = tableModel.getValueAt(getSelectedModelRow(), -1);
			result = (obj != null) ? obj.toString() : "";
		} else if (tdf.equals(Doc.docListDataFlavor)) {
			int[] rows = getSelectedModelRows();
			Vector v = new Vector(rows.length);
			for (int i=0; i<rows.length; i++) {
				Object obj = tableModel.getValueAt(rows[i], -1);
				v.addElement(obj);
			}
			result = v;
		}
		// Any other flavor ends in UnsupportedFlavorException.
		if (result == null) throw new UnsupportedFlavorException(tdf);
		return result;
	}

	private static DataFlavor[] dfs = {
		DataFlavor.stringFlavor,
		Doc.docListDataFlavor
	};

	private void registerDND() {
		DragSource ds = DragSource.getDefaultDragSource();
        ds.createDefaultDragGestureRecognizer(
            this, DnDConstants.ACTION_MOVE, new DragSourceHandler()
		);
	}

	class DragSourceHandler
		extends DragSourceAdapter
		implements DragGestureListener
	{
		private boolean scrolls;
		public void dragGestureRecognized(DragGestureEvent dge) {
			if (getSelectedRow() != -1) {
				JComponent c = (JComponent) dge.getComponent();
				// Autoscrolling is turned off for the drag and put back from scrolls in
				// dragDropEnd, or at once if startDrag fails.
				scrolls = c.getAutoscrolls();
				c.setAutoscrolls(false);
				try {
					dge.startDrag(null, DocInfoTable.this, this);
				} catch (RuntimeException re) {
					c.setAutoscrolls(scrolls);
				}
			}
		}
		public void dragEnter(DragSourceDragEvent dsde) {
			if (dsde.getDropAction() == DnDConstants.ACTION_MOVE) {
				// The move cursor shows only while the drop action is a move; dragExit goes back
				// to the default cursor.
				dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
			}
		}
		public void dragExit(DragSourceEvent dse) {
			dse.getDragSourceContext().setCursor(null);
		}
		public void dragDropEnd(DragSourceDropEvent dsde) {
			DragSourceContext dsc = dsde.getDragSourceContext();
			JComponent c = (JComponent) dsc.getComponent();
			c.setAutoscrolls(scrolls);
		}
	}

	public Doc getNextDoc(Doc doc) {
		// Indexes are converted through the view, so the neighbour follows the current sort order;
		// -1 from either conversion gives null.
		int index = convertRowIndexToView(docList.indexOf(doc));
		Doc result = null;
		if (index != -1) {
			int modelIndex = convertRowIndexToModel(index + 1);
			if (modelIndex != -1) result = (Doc) getModel().getValueAt(modelIndex, -1);
		}
		return result;
	}

	public Doc getPrevDoc(Doc doc) {
		int index = convertRowIndexToView(docList.indexOf(doc));
		Doc result = null;
		if (index != -1) {
			int modelIndex = convertRowIndexToModel(index - 1);
			if (modelIndex != -1) result = (Doc) getModel().getValueAt(modelIndex, -1);
		}
		return result;
	}

	public void setUseComparator(boolean useComparator) {
		this.useComparator = useComparator;
	}
}
