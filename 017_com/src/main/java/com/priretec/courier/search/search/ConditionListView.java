/*
 * Panel listing search conditions in a table, with a vertical toolbar of actions beside it. The
 * actions are fetched by name from the menu holder after this panel is registered as
 * IConditionListAccess. Their enabled state follows the document types, the data and the selected
 * row. Conditions live in a ConditionTableModel whose list is shared by reference through getData
 * and setData. Editing opens EditConditionDlg, whose window state is kept under the name passed to
 * restoreState.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.IFilter;
import com.priretec.ui.IStateable;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.table.AdvancedTable;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Панель условий поиска.
 * Используется при расширенном поиске.
 */
public class ConditionListView extends JPanel implements IStateable,
					   IConditionListAccess,
					   IActionAccess
{
	/**
	 * Names under which the menu holder supplies this panel's actions and toolbar.
	 */
	private static String ADD_ACTION = "ConditionAddAction";
	private static String EDIT_ACTION = "ConditionEditAction";
	private static String OPEN_ACTION = "ConditionOpenAction";
	private static String DEL_ACTION = "ConditionDeleteAction";
	private static String DEL_ALL_ACTION = "DeleteAllConditionsAction";
	private static String SAVE_ACTION = "ConditionSaveAction";
	private static String TOOL_BAR = "ConditionToolBar";

	private static final String CONFIRM_MESSAGE = "Вы действительно хотите удалить параметр поиска?";
	private static final String CONFIRM_ALL_MESSAGE = "Вы действительно хотите очистить весь список параметров поиска?";
	/**
	 * Filled on the first getPath call and cached after that.
	 */
	private String path;
	private String currFilterName = "";
	private Action editAction;
	private Action addAction;
	private Action deleteAction;
	private Action deleteAllAction;
	private Action openAction;
	private Action saveAction;
	private AdvancedTable table;
	private ConditionTableModel model;
	private List types;
	/**
	 * Имя состояния панели
	 */
	protected String stateName = "";
	/**
	 * Состояние панели
	 */
	protected Properties state;

	/**
	 * Конструктор
	 */
	public ConditionListView() {
		// initComponents must run first, because initTable's model listener and popup menu use the
		// actions it fetches.
		initComponents();
		initTable();
	}

	/**
	 * Конструктор
	 * @param type тип документа
	 */
	public ConditionListView(DocType type) {
		this();
		List l = new ArrayList();
		l.add(type);
		// setDocTypes is called after this(), because it enables actions that only exist once
		// initComponents has run.
		setDocTypes(l);
	}

	/**
	 * Конструктор
	 *@param docTypes список типов документов
	 */
	public ConditionListView(List docTypes) {
		this();
		setDocTypes(docTypes);
	}

	/**
	 * Формирование внешнего вида панели
	 */
	private void initComponents() {
		setBorder(new TitledBorder(new EtchedBorder(), "Параметры поиска"));
		setLayout(new BorderLayout());

		MenuComponentsHolder menuComponentsHolder = MenuCreator.getInstance()
						.getMenuComponentsHolder();
		// The panel registers itself as IConditionListAccess before any action is requested, so
		// the holder can bind the actions to it.
		menuComponentsHolder.initComponents(new Class[] {IConditionListAccess.class},
											new Object[] {this});

		editAction = menuComponentsHolder.getAction(this, EDIT_ACTION);
		addAction = menuComponentsHolder.getAction(this, ADD_ACTION);
		deleteAction = menuComponentsHolder.getAction(this, DEL_ACTION);
		deleteAllAction = menuComponentsHolder.getAction(this, DEL_ALL_ACTION);
		openAction = menuComponentsHolder.getAction(this, OPEN_ACTION);
		saveAction = menuComponentsHolder.getAction(this, SAVE_ACTION);

		IconToolBar bar = (IconToolBar) menuComponentsHolder.getToolBar(TOOL_BAR);

		bar.setFloatable(false);
		bar.setOrientation(JToolBar.VERTICAL);

		add(bar, BorderLayout.EAST);
	}

	/**
	 * Инициализация таблицы
	 */
	private void initTable() {
		model = new ConditionTableModel();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// After every model change, save and delete-all are enabled only while at least
				// one row exists.
				boolean tableIsNotEmpty = model.getRowCount() != 0;
				saveAction.setEnabled(tableIsNotEmpty);
				deleteAllAction.setEnabled(tableIsNotEmpty);
			}
		});
		table = new AdvancedTable(model);
		table.setToolTipText("Условия поиска");
		table.addMouseListener(new ConditionListMouseListener());
		ListSelectionModel smodel = table.getSelectionModel();
		// Single selection keeps edit and delete aimed at one row.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		smodel.addListSelectionListener(new ConditionListSelectionListener());
		add(new JScrollPane(table));
	}

	/**
	 * Геттер
	 */
	public List getDocTypes() {
		return types;
	}

	/**
	 * Сеттер
	 */
	public void setDocTypes(List docTypes) {
		types = docTypes;
		// Open and add need at least one document type. Delete is turned off because the old row
		// selection no longer applies. Edit is left unchanged here.
		openAction.setEnabled(types != null && types.size() != 0);
		addAction.setEnabled(types != null && types.size() != 0);
		deleteAction.setEnabled(false);
	}

	/**
	 * Геттер
	 */
	public String getPath() {
		// Looked up once in the default config; later calls return the cached value.
		if (path == null) path = ConfigProp.getDefaultConfig().getProperty("Searches", "Search");
		return path;
	}

	/**
	 * Геттер
	 */
	public List getData() {
		return model.getData();
	}

	/**
	 * Сеттер
	 */
	public void setData(List data) {
		model.setData(data);
		// No row is selected in the new data, so edit and delete start disabled. data must not be
		// null, since isEmpty is called on it.
		editAction.setEnabled(false);
		deleteAction.setEnabled(false);
		saveAction.setEnabled(!data.isEmpty());
		deleteAllAction.setEnabled(!data.isEmpty());
	}

	public IFilter getFilter() {
		return getFilter(false);
	}

	public IFilter getFilter(boolean all) {
		List searchConditionsList = model.getData();
		SearchFilterBuilder filterBuilder = SearchFilterBuilder.getInstance();
		// The filter is built by SearchFilterBuilder from every condition in the model.
		IFilter result = filterBuilder.buildFilter(searchConditionsList);

		return result;
	}

	public void saveState(java.util.Properties prop, String part) {
		table.saveState(prop, part + ".ConditionTable");
	}

	public void restoreState(java.util.Properties prop, String part) {
		// prop and part are kept for editCondition. Until restoreState is called, state is null
		// and stateName is empty.
		state = prop;
		stateName = part;
		table.restoreState(prop, part + ".ConditionTable");
	}

	class ConditionListMouseListener extends MousePopupAdapter {

		JPopupMenu menu = new JPopupMenu();

		public ConditionListMouseListener() {
			menu.add(addAction);
			menu.add(editAction);
			menu.add(deleteAction);
			menu.pack();
		}

		public void mousePopup(MouseEvent evt) {
			// Selects the row under the pointer before the menu opens, so edit and delete act on
			// it. A point below the last row (-1) leaves the selection as it was.
			int row = table.rowAtPoint(evt.getPoint());
			if (row >= 0) table.setRowSelectionInterval(row, row);
			menu.show(table, evt.getX(), evt.getY());
		}

		public void mouseDoubleClicked(MouseEvent evt) {
			// A double click runs the edit action with the command "open".
			ActionEvent e = new ActionEvent(evt.getSource(),
							ActionEvent.ACTION_PERFORMED,
							"open",
							evt.getModifiers());
			editAction.actionPerformed(e);
		}
	}

	private class ConditionListSelectionListener implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent evt) {
			if (!evt.getValueIsAdjusting()) {
				int row = table.getSelectedRow();
				// Edit and delete are enabled only while a row is selected.
				editAction.setEnabled(row >= 0);
				deleteAction.setEnabled(row >= 0);
			}
		}
	}

	public Window getParentWindow() {
		return UITools.getComponentOwner(this);
	}

	public Component getParentComponent() {
		return getParentWindow();
	}

	public Properties getStateHolder() {
		return state;
	}

	public void setCondition(SearchCondition c) {
		// A null condition is ignored, and the model also ignores duplicates.
		if (c == null) return;
		model.addCondition(c);
	}

	/**
	 * Удаление условия поиска из таблицы
	 */
	public void deleteCondition() {
		int row = table.getSelectedModelRow();

		// Returns without asking for confirmation when no row is selected.
		if (row < 0) return;

		if (UITools.showConfirmDialog(this, CONFIRM_MESSAGE))
			model.removeCondition(row);
	}

	/**
	 * Удаление всех условий поиска из таблицы
	 */
	public void deleteAllConditions() {
		if (UITools.showConfirmDialog(this, CONFIRM_ALL_MESSAGE))
			model.removeAllConditions();
	}

	/**
	 * Редактирование условий поиска
	 */
	public void editCondition() {
		int row = table.getSelectedModelRow();
		// The model returns null for an index outside the list, so with no selection nothing
		// happens.
		SearchCondition c = model.getCondition(row);

		if (c == null) return;

		Window parent = getParentWindow();
		// Any owner that is not a Frame is cast to Dialog.
		EditConditionDlg dlg = parent instanceof Frame ?
						new EditConditionDlg((Frame) parent, c) :
						new EditConditionDlg((Dialog) parent, c);
		// Dialog window state is restored under stateName + ".EditConditionDlg" and written back
		// there once setVisible returns.
		dlg.restoreState(state, stateName + ".EditConditionDlg");
		dlg.setVisible(true);
		dlg.saveState(state, stateName + ".EditConditionDlg");

		// Only an OK result repaints the row.
		if (dlg.getReturnStatus() != EditConditionDlg.RET_OK)
			return;

		model.fireTableRowsUpdated(row, row);
	}

	/**
	 * @return Название текущего фильтра
	 */
	public String getFilterName() {
		return currFilterName;
	}

	/**
	 * Устанавливает новое имя для фильтра
	 * @param newName name of filter
	 */
	public void setFilterName(String newName) {
		currFilterName = newName;
	}

}
