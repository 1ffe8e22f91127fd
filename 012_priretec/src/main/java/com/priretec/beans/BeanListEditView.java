/*
 * Shows a list of beans of one class in a scrollable table and offers edit, add and delete
 * actions, plus move-up and move-down when built as ordered. Selection changes go from the table's
 * selection model through TableSelectionListener, which enables the actions by selection count and
 * contiguity and then re-fires the event to listeners registered on this view. Edit and add open
 * an OK/Cancel dialog. On OK, the bean is saved through ICreationAccess or, for a DBMSObject with
 * a non-null DBMS, through DBMSObjectFactory, and then the table model is updated. The dialogs
 * restore and save their state only after restoreState has supplied the Properties and the name
 * prefix that the actions read.
 */
package com.priretec.beans;

import com.priretec.ui.AdvancedPopupMenu;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.StateableHolder;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.table.TableSorter;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DBMSObjectFactory;
import com.priretec.util.ICreationAccess;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 *	Представление списка бинов в таблице
 *	с действиями редактирования, добавления и удаления (ActionList)
 *	и сохранением состояния (IStateable)
 */
public class BeanListEditView<T> extends JScrollPane implements IStateable, IReactionContent {
	//----------------- constants
	public final static String BEAN_DELETED = "beanDeleted";
	/**
	 * Property names fired by addBean and deleteBean, with null as the old value and the affected
	 * bean as the new value. BEAN_DELETED is fired only for ICreationAccess beans.
	 */
	public final static String BEAN_APPENDED = "beanAppended";

	private static final long serialVersionUID = -2574923251247065003L;
	//----------------- private constants
	private static final String EDIT_DLG_STATE_PART = ".EditDlg";
	/**
	 * Suffixes appended to stateName to key each dialog's saved state. The create suffix is used
	 * only when stateDifferentNames is true; otherwise the add dialog shares the edit dialog's
	 * key.
	 */
	private static final String CREATE_DLG_STATE_PART = ".CreateDlg";
	
	//----------------- variables
	private Class<T> beanClass;
	/**
	 * Row indices passed to this model throughout the class come from getSelectedModelRows, so
	 * they are model rows, not view rows.
	 */
	BeanTableModel<T> listData;
	protected AdvancedTable<T> listView;

	protected Action editAction;
	private Action addAction;
	private Action deleteAction;
	protected Action moveUpAction;
	protected Action moveDownAction;
	/**
	 * Holds every action; this is the list shown in the popup menu and returned by getActionList.
	 */
	protected ActionList actionList = new ActionList();
	/**
	 * itemActionList is enabled only for exactly one selected row and multiActionList only for
	 * more than one. deleteAction sits in both, so updateState re-enables it through their
	 * intersection.
	 */
	protected ActionList itemActionList = new ActionList();
	protected ActionList multiActionList = new ActionList();
	protected String stateName = "";
	/**
	 * Stays null until restoreState is called; while it is null the dialogs neither restore nor
	 * save state.
	 */
	protected Properties state;
	protected StateableHolder stateableHolder = new StateableHolder();
	protected boolean stateDifferentNames = false;
	
	/**
	 * May be null, in which case DBMSObject beans that are not ICreationAccess are neither saved
	 * nor deleted by this class.
	 */
	private DBMS dbms;
	
	//----------------- constructors
	public BeanListEditView(Class<T> bc, DBMS dbms) throws Exception {
		this(bc, false, dbms);
	}
	public BeanListEditView(Class<T> bc, boolean ordered, DBMS dbms) throws Exception {
		super();
		this.dbms = dbms;
		beanClass = bc;
		listData = new BeanTableModel<T>(beanClass);
		listView = new BeanTable<T>(listData);
		// The table's own state is kept through stateableHolder under the name List, so saveState
		// and restoreState reach it.
		stateableHolder.registryStateable(listView, "List");
		listView.addMouseListener(new TableMouseListener());
		ListSelectionModel smodel = listView.getSelectionModel();
		smodel.addListSelectionListener(new TableSelectionListener());
		// Single selection is the default; multi-row delete and block moves need a wider mode set
		// through setTypeSelectRow.
		setTypeSelectRow(ListSelectionModel.SINGLE_SELECTION);
		initActions(ordered);
		setViewportView(listView);
	}
	public BeanListEditView(Class<T> bc, List<T> list, DBMS dbms) throws Exception {
		this(bc, false, list, dbms);
	}
	public BeanListEditView(Class<T> bc, boolean ordered, List<T> list, DBMS dbms) throws Exception {
		this(bc, ordered, dbms);
		setList(list);
	}
	
