/*
 * Shows a sortable one-column table of weekly schedules and lets the user edit, add, copy and
 * delete them. The table works on clones of the list passed in, and getSchedules returns that
 * working list. One action list holds the four actions and fills the table's popup menu. Each
 * selection change re-enables the actions. Edit and add open a single-schedule dialog and keep its
 * state under the key prefix last given to restoreState. verifySchedules rejects lists with
 * duplicate schedules.
 */
package com.priretec.ui.agenda;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.agenda.model.WeeklySchedule;
import com.priretec.ui.table.StateableJTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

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
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**This component is a list of {@link WeeklySchedule} allowing
 * edition, addition, copy and deletion of weekly schedules inside.*/
public class WeeklySchedulesEditor extends JPanel
implements IStateable,IReactionContent
{

	private static final long serialVersionUID = -7190027197958573680L;
	/**
	 * Template for new schedules: add clones it, and both add and edit pass it to the
	 * single-schedule dialog.
	 */
	private WeeklySchedule defaultSchedule;
	
	/**
	 * Holds the four actions in the order edit, add, copy, delete; the table's popup menu is
	 * filled from it, and getActionList exposes it to the enclosing dialog.
	 */
	private ActionList actionList;
	//actions
	private Action editAction;
	private Action addAction;
	private Action copyAction;
	private Action deleteAction;
	
	private ScheduleTable table;
	
	//cache
	private Properties state;
	/**
	 * Properties and key prefix cached by restoreState; edit and add store the single-schedule
	 * dialog's state beneath this prefix.
	 */
	private String stateName;
	
	/**Constructor*/
	public WeeklySchedulesEditor( WeeklySchedule defaultSchedule, List<WeeklySchedule> schedules )
	{
		super(new GridBagLayout());
		
		this.defaultSchedule = defaultSchedule;
		//create actions
		editAction = new EditAction();
		addAction = new AddAction();
		copyAction = new CopyAction();
		deleteAction = new DeleteAction();
		actionList = createActionList( editAction, addAction, copyAction, deleteAction );
		//create table
		table = new ScheduleTable(schedules,actionList);
		// Nothing is selected yet, so edit, copy and delete start disabled; add is never toggled
		// by selection.
		tableSelectionChanged();//update actions
		//create layout
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.fill = GridBagConstraints.NONE;
		//LEFT
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.BOTH;
		// The scroll pane spans two grid columns and takes all extra space in both directions, so
		// the table fills the panel.
		constraints.gridwidth = 2;
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		add(new JScrollPane(table),constraints);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		actionList.setEnabled(enabled);
		table.setEnabled(enabled);
		// Re-running the selection rules after enabling puts edit, copy and delete back in line
		// with the current selection instead of the blanket value given to the action list.
		if( enabled )
			tableSelectionChanged();
	}
	
	@Override
	public void restoreState( Properties prop, String part )
	{
		state = prop;
		stateName = part;
		// Table state is kept under part + ".table", for example "x.table" when part is "x".
		table.restoreState( prop, part + ".table" );
	}
	
	@Override
	public void saveState( Properties prop, String part )
	{
		// Only the table is saved here; dialog state is written into the cached properties each
		// time an edit or add dialog closes.
		table.saveState( prop, part + ".table" );
	}
	
	@Override
	public ActionList getActionList()
	{
		return actionList;
	}
	
	public List<WeeklySchedule> getSchedules()
	{
		// Returns the model's own working list, so later edits in the table show up in it and
		// changes made to it show in the table after a model refresh.
		return getTableModel().getSchedules();
	}
	
	public JTable getTable()
	{
		return table;
	}
	
	/**
	 * Verifies if all schedules of table are different.
	 * @return <code>true</code> if all schedules are different else return <code>false</code>.
	 */
	public boolean verifySchedules()
	{
		List<WeeklySchedule> schedules = getSchedules();
		// Each schedule is checked against the whole list, which is quadratic in size; the loop
		// stops at the first duplicate, so at most one error message is shown.
		for( WeeklySchedule schedule : schedules )
			if( !verifySchedule( schedule ) )
				return false;
		return true;
	}
	/**
	 * Verify if schedule is define only one time.
	 * @param schedule the schedule to verify.
	 * @return <code>true</code> if schedule is define one time else return <code>false</code>.
	 */
	private boolean verifySchedule( WeeklySchedule schedule )
	{
		List<WeeklySchedule> schedules = getSchedules();
		// The first equals match is accepted and a second one marks a duplicate. Example [A, B,
		// A]: checking A matches index 0 (sets one), then index 2, so the error is shown and false
		// returned.
		boolean one = false;
		for( WeeklySchedule s : schedules )
			if( !one && schedule.equals( s ) )
				one = true;
			else if( schedule.equals( s ) )
			{
				showErrorMessage( schedule );
				return false;
			}
		return true;
	}
	
	private void showErrorMessage( WeeklySchedule schedule )
	{
		String pattern = com.priretec.ui.agenda.Messages.getString( "WeeklySchedulesEditor.verifySchedules.error.message" );
		String title = com.priretec.ui.agenda.Messages.getString( "WeeklySchedulesEditor.verifySchedules.error.title" );
		// The schedule fills argument {0} of the localized pattern through its string form.
		String message = MessageFormat.format( pattern, schedule );
		JOptionPane.showMessageDialog( this, message, title, JOptionPane.ERROR_MESSAGE );
	}
	
	private void editActionPerformed() 
	{
		// Edit is enabled only for a single selected row; with no selection the method returns,
		// and on a double-click over several rows the first selected row is used.
		int row = table.getSelectedRow();
		if( row< 0 )
			return;
		//convert row index to model
		RowSorter<? extends TableModel> sorter = table.getRowSorter();
		// The sorter may reorder rows, so the view index must be converted before indexing the
		// model list, which stays in insertion order.
		row = sorter.convertRowIndexToModel( row );
		//find schedule
		ScheduleTableModel model = getTableModel();
		WeeklySchedule schedule = model.getSchedules().get(row);
		//create beginning date message
		Date beginning = schedule.getBeginningDate();
		// A schedule with no beginning date gets an empty date in the dialog title.
		String beginningText = beginning==null?"":WeeklySchedule.BEGINNING_FORMAT.format(beginning);
		//create title
		String pattern = Messages.getString("WeeklyScheduleEditorJDialog.title");
		String title = MessageFormat.format( pattern,beginningText );//create the title with date
		//create dialog
		Window owner = UITools.getComponentOwner(this);//get owner
		// The help ID is the dialog class name followed by "helpID", and no help broker is passed.
		WeeklyScheduleEditorJDialog dialog = new WeeklyScheduleEditorJDialog(owner,title,WeeklyScheduleEditorJDialog.class.getName()+"helpID",
				null, defaultSchedule, schedule );
		dialog.pack();
		dialog.setLocationRelativeTo(owner);//center the dialog to parent
		// The dialog state key is stateName + ".WeeklyScheduleEditorJDialog"; saveState runs once
		// setVisible returns.
		dialog.restoreState( state, stateName+"." + dialog.getClass().getSimpleName() );
		dialog.setVisible( true );
		dialog.saveState( state, stateName+"." + dialog.getClass().getSimpleName() );
		//get the result
		if( dialog.getReturnStatus() == OKCancelDlg.RET_OK )
		{
			schedule = dialog.getEditor().getSchedule();
			// The edited schedule replaces the entry at the model index computed before the dialog
			// opened, and the full data-change event redraws and re-sorts the table.
			model.getSchedules().set( row, schedule );
			model.fireTableDataChanged();
		}
	}
	
	private void addActionPerformed() 
	{
		// Cloning keeps the template unchanged while the user edits the new schedule.
		WeeklySchedule schedule = (WeeklySchedule) defaultSchedule.clone();
		//create beginning date message
		Date beginning = schedule.getBeginningDate();
		String beginningText = beginning==null?"":WeeklySchedule.BEGINNING_FORMAT.format(beginning);
		//create title
		String pattern = Messages.getString("WeeklyScheduleEditorJDialog.title");
		String title = MessageFormat.format( pattern,beginningText );//create the title with date
		//create dialog
		Window owner = UITools.getComponentOwner(this);//get owner
		WeeklyScheduleEditorJDialog dialog = new WeeklyScheduleEditorJDialog(owner,title,WeeklyScheduleEditorJDialog.class.getName()+"helpID",
				null, defaultSchedule, schedule );
		dialog.pack();
		dialog.setLocationRelativeTo(owner);//center the dialog to parent
		dialog.restoreState( state, stateName+"." + dialog.getClass().getSimpleName() );
		dialog.setVisible( true );
		dialog.saveState( state, stateName+"." + dialog.getClass().getSimpleName() );
		//get the result
		if( dialog.getReturnStatus() == OKCancelDlg.RET_OK )
		{
			schedule = dialog.getEditor().getSchedule();
			ScheduleTableModel model = getTableModel();
			List<WeeklySchedule> schedules = model.getSchedules();
			// New schedules go to the end of the model list; where they appear on screen depends
			// on the current sort.
			schedules.add(schedule);
			model.fireTableDataChanged();
		}
	}
	
	private void copyActionPerformed() 
	{
		RowSorter<? extends TableModel> sorter = table.getRowSorter();
		//convert rows index to model
		int[] rows = table.getSelectedRows();
		int[] indexes = new int[rows.length];
		// All view indexes are converted before any clone is appended. Appending at the end never
		// shifts existing model indexes, so the collected indexes stay valid during the loop.
		for( int i=0; i<rows.length; i++ )
			indexes[i] = sorter.convertRowIndexToModel( rows[i] );
		//find schedules and clone them
		ScheduleTableModel tableModel = getTableModel();
		List<WeeklySchedule> schedules = tableModel.getSchedules();
		// Each clone is appended at the end. Example: with four schedules and model rows 1 and 3
		// selected, clones of them land at indexes 4 and 5.
		for( int index : indexes )
			schedules.add( (WeeklySchedule) schedules.get(index).clone() );
		//update the model
		tableModel.fireTableDataChanged();
	}
	
	private void deleteActionPerformed() 
	{
		RowSorter<? extends TableModel> sorter = table.getRowSorter();
		//convert rows index to model
		int[] rows = table.getSelectedRows();
		int[] indexes = new int[rows.length];
		// Selected view rows may map to model indexes in any order once sorted, for example view
		// rows 0 and 1 to model 4 and 1.
		for( int i=0; i<rows.length; i++ )
			indexes[i] = sorter.convertRowIndexToModel( rows[i] );
		//sort indexes to delete from last to first
		Arrays.sort(indexes);
		//delete schedules
		ScheduleTableModel tableModel = getTableModel();
		List<WeeklySchedule> schedules = tableModel.getSchedules();
		// Removing from the highest index down keeps lower indexes valid. With [1, 4], 4 is
		// removed before 1; removing 1 first would shift the old index 4 to 3. The int argument
		// makes this remove-by-index, not remove-by-object.
		for( int i=indexes.length-1; i>-1; i-- )
			schedules.remove(indexes[i]);
		//update the model
		tableModel.fireTableDataChanged();
	}
	
	private void tableSelectionChanged()
	{
		int count = table.getSelectedRowCount();
		// Edit needs exactly one selected row, while copy and delete accept one or more.
		boolean single = count == 1;
		boolean multi = count > 0;
		//only one row
		editAction.setEnabled( single );
		//more than one row
		deleteAction.setEnabled( multi );
		copyAction.setEnabled( multi );
	}
	
	private ScheduleTableModel getTableModel()
	{
		// The cast holds because the table is only ever built around a ScheduleTableModel.
		return (ScheduleTableModel) table.getModel();
	}
	
	/**
	 * Create the list of action.
	 * @return the list of actions.
	 */
	private ActionList createActionList( Action edit, Action add, Action copy, Action delete )
	{
		ActionList actionList = new ActionList();
		actionList.addAction( edit );
		actionList.addAction( add );
		actionList.addAction( copy );
		actionList.addAction( delete );
		return actionList;
	}
	
	/*Actions
	 *-----------------------------------------------------*/
	
	//EDIT**********************************************
	
	private class EditAction extends IconAction 
	{
		private static final long serialVersionUID = -5562696706114194410L;
		//CONSTRUCTION
		private EditAction() 
		{
			super(	com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.EditAction.title"), com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.EditAction.tooltip"), "com/priretec/ui/image/", "property.gif" );
		}
		//ACTION
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Also reached from a double-click in the table, which calls this method directly
			// without going through the button.
			editActionPerformed();
		}
	}
	
	//ADD**********************************************
	
	private class AddAction extends IconAction 
	{
		private static final long serialVersionUID = 7842136097263759541L;
		//CONSTRUCTION
		private AddAction() 
		{
			super(	com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.AddAction.title"), com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.AddAction.tooltip"), "com/priretec/ui/image/", "add.gif" );
		}
		//ACTION
		@Override
		public void actionPerformed(ActionEvent e)
		{
			addActionPerformed();
		}
	}
	
	//COPY********************************************
	
	private class CopyAction  extends IconAction 
	{
		private static final long serialVersionUID = 6787333968273105892L;
		//CONSTRUCTION
		private CopyAction() 
		{
			super(	com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.CopyAction.title"), com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.CopyAction.tooltip"), "com/priretec/ui/image/", "copy.gif" );
		}
		//ACTION
		@Override
		public void actionPerformed(ActionEvent e)
		{
			copyActionPerformed();
		}
	}
	
	//DELETE***************************************************************************************
	
	private class DeleteAction  extends IconAction 
	{
		private static final long serialVersionUID = 5330220114116201015L;
		//CONSTRUCTION
		private DeleteAction() 
		{
			super(	com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.DeleteAction.title"), com.priretec.ui.agenda.Messages.getString("WeeklySchedulesEditor.DeleteAction.tooltip"), "com/priretec/ui/image/", "delete.gif" );
		}
		//ACTION
		@Override
		public void actionPerformed(ActionEvent e)
		{
			deleteActionPerformed();
		}
	}
	
	/*Model
	 *-------------------------------------------------------*/
	
	/**
	 * The model of the schedules table.
	 */
	@SuppressWarnings("synthetic-access")
	private class ScheduleTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -2030074835023693907L;
		/**
		 * Working list of clones owned by the model; changes to it never reach the list given to
		 * the constructor.
		 */
		private List<WeeklySchedule> schedules;
		
		private ScheduleTableModel( List<WeeklySchedule> schedules )
		{
			super();
			// Every element is cloned, so the editor never changes the caller's schedule objects.
			setSchedules( schedules );
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			switch( columnIndex )
			{
			case 0:
				// Declaring WeeklySchedule as the column class lets the table choose a renderer
				// registered for that class, falling back to the Object renderer.
				return WeeklySchedule.class;
			}
			return Object.class;
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public String getColumnName(int column) 
		{
			switch( column )
			{
			case 0:
				return Messages.getString("WeeklySchedulesEditor.table.column.schedule.name");
			}
			return "";
		}

		@Override
		public int getRowCount() {
			return schedules.size();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) 
		{
			switch( columnIndex )
			{
			case 0:
				return schedules.get(rowIndex);
			}
			return null;
		}
		
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) 
		{
			switch( columnIndex )
			{
			case 0:
				// Only column 0 exists; the value must be a WeeklySchedule or the cast fails.
				schedules.set(rowIndex,(WeeklySchedule)aValue);
				break;
			}
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// No in-place editing: every change goes through the edit dialog or the actions.
			return false;
		}
		
		public List<WeeklySchedule> getSchedules() {
			return schedules;
		}
		
		public void setSchedules(List<WeeklySchedule> schedules) {
			this.schedules = new ArrayList<WeeklySchedule>( schedules.size() );
			for(WeeklySchedule schedule : schedules )
				this.schedules.add( (WeeklySchedule) schedule.clone() );
		}
	}
	
	/*Table
	 *-------------------------------------------------------*/
	
	/**
	 * The JTable for display the schedules.
	 */
	@SuppressWarnings("synthetic-access")
	private class ScheduleTable extends StateableJTable
	{
		private ScheduleTable( List<WeeklySchedule> schedules, ActionList actionList )
		{
			// Chaining constructors lets the same model instance go both to the table and to its
			// row sorter.
			this( new ScheduleTableModel(schedules), actionList );
		}

		private ScheduleTable( ScheduleTableModel model, ActionList actionList )
		{
			// The sorter is built on this same model, so the action methods can map view rows to
			// model indexes through table.getRowSorter().
			super(model);
			//popup menu
			JPopupMenu popupMenu = createPopupMenu(actionList);
			//sorter
			setRowSorter( new TableRowSorter<ScheduleTableModel>( model ) );
			//listeners
			getSelectionModel().addListSelectionListener( new SelectionListener() );
			// The popup menu built from the shared action list is shown by this listener on a
			// popup trigger.
			addMouseListener( new ScheduleTableMouseListener( popupMenu ) );
		}
		
		/**
		 * Create the popup menu with the actions of the list.
		 * @return the popup menu.
		 */
		private JPopupMenu createPopupMenu( ActionList actionList )
		{
			JPopupMenu popupMenu = new JPopupMenu();
			actionList.addToPopupMenu(popupMenu);
			return popupMenu;
		}
	}
	
	@SuppressWarnings("synthetic-access")
	private class SelectionListener implements ListSelectionListener 
	{
		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Runs on every selection event, including adjusting ones during a drag, so action
			// states track the selection continuously.
			tableSelectionChanged();
		}
	}
	
	@SuppressWarnings("synthetic-access")
	private class ScheduleTableMouseListener extends MousePopupAdapter
	{
		private JPopupMenu popupMenu;
		
		private ScheduleTableMouseListener( JPopupMenu popupMenu )
		{
			this.popupMenu = popupMenu;
		}
		
		@Override
		public void mousePopup(MouseEvent evt)
		{
			//select the row under the mouse
			int row = table.rowAtPoint( evt.getPoint() );
			// A right-click on an unselected row makes it the only selection; a right-click inside
			// an existing selection keeps it, so copy and delete still apply to all the selected
			// rows.
			if( !table.isRowSelected(row) )
				table.setRowSelectionInterval( row, row );
			//show the popup menu
			popupMenu.pack();
			// The menu is shown at the click point in the table's own coordinates.
			popupMenu.show( table, evt.getX(), evt.getY() );
		}
		
		@Override
		public void mouseDoubleClicked(MouseEvent evt)
		{
			//edit the selected schedule
			ActionEvent e = new ActionEvent( evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers() );
			// A double-click becomes an "open" action event that keeps the mouse modifiers and is
			// passed straight to the edit action.
			editAction.actionPerformed( e );
		}
	}
}
