/*
 * A panel showing a sortable, one-column table of copied day schedules, with Edit, Add and Delete
 * actions in its popup menu and in whatever else its ActionList is added to. Edit and Add open an
 * EditedDailyScheduleEditorJDialog on a copy, and the model list changes only when that dialog
 * returns OK; Delete removes the selected rows directly. After every change the table model fires
 * a data-changed event. Selection changes switch the actions on and off. restoreState caches the
 * Properties and key prefix, which each day dialog then uses to restore and save its own state.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.agenda.model.DailySchedule;
import com.priretec.ui.agenda.model.EditedDailySchedule;
import com.priretec.ui.table.StateableJTable;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

/**This component is a list of {@link EditedDailySchedule} (days whose schedule differs from the
 * week) allowing edition, addition and deletion of the days inside.*/
public class EditedDailySchedulesEditor extends JPanel
implements IStateable,IReactionContent
{
	private static final long serialVersionUID = 4180473396290371637L;

	/**
	 * Starting point for new days and passed to every day dialog; when null, Add starts from a
	 * fresh DailySchedule.
	 */
	private DailySchedule defaultSchedule;

	private ActionList actionList;
	private Action editAction;
	private Action addAction;
	private Action deleteAction;

	private StateableJTable table;
	private ScheduleTableModel tableModel;

	//cache
	private Properties state = new Properties();
	/**
	 * Key prefix cached by restoreState; while it is still empty, a dialog's keys start with the
	 * dot, e.g. ".EditedDailyScheduleEditorJDialog".
	 */
	private String stateName = "";

	public EditedDailySchedulesEditor( DailySchedule defaultSchedule, List<EditedDailySchedule> schedules )
	{
		super(new BorderLayout());
		this.defaultSchedule = defaultSchedule;
		// Each name selects both the message keys and the handler that
		// ScheduleAction.actionPerformed runs.
		editAction = new ScheduleAction("Edit", "property.gif");
		addAction = new ScheduleAction("Add", "add.gif");
		deleteAction = new ScheduleAction("Delete", "delete.gif");
		actionList = new ActionList();
		actionList.addAction( editAction );
		actionList.addAction( addAction );
		actionList.addAction( deleteAction );

		tableModel = new ScheduleTableModel( schedules );
		table = new StateableJTable( tableModel );
		// With a sorter, view rows can differ from model rows, so every handler converts indexes
		// before touching the schedules list.
		table.setRowSorter( new TableRowSorter<ScheduleTableModel>( tableModel ) );
		final JPopupMenu popupMenu = new JPopupMenu();
		actionList.addToPopupMenu( popupMenu );
		table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				tableSelectionChanged();
			}
		});
		table.addMouseListener( new MousePopupAdapter() {
			@Override
			public void mousePopup(MouseEvent evt) {
				int row = table.rowAtPoint( evt.getPoint() );
				// A right-click on an unselected row selects only that row, so the popup acts on
				// it; a right-click on an already selected row keeps a multi-row selection for
				// Delete; rowAtPoint gives -1 below the last row.
				if( row >= 0 && !table.isRowSelected(row) )
					table.setRowSelectionInterval( row, row );
				popupMenu.pack();
				popupMenu.show( table, evt.getX(), evt.getY() );
			}

			@Override
			public void mouseDoubleClicked(MouseEvent evt) {
				// Calls the handler directly, which edits the lowest selected row or does nothing
				// when none is selected.
				editActionPerformed();
			}
		});
		// Sets the initial action states: with no selection, Edit and Delete start disabled.
		tableSelectionChanged();
		add( new JScrollPane(table), BorderLayout.CENTER );
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		actionList.setEnabled(enabled);
		table.setEnabled(enabled);
		// actionList.setEnabled(true) would enable Edit and Delete regardless of the selection, so
		// their states are recomputed.
		if( enabled )
			tableSelectionChanged();
	}

	@Override
	public void restoreState( Properties prop, String part )
	{
		// Cached so that the day dialogs keep their own state under the same part.
		state = prop;
		stateName = part;
		table.restoreState( prop, part + ".table" );
	}

	@Override
	public void saveState( Properties prop, String part )
	{
		table.saveState( prop, part + ".table" );
	}

	@Override
	public ActionList getActionList()
	{
		return actionList;
	}

	/**
	 * The edited copies of the days, in the order they were added.
	 */
	public List<EditedDailySchedule> getSchedules()
	{
		// Returns the model's own list, so changes made through it reach the table without firing
		// any event.
		return tableModel.schedules;
	}

	/**
	 * Every day must have a date, and no date may be given twice.
	 */
	public boolean verifySchedules()
	{
		List<EditedDailySchedule> schedules = getSchedules();
		for( int i = 0; i < schedules.size(); i++ )
		{
			EditedDailySchedule s = schedules.get(i);
			// indexOf uses equals, so a later entry equal to an earlier one fails at its own
			// index: for [A, B, A2] with A2 equal to A, i=2 gives indexOf 0.
			if( s.getCalendar() == null || schedules.indexOf(s) != i )
			{
				String pattern = Messages.getString( "EditedDailySchedulesEditor.verifySchedules.error.message" );
				String title = Messages.getString( "EditedDailySchedulesEditor.verifySchedules.error.title" );
				// Only the first failing schedule is reported; it fills {0} of the message
				// pattern.
				JOptionPane.showMessageDialog( this, MessageFormat.format( pattern, s ), title, JOptionPane.ERROR_MESSAGE );
				return false;
			}
		}
		return true;
	}

	private void editActionPerformed()
	{
		int row = table.getSelectedRow();
		if( row < 0 )
			return;
		row = table.getRowSorter().convertRowIndexToModel( row );
		// The dialog works on a clone, so Cancel leaves the row as it was; on OK the returned
		// schedule replaces the row at its model index.
		EditedDailySchedule schedule = showDialog( (EditedDailySchedule) getSchedules().get(row).clone() );
		if( schedule != null )
		{
			getSchedules().set( row, schedule );
			tableModel.fireTableDataChanged();
		}
	}

	private void addActionPerformed()
	{
		// A clone is used so that editing the new day never changes defaultSchedule itself.
		DailySchedule daily = defaultSchedule == null ? new DailySchedule() : (DailySchedule) defaultSchedule.clone();
		EditedDailySchedule schedule = showDialog( new EditedDailySchedule( daily ) );
		if( schedule != null )
		{
			// Appended at the end of the model list; the sorter may show it elsewhere.
			getSchedules().add( schedule );
			tableModel.fireTableDataChanged();
		}
	}

	private void deleteActionPerformed()
	{
		int[] rows = table.getSelectedRows();
		// Selected view rows are mapped to model indexes first; e.g. model indexes 4 and 1 sort to
		// [1, 4], then 4 is removed before 1.
		int[] indexes = new int[rows.length];
		for( int i=0; i<rows.length; i++ )
			indexes[i] = table.getRowSorter().convertRowIndexToModel( rows[i] );
		// Removed from last to first, so the earlier indexes stay valid.
		Arrays.sort(indexes);
		for( int i=indexes.length-1; i>-1; i-- )
			getSchedules().remove(indexes[i]);
		// One event after all removals refreshes the table once.
		tableModel.fireTableDataChanged();
	}

	/**
	 * Opens the day dialog on the schedule; null when it is cancelled.
	 */
	private EditedDailySchedule showDialog( EditedDailySchedule schedule )
	{
		Window owner = UITools.getComponentOwner(this);
		String title = Messages.getString("EditedDailyScheduleEditorJDialog.title");
		EditedDailyScheduleEditorJDialog dialog = new EditedDailyScheduleEditorJDialog( owner, title,
				EditedDailyScheduleEditorJDialog.class.getName()+"helpID", null, defaultSchedule, schedule );
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// Restore and save share the cached Properties under stateName plus the dialog's simple
		// class name, so the next dialog reopens as the last one was left.
		dialog.restoreState( state, stateName+"." + dialog.getClass().getSimpleName() );
		dialog.setVisible( true );
		dialog.saveState( state, stateName+"." + dialog.getClass().getSimpleName() );
		// Any status other than RET_OK, including a closed window, yields null.
		return dialog.getReturnStatus() == OKCancelDlg.RET_OK ? dialog.getEditor().getSchedule() : null;
	}

	private void tableSelectionChanged()
	{
		int count = table.getSelectedRowCount();
		// Edit needs exactly one row; Delete needs at least one.
		editAction.setEnabled( count == 1 );
		deleteAction.setEnabled( count > 0 );
	}

	/**
	 * Edit, Add or Delete, by the name in its message keys.
	 */
	private class ScheduleAction extends IconAction
	{
		private static final long serialVersionUID = -3171937931470416213L;
		private final String name;

		private ScheduleAction( String name, String icon )
		{
			super( Messages.getString("EditedDailySchedulesEditor." + name + "Action.title"),
					Messages.getString("EditedDailySchedulesEditor." + name + "Action.tooltip"), "com/priretec/ui/image/", icon );
			this.name = name;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Any name other than Edit or Add deletes.
			if( name.equals("Edit") )
				editActionPerformed();
			else if( name.equals("Add") )
				addActionPerformed();
			else
				deleteActionPerformed();
		}
	}

	/**
	 * Copies of the days; the caller's list and objects stay unchanged.
	 */
	private static class ScheduleTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -6050311417367424151L;
		/**
		 * Holds clones from the constructor; getSchedules hands out this list itself.
		 */
		private final List<EditedDailySchedule> schedules;

		private ScheduleTableModel( List<EditedDailySchedule> schedules )
		{
			this.schedules = new ArrayList<EditedDailySchedule>( schedules.size() );
			for( EditedDailySchedule schedule : schedules )
				this.schedules.add( (EditedDailySchedule) schedule.clone() );
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Every column reports EditedDailySchedule, and there is only one.
			return EditedDailySchedule.class;
		}

		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int column) {
			return Messages.getString("EditedDailySchedulesEditor.table.column.schedule.name");
		}

		public int getRowCount() {
			return schedules.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Each cell is the whole schedule object; columnIndex is ignored.
			return schedules.get(rowIndex);
		}
	}
}