	//----------------- properties
	public BeanTableModel<T> getListData(){
		return listData;
	}
	
	//----------------- private methods
	/**
	 *	Инициализация необходимых действий(ActionList)
	 *	Общедоступные:
	 *		о редактирование(editAction)
	 *		о добавление(addAction)
	 *		о удаление(deleteAction)
	 * Используется дополнительно
	 *		о вверх(moveUpAction)
	 *		о вниз(moveDownAction)
	 */
	private void initActions(boolean ordered) {
		initActions();
		if(ordered)	{
			((TableSorter)listView.getModel()).sortWithComparator(null);
			moveUpAction = new MoveUpAction();
			actionList.addAction(moveUpAction);
			moveDownAction = new MoveDownAction();
			actionList.addAction(moveDownAction);
		}
	}
	
	protected void initActions() {
		editAction = new EditAction();
		addAction = new AddAction();
		deleteAction = new DeleteAction();
		actionList.addAction(editAction);
		actionList.addAction(addAction);
		actionList.addAction(deleteAction);
		itemActionList.addAction(editAction);
		itemActionList.addAction(deleteAction);
		multiActionList.addAction(deleteAction);
	}
	
	//----------------- public methods
	
	/**
	 *	Задает список для отображения
	 */
	public void setList(List<T> list) {
		// The model receives a new ArrayList, so it never holds the caller's list object itself.
		listData.setData(new ArrayList<T>(list));
	}
	
	public int getTypeSelectRow() {
		ListSelectionModel smodel = listView.getSelectionModel(); 
		return smodel.getSelectionMode();
	}
	
	public void setTypeSelectRow(int typeSelectedRow) {
		ListSelectionModel smodel = listView.getSelectionModel(); 
		smodel.setSelectionMode(typeSelectedRow);
	}

	/**
	 *	@return список (ArrayList<T>)
	 */
	public List<T> getList() {
		return listData.getData();
	}
	
	/**
	 * @return Основной список действий 
	 */
	public ActionList getActionList() {
		return actionList;
	}
	
	protected int[] getSelectedRows() {
		return listView.getSelectedModelRows();
	} 
	
	/**
	 * 	@return Номер(№ строки) выделенного бина в таблице
	 */
	protected int getSelectedRow() {
		int[] selectedRows = getSelectedRows(); 
		boolean multiRows = selectedRows.length > 1;
		boolean singleRow = (selectedRows.length == 1);
		// Returns the first selected model row for any non-empty selection, so rows {4, 7} give 4;
		// an empty selection gives -1.
		return ((multiRows) || singleRow ) ? selectedRows[0] : -1;
	}

	protected T getSelectedBean() {
		return getBean(getSelectedRow());
	}
	
	protected T getBean(int row) {
		return listData.getBean(row);
	}
	
	/**
	 * Создатет новый бин
	 */
	protected T createBean() throws Exception {
		// Needs a public no-argument constructor; any reflection exception propagates to
		// AddAction, which shows it as an error.
		return beanClass.newInstance();
	}
	
	/**
	 * Сохраняет сделанные(в диалоге свойств) изменения
	 */
	protected boolean saveBean(T bean) throws Exception {
		// ICreationAccess is checked first, so a bean implementing both interfaces uses its own
		// save. Returns true after saving; addBean and EditAction act on the result, so an
		// override returning false stops the add or the row refresh.
		if (bean instanceof ICreationAccess)
			((ICreationAccess)bean).save(); 
		else {
			if(bean instanceof DBMSObject && dbms != null){
				DBMSObjectFactory.getInstance().save(dbms, (DBMSObject)bean);
			}
		}
		
		return true;
	}

