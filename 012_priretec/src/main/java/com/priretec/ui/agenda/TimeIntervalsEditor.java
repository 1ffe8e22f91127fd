/*
 * Edits a list of begin/end time pairs in a sortable two-column table, working on clones of the
 * given intervals rather than on the caller's objects. The add, copy and delete actions are shared
 * between the popup menu and getActionList. Each one first commits any open cell edit, then
 * changes the model's list directly and fires a full data-changed event. Selection changes turn
 * copy and delete on only while a row is selected. verifyIntervals shows an error dialog for the
 * first interval whose begin is not strictly before its end.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.agenda.model.Time;
import com.priretec.ui.agenda.model.TimeInterval;
import com.priretec.ui.table.StateableJTable;
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Time interval set Editor.
 */
public class TimeIntervalsEditor extends JPanel implements IStateable, IReactionContent {

	private static final long serialVersionUID = -3550826954842600019L;

	private ActionList actionList;

	private Action addAction = new AddAction();
	private Action copyAction = new CopyAction();
	private Action deleteAction = new DeleteAction();

	private IntervalTable table;

	/**
	 * Constructor of TimeIntervalsEditor.
	 * 
	 * @param intervals
	 *            List of time intervals.
	 */
	public TimeIntervalsEditor(List<TimeInterval> intervals) {
		super(new GridBagLayout());
		// The action list must exist before the table, because the table builds its popup menu
		// from it.
		actionList = createActionList(addAction, copyAction, deleteAction);
		table = new IntervalTable(intervals, actionList);
		// No selection event fires for the initial empty selection, so this call is what sets copy
		// and delete to their starting enabled state.
		tableSelectionChanged();

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0d;
		c.weighty = 1.0d;

		add(new JScrollPane(table), c);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		actionList.setEnabled(enabled);
		table.setEnabled(enabled);
		// After the whole action list is enabled, copy and delete are set again from the current
		// selection.
		if (enabled) {
			tableSelectionChanged();
		}
	}

	@Override
	public void restoreState(Properties prop, String part) {
		// Table state is stored under the caller's key with ".table" appended, so several editors
		// can share one Properties object.
		table.restoreState(prop, part + ".table");
	}

	@Override
	public void saveState(Properties prop, String part) {
		table.saveState(prop, part + ".table");
	}

	@Override
	public ActionList getActionList() {
		return actionList;
	}

	/**
	 * Clear all time intervals.
	 */
	public void clear() {
		// Commits any open cell edit first, so that no edited value is written into a row that is
		// about to disappear.
		stopEditing();

		IntervalTableModel tableModel = getTableModel();
		// The model's own list is changed in place; the table only redraws because of the event
		// fired below.
		List<TimeInterval> intervals = tableModel.getIntervals();
		intervals.clear();
		tableModel.fireTableDataChanged();
	}

	/**
	 * Return JTable, which contain intervals.
	 * 
	 * @return JTable, which contain intervals.
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Return list of time intervals.
	 * 
	 * @return List of time intervals.
	 */
	public List<TimeInterval> getIntervals() {
		// Returns the model's live list, not a copy.
		return getTableModel().getIntervals();
	}

	/**
	 * Set list of time intervals.
	 * 
	 * @param intervals
	 *            List of time intervals.
	 */
	public void setIntervals(List<TimeInterval> intervals) {
		// The pending edit is committed before the list is replaced, because the edited row may no
		// longer exist afterwards.
		stopEditing();

		IntervalTableModel model = getTableModel();
		model.setIntervals(intervals);
		model.fireTableDataChanged();
	}

	/**
	 * This method should be invoke for completing editing of table items.
	 */
	public void stopEditing() {
		table.completeEditing();
	}

	/**
	 * Verify incorrect time intervals.
	 */
	public boolean verifyIntervals() {
		// Stops at the first invalid interval, so at most one dialog is shown per call; an empty
		// list passes.
		List<TimeInterval> intervals = getIntervals();
		for (TimeInterval interval : intervals) {
			if (!verifyInterval(interval)) {
				return false;
			}
		}
		return true;
	}

	private boolean verifyInterval(TimeInterval interval) {
		Time begin = interval.getBegin();
		Time end = interval.getEnd();
		// Both ends must be set and begin must be strictly earlier, so 09:00 to 09:00 fails, as
		// does any interval with a missing time.
		if (begin != null && end != null && begin.compareTo(end) < 0) {
			return true;
		}

		showErrorMessage(interval);
		return false;
	}

