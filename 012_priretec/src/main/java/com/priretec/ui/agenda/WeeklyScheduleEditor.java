/*
 * Shows a weekly schedule as a seven-row table, one row per weekday, with a date chooser above it
 * for the schedule's beginning date. The table model holds the result of schedule.clone(), and
 * getSchedule() returns that copy rather than the object passed in. Selecting exactly one row
 * enables the edit action, which is reached from a popup menu or a double-click. The action opens
 * a day dialog seeded with the default schedule's same weekday and, on OK, writes the result back
 * and refreshes the table. Table layout is saved and restored under the caller's key plus
 * ".table", and the Properties and key given to restoreState are reused to persist the day
 * dialog's state.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.CommonConstraints;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.WeeklySchedule;
import com.priretec.ui.table.StateableJTable;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class WeeklyScheduleEditor extends JPanel implements
		IStateable, IReactionContent, PropertyChangeListener {

	/**
	 * Read from the look and feel once, when the class loads.
	 */
	public final static Color DEFAULT_FOREGROUND = UIManager.getColor("Label.foreground");
	public final static Color HOLIDAY_FOREGROUND = Color.RED;
	public final static Color WORKDAY_FOREGROUND = DEFAULT_FOREGROUND;

	private static final long serialVersionUID = 3822610166812566115L;

	/**
	 * Only read by EditAction, which passes the matching weekday to the day dialog as its
	 * reference schedule.
	 */
	protected WeeklySchedule defaultSchedule;
	private ActionList actionList;
	protected Action editAction;
	private JDateChooser dateChooser;
	protected ScheduleTable table;
	/**
	 * Set only by restoreState and used by EditAction for the day dialog's state, so both stay
	 * null until restoreState has been called.
	 */
	protected Properties state;
	protected String stateName;

	public WeeklyScheduleEditor(WeeklySchedule defaultSchedule, WeeklySchedule schedule) {
		super(new GridBagLayout());

		this.defaultSchedule = defaultSchedule;

		dateChooser = createDateChooser();
		editAction = new EditAction();
		actionList = createActionList(editAction);
		table = new ScheduleTable(schedule, actionList);
		// The edit action must exist before this call, which disables it because a new table has
		// no selection.
		tableSelectionChanged();

		add(dateChooser, CommonConstraints.getPropertyGridBagConstraints());
		add(new JScrollPane(table), CommonConstraints.getReminderGridBagConstraints());

		// Registered before the initial setDate so that, if that call fires a date change, the
		// beginning date reaches the model's schedule; today's date is used when the schedule has
		// none.
		dateChooser.addPropertyChangeListener(this);
		Date beginningDate = schedule.getBeginningDate();
		dateChooser.setDate(beginningDate != null ? beginningDate : new Date());
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		dateChooser.setEnabled(enabled);
		actionList.setEnabled(enabled);
		table.setEnabled(enabled);
		// The action list is switched on first, and then the edit action is recomputed so that it
		// stays disabled unless one row is selected.
		if (enabled) {
			tableSelectionChanged();
		}
	}

	public void restoreState(Properties prop, String part) {
		this.state = prop;
		this.stateName = part;

		table.restoreState(prop, part + ".table");
	}

	/**
	 * Only the table is written here; the day dialog's state goes straight into the Properties
	 * held from restoreState each time that dialog closes.
	 */
	public void saveState(Properties prop, String part) {
		table.saveState(prop, part + ".table");
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String action = evt.getPropertyName();

		// Only "date" events copy the chooser's value into the model's schedule; other chooser
		// properties are ignored.
		if ("date".equals(action)) {
			getSchedule().setBeginningDate(dateChooser.getDate());
		}
	}

	public ActionList getActionList() {
		return actionList;
	}

	public WeeklySchedule getSchedule() {
		return getTableModel().getSchedule();
	}

	public JDateChooser getDateChooser() {
		return dateChooser;
	}

	public JTable getTable() {
		return table;
	}

	protected void tableSelectionChanged() {
		// The table allows single selection only, so the count is 0 or 1.
		boolean single = table.getSelectedRowCount() == 1;

		editAction.setEnabled(single);
	}

	protected ScheduleTableModel getTableModel() {
		return (ScheduleTableModel) table.getModel();
	}

	private JDateChooser createDateChooser() {
		JDateChooser c = new JDateChooser(new JTextFieldDateEditor(true, "dd.MM.yyyy", null, ' '));
		Dimension d = c.getPreferredSize();
		// The chooser is widened by 7 pixels beyond its computed preferred size.
		d.width += 7;
		c.setPreferredSize(d);
		return c;
	}

	private ActionList createActionList(Action edit) {
		ActionList result = new ActionList();
		result.addAction(edit);
		return result;
	}

	class EditAction extends IconAction {

		private static final long serialVersionUID = 7987656360341669834L;

		EditAction() {
			super(Messages.getString("WeeklyScheduleEditor.EditAction.title"),
					Messages.getString("WeeklyScheduleEditor.EditAction.tooltip"), "com/priretec/ui/image/", "property.gif");
		}

		public void actionPerformed(ActionEvent e) {
			int row = table.getSelectedRow();
			// No row is selected, which can happen when the action is invoked by a double-click.
			if (row < 0)
				return;

			ScheduleTableModel model = getTableModel();
			// A Calendar day-of-week value, not a row index; it keys both the model's schedule and
			// the default schedule.
			int dayOfWeek = model.getCorrespondenceIndex(row);
			DailySchedule dailySchedule = (DailySchedule) model.getValueAt(row, 1);
			DailySchedule daylyDayOfWeekSchedule = defaultSchedule.getDailySchedule(dayOfWeek);
			// A day without a schedule is edited starting from a new empty DailySchedule.
			if (dailySchedule == null) {
				dailySchedule = new DailySchedule();
			}
			String title = (String) model.getValueAt(row, 0);

			Window w = UITools.getComponentOwner(WeeklyScheduleEditor.this);
			DailyScheduleEditorJDialog dialog =
					new DailyScheduleEditorJDialog(w, title, DailyScheduleEditorJDialog.class.getName() + "helpID", null, daylyDayOfWeekSchedule,
															dailySchedule);
			dialog.pack();

			dialog.setLocationRelativeTo(w);

			// Key example: stateName "s" gives
			// "s.com.priretec.ui.agenda.DailyScheduleEditorJDialog". The state is restored before
			// the dialog is shown and saved after setVisible returns.
			dialog.restoreState(state, stateName + "." + dialog.getClass().getName());
			dialog.setVisible(true);
			dialog.saveState(state, stateName + "." + dialog.getClass().getName());

			// Status RET_OK is the accepted result; only then is the edited day written back, and the
			// full refresh also recolours the day names.
			if (dialog.getReturnStatus() == OKCancelDlg.RET_OK) {
				dailySchedule = dialog.getEditor().getSchedule();
				model.getSchedule().setDailySchedule(dayOfWeek, dailySchedule);
				model.fireTableDataChanged();
			}
		}
	}

	class ScheduleTable extends StateableJTable {

		private static final long serialVersionUID = 5444112212305833247L;

		ScheduleTable(WeeklySchedule schedule, ActionList actionList) {
			super(new ScheduleTableModel(schedule));

			JPopupMenu popupMenu = createPopupMenu(actionList);
			getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getSelectionModel().addListSelectionListener(new SelectionListener());
			addMouseListener(new ScheduleTableMouseListener(popupMenu));
		}

		private JPopupMenu createPopupMenu(ActionList actions) {
			JPopupMenu popupMenu = new JPopupMenu();
			actions.addToPopupMenu(popupMenu);
			return popupMenu;
		}

		/**
		 * Only the day-name column is recoloured: red for a non-workday or a missing day schedule,
		 * otherwise the default label colour. The colour is set on every column-0 cell, so a
		 * recoloured renderer component is reset each time it is reused.
		 */
		public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
			Component c = super.prepareRenderer(renderer, row, column);

			if (column == 0) {
				DailySchedule s = (DailySchedule) getModel().getValueAt(row, 1);
				if (s != null && s.isWorkday()) {
					c.setForeground(WORKDAY_FOREGROUND);
				} else {
					c.setForeground(HOLIDAY_FOREGROUND);
				}
			}

			return c;
		}
	}

	class ScheduleTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -2458914004314209425L;

		private WeeklySchedule schedule;
		private int[] correspondence;
		private String[] dayNames;

		ScheduleTableModel(WeeklySchedule schedule) {
			// The model edits this copy, and getSchedule() exposes it.
			this.schedule = (WeeklySchedule) schedule.clone();

			correspondence = createCorrespondence();
			dayNames = createDayNames();
		}

		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
				case 0: return String.class;
				case 1: return DailySchedule.class;
				default: return Object.class;
			}
		}

		public int getColumnCount() {
			return 2;
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0: return Messages.getString("WeeklyScheduleEditor.table.column.day.name");
				case 1: return Messages.getString("WeeklyScheduleEditor.table.column.timeinterval.name");
			}
			return "";
		}

		public int getRowCount() {
			// One row per weekday, in the order given by correspondence.
			return 7;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				// getShortWeekdays is indexed by Calendar day values 1 to 7; for example, row 0 in
				// a Monday-first locale maps to 2, which gives Monday's short name.
				case 0: return dayNames[getCorrespondenceIndex(rowIndex)];
				case 1: return schedule.getDailySchedule(getCorrespondenceIndex(rowIndex));
				default: return null;
			}
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			switch (columnIndex) {
				// Case 1 falls through to the default return after storing, so every other column
				// is ignored.
				case 1: schedule.setDailySchedule(getCorrespondenceIndex(rowIndex), (DailySchedule) aValue);
				default: return;
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			switch (columnIndex) {
				case 0: return false;
				case 1: return true;
			}
			return false;
		}

		public int getCorrespondenceIndex(int index) {
			return correspondence[index];
		}

		public WeeklySchedule getSchedule() {
			return schedule;
		}

		// Maps table rows to Calendar day-of-week values, starting at the locale's first day of week
		private int[] createCorrespondence() {
			Calendar c = Calendar.getInstance();
			int fdow = c.getFirstDayOfWeek();
			int[] days = new int[7];
			for (int i = 0; i < days.length; i++) {
				// Wraps past Saturday (7); with a first day of 2 (Monday), rows 0 to 6 become 2,
				// 3, 4, 5, 6, 7, 1.
				int day = i + fdow;
				day = (day > 7) ? (day - 7) : day;
				days[i] = day;
			}
			return days;
		}

		private String[] createDayNames() {
			return DateFormatSymbols.getInstance().getShortWeekdays();
		}
	}

	class ScheduleTableMouseListener extends MousePopupAdapter {

		private JPopupMenu popupMenu;

		ScheduleTableMouseListener(JPopupMenu popupMenu) {
			this.popupMenu = popupMenu;
		}

		public void mousePopup(MouseEvent evt) {
			int row = table.rowAtPoint(evt.getPoint());

			// A right-click on an unselected row selects it first, so the popup's edit action
			// applies to the row under the pointer.
			if (!table.isRowSelected(row)) {
				table.setRowSelectionInterval(row, row);
			}

			popupMenu.pack();
			popupMenu.show(table,
			               evt.getX(),
			               evt.getY());
		}

		public void mouseDoubleClicked(MouseEvent evt) {
			// Calls the edit action directly rather than through the menu; the action itself
			// returns when no row is selected.
			ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
			editAction.actionPerformed(e);
		}
	}

	class SelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
			tableSelectionChanged();
		}
	}
}