	/**
	 *	Сохраняет бин и добавляет его в список, если его там еще нет
	 */
	protected void addBean(T bean) throws Exception {
		// contains relies on the bean's equals, so a bean equal to one already listed is neither
		// saved nor added again.
		if ((getList() == null) || !getList().contains(bean)) {
			if (saveBean(bean)) {
				listData.addBean(bean);
				firePropertyChange(BEAN_APPENDED, null, bean);
			}
		}
	}
	
	/**
	 * Удаление бина
	 */
	protected boolean deleteBean(T bean) throws Exception {
		if (bean instanceof ICreationAccess)
		{ 
			((ICreationAccess)bean).delete();
			firePropertyChange(BEAN_DELETED, null, bean);
		}
		else {
			if(bean instanceof DBMSObject && dbms != null){
				DBMSObjectFactory.getInstance().delete(dbms, (DBMSObject)bean);
			}
		}
			
		return true;
	}
	
	protected DBMS getDbms(){
		return dbms;
	}

	/**
	 * Удаление выделенных бинов и их строк в списке
	 */
	protected void deleteSelectedBeans() throws Exception{
		int[] rows = getSelectedRows();
		// Rows are removed from highest to lowest so each removal leaves lower indices valid: for
		// {2, 5}, row 5 goes first, whereas removing 2 first would shift that bean to 4.
		Arrays.sort(rows);
		for (int i = rows.length - 1; i >= 0; i--) {
			if (deleteBean(getBean(rows[i]))){
				listData.deleteBean(rows[i]);
			}
		}
	}

	protected void deleteSelectedBean(int selectedRow) throws Exception{
		if (deleteBean(getSelectedBean())){
			listData.deleteBean(selectedRow);
		}
	}

	protected OKCancelDlg createEditDlg(T bean) throws Exception {
		OKCancelDlg dlg;
		Window parent = UITools.getComponentOwner(this);
		// Uses the default edit help ID and no HelpBroker; subclasses override the four-argument
		// overload to supply another dialog.
		dlg = createEditDlg(parent, bean, "com.priretec.beans.BeanEditDlg.Edit", null);
		return dlg;
	}

	protected OKCancelDlg createEditDlg(Window parent, T bean, String helpID, HelpBroker hb) throws Exception {
		return new BeanEditDlg(parent, bean, true, helpID, hb);
	}

	protected OKCancelDlg createAddDlg(T bean) throws Exception {
		OKCancelDlg dlg;
		Window parent = UITools.getComponentOwner(this);
		dlg = createAddDlg(parent, bean, "com.priretec.beans.BeanEditDlg.Add", null);
		return dlg;
	}

	protected OKCancelDlg createAddDlg(Window parent, T bean, String helpID, HelpBroker hb) throws Exception {
		// The add dialog is by default the edit dialog with the add help ID, so overriding
		// createEditDlg changes both.
		return createEditDlg(parent, bean, helpID, hb);
	}
	
	protected void moveBean(int newRow, int oldRow) {
		T bean = listData.getBean(oldRow);
		// newRow is an index in the list after oldRow's bean has been removed; for the one-step
		// moves used here, the bean ends exactly at newRow.
		listData.deleteBean(oldRow);
		listData.insertBeanAt(newRow, bean);
	}
	
	//----------------- actions
	class EditAction extends IconAction {
		private static final long serialVersionUID = -6979767526291856772L;