	private void showErrorMessage(TimeInterval interval) {
		String pattern = Messages.getString("TimeIntervalsEditor.verifyIntervals.error.message");
		String title = Messages.getString("TimeIntervalsEditor.verifyIntervals.error.title");
		Time begin = interval.getBegin();
		Time end = interval.getEnd();
		// A missing time appears as "?", and begin and end fill the pattern's {0} and {1}
		// placeholders.
		String b = begin == null ? "?" : Time.FORMAT.format(begin.toDate());
		String e = end == null ? "?" : Time.FORMAT.format(end.toDate());

		String message = MessageFormat.format(pattern, b, e);

		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}

	private void addActionPerformed() {
		stopEditing();

		IntervalTableModel tableModel = getTableModel();
		List<TimeInterval> intervals = tableModel.getIntervals();
		intervals.add(new TimeInterval());
		tableModel.fireTableDataChanged();
	}

	private void copyActionPerformed() {
		stopEditing();

		RowSorter<? extends TableModel> sorter = table.getRowSorter();

		// Selected rows are view indexes; with the row sorter active, they must be mapped to model
		// indexes before the list can be indexed.
		int[] rows = table.getSelectedRows();
		int[] indexes = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			indexes[i] = sorter.convertRowIndexToModel(rows[i]);
		}