		EditAction() {
			super("Свойства", "Редактировать свойства", "com/priretec/ui/image/",
					"property.gif");
			// Starts disabled; updateState enables it once exactly one row is selected.
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) {
			try {
				T bean = getSelectedBean();
				if(bean != null){
					OKCancelDlg dlg = createEditDlg(bean);
					if(state != null){
						dlg.restoreState(state, stateName + EDIT_DLG_STATE_PART);
					}
					dlg.setVisible(true);
					if(state != null){
						dlg.saveState(state, stateName + EDIT_DLG_STATE_PART);
					}
					// Only return status RET_OK leads to saveBean; any other status skips the save.
					if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
						boolean result = saveBean(bean);
						if(result){
							// Only the edited row is repainted; the model's contents are the same
							// bean object changed in place by the dialog.
							listData.fireTableRowsUpdated(getSelectedRow(), getSelectedRow());
						}
					}
				}
			} catch (EUserCancelled e) {
			} catch(Exception ex){
				// EUserCancelled is swallowed silently above; any other exception from creating
				// the dialog or saving is shown as an error message.
				MsgBox.showErrorMessage(BeanListEditView.this,
					"Ошибка:", ex);
			}
		}

	}
	
	class AddAction extends IconAction {
		private static final long serialVersionUID = -4312512412718583799L;
		AddAction() {
			super("Добавить", "Добавить новую запись", "com/priretec/ui/image/",
					"add.gif");
		}
		public void actionPerformed(ActionEvent evt) {
			try {
				T bean = createBean();
				OKCancelDlg dlg = createAddDlg(bean);
				// With stateDifferentNames false, add and edit dialogs share one saved state
				// entry.
				String prefix = stateDifferentNames ? CREATE_DLG_STATE_PART : EDIT_DLG_STATE_PART;
				if(state != null){
					dlg.restoreState(state, stateName + prefix);
				}
				dlg.setVisible(true);
				if(state != null){
					dlg.saveState(state, stateName + prefix);
				}
				if (dlg.getReturnStatus() == OKCancelDlg.RET_OK) {
					// addBean saves before adding, so a bean whose save throws never appears in
					// the table.
					addBean(bean);
				}
			} catch (EUserCancelled e) {
			} catch(Exception ex){
				MsgBox.showErrorMessage(BeanListEditView.this,
					"Ошибка добавления:", ex);
			}
		}
	}
	
	class DeleteAction extends IconAction {
		private static final long serialVersionUID = 7466594688016364567L;
		DeleteAction(){
			super("Удалить", "Удалить выделенную запись", "com/priretec/ui/image/",
					"delete.gif");
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) {
			try{
				int[] selectedRows = getSelectedRows();
				int count = selectedRows.length;
				// Nothing happens without a selection, and the confirmation text is singular only
				// for exactly one row.
				if (count != 0) {
					String msg = (count == 1) ? "Вы действительно хотите удалить выделенную запись?"
							: "Вы действительно хотите удалить выделенные записи?";
					if (JOptionPane.showConfirmDialog(BeanListEditView.this, msg,
							"Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						deleteSelectedBeans();
					}
				}
			} catch(Exception ex){
				MsgBox.showErrorMessage(BeanListEditView.this,
					"Ошибка удаления:", ex);	
			}
		}
	}

	//---------- 
	class MoveUpAction extends IconAction {
		private static final long serialVersionUID = 6189125569907407586L;

		MoveUpAction() {
			super("Вверх", "Переместить вверх", "com/priretec/ui/image/",
					"prev.gif");
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) {
			// Enabled only for a contiguous ascending block not starting at row 0. Rows move
			// top-down: for {3, 4}, 3 goes to 2 and then 4 to 3, so the bean from row 2 ends at 4
			// and rows 2 to 3 are reselected.
			int[] rows = getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				moveBean(rows[i] - 1, rows[i]);
			}
			listView.setRowSelectionInterval(rows[0] - 1, rows[rows.length - 1] - 1);
		}
	}
	class MoveDownAction extends IconAction {
		private static final long serialVersionUID = 3177339310262039838L;

		MoveDownAction() {
			super("Вниз", "Переместить вних", "com/priretec/ui/image/",
					"next.gif");
			setEnabled(false);
		}
		public void actionPerformed(ActionEvent evt) {
			// Rows move bottom-up so the bean below the block climbs over it: for {3, 4}, 4 goes
			// to 5 and then 3 to 4, and rows 4 to 5 are reselected.
			int[] rows = getSelectedRows();
			for (int i = rows.length - 1; i >= 0; i--) {
				moveBean(rows[i] + 1, rows[i]);
			}
			listView.setRowSelectionInterval(rows[0] + 1, rows[rows.length - 1] + 1);
		}
	}
	
	class TableMouseListener extends MousePopupAdapter {
		public void mousePopup(MouseEvent evt){
			// A right-click on an unselected row replaces the selection with that row, while a
			// click inside a multi-row selection keeps it. The menu shows every action with its
			// current enabled state.
			int row = listView.rowAtPoint(evt.getPoint());
			if(row >= 0 && !isSelectedRow(row))
				listView.setRowSelectionInterval(row, row);
			JPopupMenu menu = new AdvancedPopupMenu();
			actionList.addToPopupMenu(menu);
			menu.pack();
			menu.show(listView, evt.getX(), evt.getY());
		}
		
		private boolean isSelectedRow(int row){
			boolean result = false;
			int[] selectedRows = getSelectedRows();			
			if(selectedRows != null){
				for(int i = 0; i < selectedRows.length && result == false; i++){
					if(row == selectedRows[i])
						result = true;
				}
			}
			
			return result;
		}

		public void mouseDoubleClicked(MouseEvent evt){
			ActionEvent e = new ActionEvent(evt.getSource(), ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
			// Calling actionPerformed directly bypasses editAction's enabled flag; EditAction
			// itself does nothing when no bean is selected.
			editAction.actionPerformed(e);
		}
	}
	
	//----------------- listeners
	class TableSelectionListener implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent evt) {
			// Acts only once adjusting ends, then re-fires with this view as the source and the
			// same index range.
			if(evt.getValueIsAdjusting() == false)
			{
				updateState();
				ListSelectionEvent event = new ListSelectionEvent(BeanListEditView.this, evt.getFirstIndex(), evt.getLastIndex(), evt.getValueIsAdjusting());
				fireValueChanged(event);
			}
		}
			
		private void updateState() {
			int[] selectedRows = getSelectedRows(); 
			boolean multiRows = selectedRows.length > 1;
			boolean singleRow = (selectedRows.length == 1);
			// For one row, item actions turn on and multi actions off, which also disables delete;
			// the intersection step turns delete back on. Zero rows leave both flags false, so
			// delete stays off.
			itemActionList.setEnabled(singleRow);
			multiActionList.setEnabled(multiRows);
			if (singleRow != multiRows)
				getIntersectionActionList().setEnabled(true);
			boolean enable = isSingleIntervalSelectedRows(selectedRows);
			int first = -1;
			int last = -1;
			if(enable && selectedRows.length > 0){
				first = selectedRows[0];
				last = selectedRows[selectedRows.length - 1];
			}
			if(moveUpAction != null)
				moveUpAction.setEnabled(enable && (first > 0));
			if(moveDownAction != null)
				moveDownAction.setEnabled(enable && (first >= 0) && (last < (listData.getRowCount() - 1)));
		}
		
		/**
		 * Collects actions present in both lists, which with the default actions is only
		 * deleteAction.
		 */
		private ActionList getIntersectionActionList() {
			ActionList intersection = new ActionList();
   			List<?> list = itemActionList.getActionList();
   			Iterator<?> it = multiActionList.getActions();
   			while(it.hasNext()){
   				Action action = (Action)it.next();
   				if(list.contains(action))
   					intersection.addAction(action);
   			}
   			return intersection;
		}
		
	}
	
	/**
	 * Assumes ascending rows: {2, 3, 4} gives true, {2, 4} gives false, and an empty array gives
	 * false.
	 */
	protected boolean isSingleIntervalSelectedRows(int[] selectedRows){
		int i = 1;
		boolean singleInterval = selectedRows.length > 0;
		while(singleInterval && (i < selectedRows.length)){
			singleInterval = (selectedRows[i] - selectedRows[i - 1] == 1);
			i++;
		}
		
		return singleInterval;
	}
	
	//----------------- public methods
	public void saveState(Properties prop, String part) {
		stateableHolder.saveState(prop, part);
	}

	public void restoreState(Properties prop, String part) {
		// The Properties object is kept, and the edit and add dialogs later write their state into
		// it under this part.
		state = prop;
		stateName = part;
		stateableHolder.restoreState(prop, part);
	}
	
	public void removeListSelectionListener(ListSelectionListener listener){
		listenerList.remove(ListSelectionListener.class, listener);
	}
	
	/**
	 * Listeners registered here are notified by fireValueChanged only after the view has updated
	 * its actions.
	 */
	public void addListSelectionListener(ListSelectionListener listener){
		listenerList.add(ListSelectionListener.class, listener);
	}
	
	protected void fireValueChanged(ListSelectionEvent evt){
		ListSelectionListener[] selectionListeners = listenerList.getListeners(ListSelectionListener.class);
		
		for(int i = 0; i < selectionListeners.length; i++){
			selectionListeners[i].valueChanged(evt);
		}
	}
}