		IntervalTableModel tableModel = getTableModel();
		List<TimeInterval> intervals = tableModel.getIntervals();
		// The clones are appended only after all indexes have been computed, so the indexes stay
		// valid; with model rows 1 and 3 selected in a list of four, the clones land at 4 and 5.
		for (int index : indexes) {
			intervals.add((TimeInterval) intervals.get(index).clone());
		}
		tableModel.fireTableDataChanged();
	}

	private void deleteActionPerformed() {
		stopEditing();

		RowSorter<? extends TableModel> sorter = table.getRowSorter();

		int[] rows = table.getSelectedRows();
		int[] indexes = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			indexes[i] = sorter.convertRowIndexToModel(rows[i]);
		}

		// Removing from the highest index down keeps lower indexes valid. For example, to remove
		// {1, 3} from rows 0 to 4, row 3 goes first and then row 1, leaving 0, 2 and 4; removing
		// row 1 first would shift row 3 down to 2.
		Arrays.sort(indexes);

		IntervalTableModel tableModel = getTableModel();
		List<TimeInterval> intervals = tableModel.getIntervals();
		for (int i = indexes.length - 1; i > -1; i--) {
			// The int argument selects List.remove(int index), not remove(Object).
			intervals.remove(indexes[i]);
		}
		tableModel.fireTableDataChanged();
	}

	private void tableSelectionChanged() {
		// Any change of selection also commits the cell being edited.
		stopEditing();

		// The add action is left as it is; only copy and delete depend on having at least one
		// selected row.
		boolean multi = table.getSelectedRowCount() > 0;
		deleteAction.setEnabled(multi);
		copyAction.setEnabled(multi);
	}

	private IntervalTableModel getTableModel() {
		return (IntervalTableModel) table.getModel();
	}

	private ActionList createActionList(Action add, Action copy, Action delete) {
		ActionList actionList = new ActionList();
		actionList.addAction(add);
		actionList.addAction(copy);
		actionList.addAction(delete);
		return actionList;
	}

	private class AddAction extends IconAction {
		private static final long serialVersionUID = -1485760191580996648L;

		public AddAction() {
			super(
					Messages.getString("TimeIntervalsEditor.AddAction.title"), Messages.getString("TimeIntervalsEditor.AddAction.tooltip"), "com/priretec/ui/image/", "add.gif");

		}

		public void actionPerformed(ActionEvent e) {
			addActionPerformed();
		}
	}

	private class CopyAction extends IconAction {
		private static final long serialVersionUID = -3305866759013047286L;

		public CopyAction() {
			super(Messages.getString("TimeIntervalsEditor.CopyAction.title"), Messages.getString("TimeIntervalsEditor.CopyAction.tooltip"), "com/priretec/ui/image/", "copy.gif");
		}

		public void actionPerformed(ActionEvent e) {
			copyActionPerformed();
		}
	}

	private class DeleteAction extends IconAction {
		private static final long serialVersionUID = 4408916886478167493L;

		public DeleteAction() {
			super(Messages.getString("TimeIntervalsEditor.DeleteAction.title"), Messages.getString("TimeIntervalsEditor.DeleteAction.tooltip"), "com/priretec/ui/image/", "delete.gif");
		}

		public void actionPerformed(ActionEvent e) {
			deleteActionPerformed();
		}
	}

	private class TimeCellRenderer extends DefaultTableCellRenderer {

		@Override
		protected void setValue(Object value) {
			// A null time renders as empty text instead of "null".
			setText(value == null ? "" : value.toString());
		}

	}

	private class TimeCellEditor extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = -4177513092581640949L;

		private JTextFieldDateEditor editor;

		private TimeCellEditor() {
			// The field shows and parses only hours and minutes, in 24-hour "HH:mm" form.
			editor = new JTextFieldDateEditor(true, "HH:mm", null, ' ');
		}

		@Override
		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {
			editor.setDate(value == null ? null : ((Time) value).toDate());
			return editor;
		}

		@Override
		public Object getCellEditorValue() {
			// A null date from the field becomes a null Time, which verifyIntervals later rejects.
			Date date = editor.getDate();
			if (date == null) {
				return null;
			}
			return new Time(date);
		}

		@Override
		public boolean stopCellEditing() {
			// Passes the typed text through the field's action handler before the value is read,
			// so text that has not been confirmed is still taken up.
			editor.actionPerformed(null);
			return super.stopCellEditing();
		}
	}

	private class IntervalTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -1168413666934993796L;

		/**
		 * A list owned by this model, filled with clones in setIntervals.
		 */
		private List<TimeInterval> intervals;

		private IntervalTableModel(List<TimeInterval> intervals) {
			setIntervals(intervals);
		}

		/**
		 * Declaring both columns as Time makes the table pick the Time renderer and editor
		 * registered in IntervalTable.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case 0:
				return Time.class;
			case 1:
				return Time.class;
			default:
				return Object.class;
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getString("TimeIntervalsEditor.table.column.begin.name");
			case 1:
				return Messages.getString("TimeIntervalsEditor.table.column.end.name");
			default:
				return "";
			}
		}

		public int getRowCount() {
			return intervals.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return intervals.get(rowIndex).getBegin();
			case 1:
				return intervals.get(rowIndex).getEnd();
			default:
				return null;
			}
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				// The value may be null when the editor field was left empty.
				intervals.get(rowIndex).setBegin((Time) aValue);
				break;
			case 1:
				intervals.get(rowIndex).setEnd((Time) aValue);
				break;
			default:
				break;
			}
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				return true;
			case 1:
				return true;
			default:
				return false;
			}
		}

		public List<TimeInterval> getIntervals() {
			return intervals;
		}

		public void setIntervals(List<TimeInterval> intervals) {
			// A new list is created, so any list returned earlier by getIntervals no longer
			// reflects the table.
			this.intervals = new ArrayList<TimeInterval>(intervals.size());
			for (TimeInterval i : intervals) {
				this.intervals.add((TimeInterval) i.clone());
			}
		}
	}

	private class IntervalTable extends StateableJTable {

		private IntervalTable(List<TimeInterval> intervals, ActionList actionList) {
			this(new IntervalTableModel(intervals), actionList);
		}

		private IntervalTable(IntervalTableModel model, ActionList actionList) {
			super(model);

			JPopupMenu popupMenu = createPopupMenu(actionList);

			// Sorting makes view rows differ from model rows, which is why copy and delete convert
			// their indexes.
			setRowSorter(new TableRowSorter<IntervalTableModel>(model));

			setDefaultRenderer(Time.class, new TimeCellRenderer());
			setDefaultEditor(Time.class, new TimeCellEditor());

			getSelectionModel().addListSelectionListener(new SelectionListener());
			addMouseListener(new ScheduleTableMouseListener(popupMenu));
		}

		private JPopupMenu createPopupMenu(ActionList actionList) {
			JPopupMenu popupMenu = new JPopupMenu();
			actionList.addToPopupMenu(popupMenu);

			return popupMenu;
		}
	}

	private class SelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			tableSelectionChanged();
		}
	}

	private class ScheduleTableMouseListener extends MousePopupAdapter {
		private JPopupMenu popupMenu;

		private ScheduleTableMouseListener(JPopupMenu popupMenu) {
			this.popupMenu = popupMenu;
		}

		public void mousePopup(MouseEvent evt) {
			// A popup on a row that is not selected selects just that row, so the menu actions
			// apply to it; a popup on a row that is already selected keeps the existing multi-row
			// selection.
			int row = table.rowAtPoint(evt.getPoint());
			if (!table.isRowSelected(row)) {
				table.setRowSelectionInterval(row, row);
			}

			popupMenu.pack();
			popupMenu.show(table, evt.getX(), evt.getY());
		}
	}
}
