/*
 * Shows the search conditions of the advanced search as a single-selection table, with a vertical
 * toolbar of actions looked up by name from the shared menu holder. The view registers itself as
 * the IConditionListAccess target, so the menu actions call back into its add, edit and delete
 * methods. The enabled state of each action follows the view's state: open and add need document
 * types, edit and delete need a selected row, and save and delete-all need at least one row. The
 * table model owns the live condition list, which callers can read and replace. Table layout is
 * saved under a caller-given prefix, and the same properties feed the edit dialog.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.filter.IFilter;
import com.priretec.ui.IStateable;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.UITools;
import com.priretec.ui.event.ActionChangeListener;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.table.StateableJTable;
import com.priretec.ui.xmlmenu.main.DefaultActionChangeListener;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ConditionListView extends JPanel implements IStateable,
		IConditionListAccess {

	private static final long serialVersionUID = -6971859302006783474L;
	// список имён действий
	private static String ADD_ACTION = "ConditionAddAction";
	private static String EDIT_ACTION = "ConditionEditAction";
	private static String OPEN_ACTION = "ConditionOpenAction";
	private static String DEL_ACTION = "ConditionDeleteAction";
	private static String DEL_ALL_ACTION = "DeleteAllConditionsAction";
	private static String SAVE_ACTION = "ConditionSaveAction";
	private static String TOOL_BAR = "ConditionToolBar";

	/**
	 * Shown by deleteCondition and deleteAllConditions; removal happens only if the user confirms.
	 */
	private static final String CONFIRM_MESSAGE = "Вы действительно хотите удалить параметр поиска?";
	private static final String CONFIRM_ALL_MESSAGE = "Вы действительно хотите очистить весь список параметров поиска?";

	// путь в файловой системе для хранения условий в файлах
	private String path;
	/**
	 * Only stored and returned through getFilterName and setFilterName.
	 */
	private String currFilterName = "";

	// действия
	Action editAction;
	Action addAction;
	Action deleteAction;
	Action deleteAllAction;
	Action openAction;
	Action saveAction;

	// таблица ввода
	StateableJTable table;
	// модель таблицы
	ConditionTableModel model;
	// список доступных
	// типов документов
	private List<DocType> types;

	// для работы с состояниями
	protected String stateName = "";
	/**
	 * Null until restoreState is called; editCondition passes it and stateName to the edit dialog.
	 */
	protected Properties state;

	private MenuComponentsHolder menuComponentsHolder;

	/**
	 * Initializes the Form
	 */
	public ConditionListView() {
		// Order matters: initTable wires a model listener that uses saveAction and
		// deleteAllAction, and a popup menu that adds three actions, so all of them must already
		// be fetched by initComponents.
		initComponents();
		initTable();
	}

	public ConditionListView(DocType type) {
		this();
		// Wraps the single type in a one-element list so it goes through the same setDocTypes
		// path.
		java.util.List<DocType> l = new ArrayList<DocType>(1);
		l.add(type);
		setDocTypes(l);
	}

	public ConditionListView(java.util.List<DocType> types) {
		this();
		setDocTypes(types);
	}

	private void initComponents() {
		setBorder(new javax.swing.border.TitledBorder(
				new javax.swing.border.EtchedBorder(),
				"\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e\u0438\u0441\u043a\u0430"));
		setLayout(new BorderLayout());
		menuComponentsHolder = MenuCreator.getInstance()
				.getMenuComponentsHolder();
		// Registers this view as the IConditionListAccess implementation, so actions built by the
		// holder operate on this instance.
		menuComponentsHolder.initComponents(
				new Class[] { IConditionListAccess.class },
				new Object[] { this });
		// One DefaultActionChangeListener is added to the session listener manager per constructed
		// view.
		Session.getListenerManager().add(ActionChangeListener.class,
				new DefaultActionChangeListener(menuComponentsHolder));
		// Actions are looked up by their names, with this view as the owner.
		editAction = menuComponentsHolder.getAction(this, EDIT_ACTION);
		addAction = menuComponentsHolder.getAction(this, ADD_ACTION);
		deleteAction = menuComponentsHolder.getAction(this, DEL_ACTION);
		deleteAllAction = menuComponentsHolder.getAction(this, DEL_ALL_ACTION);
		openAction = menuComponentsHolder.getAction(this, OPEN_ACTION);
		saveAction = menuComponentsHolder.getAction(this, SAVE_ACTION);

		JToolBar bar = menuComponentsHolder.getToolBar(TOOL_BAR);
		bar.setFloatable(false);
		bar.setOrientation(SwingConstants.VERTICAL);
		add(bar, BorderLayout.EAST);

	}

	private void initTable() {
		model = new ConditionTableModel();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Runs on every model change, so save and delete-all follow the row count; for
				// example, removing the last row disables both.
				boolean tableIsNotEmpty = ConditionListView.this.model
						.getRowCount() != 0;
				ConditionListView.this.saveAction.setEnabled(tableIsNotEmpty);
				ConditionListView.this.deleteAllAction
						.setEnabled(tableIsNotEmpty);
			}
		});

		table = new StateableJTable(model);
		table.setToolTipText("Условия поиска");
		table.addMouseListener(new ConditionListMouseListener());
		ListSelectionModel smodel = table.getSelectionModel();
		// Single selection lets getSelectedRow identify the one row that edit and delete act on.
		smodel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		smodel.addListSelectionListener(new ConditionListSelectionListener());
		JScrollPane scroll = new JScrollPane(table);
		add(scroll);
	}

	class ConditionListSelectionListener implements javax.swing.event.ListSelectionListener {
		public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
			// Only the settled selection updates the edit and delete actions.
			if (evt.getValueIsAdjusting()) {
				return;
			}
			int row = table.getSelectedRow();
			editAction.setEnabled(row >= 0);
			deleteAction.setEnabled(row >= 0);
		}
	}

	public java.util.List<DocType> getDocTypes() {
		return types;
	}

	public void setDocTypes(java.util.List<DocType> _types) {
		types = _types;
		// Open and add need a non-empty type list; null or empty disables both. Delete is disabled
		// until a row is selected again.
		openAction.setEnabled(types != null && types.size() != 0);
		addAction.setEnabled(types != null && types.size() != 0);
		deleteAction.setEnabled(false);
	}

	public String getPath() {
		// Resolved lazily from the session home dir and the "Searches" config property (default
		// "Search"), then cached for later calls.
		if (path == null) {
			Session session = Session.getSession();
			File dir = new File(session.getHomeDir(), session.getConfig()
					.getProperty("Searches", "Search"));
			path = dir.getAbsolutePath();
		}
		return path;
	}

	public java.util.List<SearchCondition> getData() {
		// Returns the model's own list, not a copy, so callers that keep it see later edits.
		return model.getData();
	}

	/**
	 * data must not be null, since isEmpty is called on it. The model keeps this exact list, and
	 * edit and delete stay disabled until a row is selected.
	 */
	public void setData(java.util.List<SearchCondition> data) {
		model.setData(data);
		editAction.setEnabled(false);
		deleteAction.setEnabled(false);
		saveAction.setEnabled(!data.isEmpty());
		deleteAllAction.setEnabled(!data.isEmpty());
	}

	/**
	 * Right-click first selects the row under the pointer, so edit and delete in the popup act on
	 * that row. A double click runs the edit action.
	 */
	class ConditionListMouseListener extends MousePopupAdapter {
		JPopupMenu menu = new JPopupMenu();

		public ConditionListMouseListener() {
			menu.add(addAction);
			menu.add(editAction);
			menu.add(deleteAction);
			menu.pack();
		}

		public void mousePopup(MouseEvent evt) {
			int row = table.rowAtPoint(evt.getPoint());
			if (row >= 0) {
				table.setRowSelectionInterval(row, row);
			}
			menu.show(table, evt.getX(), evt.getY());
		}

		public void mouseDoubleClicked(MouseEvent evt) {
			// The double-click event is passed to the edit action with the command "open" and the
			// mouse modifiers.
			ActionEvent e = new ActionEvent(evt.getSource(),
					ActionEvent.ACTION_PERFORMED, "open", evt.getModifiers());
			editAction.actionPerformed(e);
		}
	}

	public IFilter getFilter() {
		return getFilter(false);
	}

	/**
	 * The filter is built by the SearchFilterBuilder singleton from the model's current condition
	 * list.
	 */
	public IFilter getFilter(boolean all) {
		List<SearchCondition> searchConditionsList = model.getData();
		SearchFilterBuilder filterBuilder = SearchFilterBuilder.getInstance();
		IFilter result = filterBuilder.buildFilter(searchConditionsList);
		return result;
	}

	public void saveState(Properties prop, String part) {
		// Table state is kept under part + ".ConditionTable".
		table.saveState(prop, part + ".ConditionTable");
	}

	public void restoreState(Properties prop, String part) {
		// The properties and prefix are kept so the edit dialog can store its own state beside the
		// table's.
		state = prop;
		stateName = part;
		table.restoreState(prop, part + ".ConditionTable");
	}

	public java.awt.Window getParentWindow() {
		return UITools.getComponentOwner(this);
	}

	/* (non-Javadoc)
	 * @see com.priretec.courier.search.search.IConditionListAccess#getParentComponent()
	 */
	public Component getParentComponent() {
		return getParentWindow();
	}

	public Properties getStateHolder() {
		return state;
	}

	public void setCondition(SearchCondition c) {
		// A null condition is ignored. A duplicate is rejected by the model, and its message is
		// shown as an informational dialog.
		if (c != null) {
			try {
				model.addCondition(c);
			} catch (ConditionExistException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(),
						"Предупреждение", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}

	public void deleteCondition() {
		int row = table.getSelectedRow();
		// Without a selected row nothing happens and no confirmation is asked.
		if (row < 0) {
			return;
		}
		if (UITools.showConfirmDialog(this, CONFIRM_MESSAGE)) {
			model.removeCondition(row);
		}
	}

	public void deleteAllConditions() {
		if (UITools.showConfirmDialog(this, CONFIRM_ALL_MESSAGE)) {
			model.removeAllConditions();
		}
	}

	public void editCondition() {
		int row = table.getSelectedRow();
		// With no selection, row is -1 and getCondition returns null, so the method returns early.
		SearchCondition c = model.getCondition(row);
		if (c == null) {
			return;
		}
		Window parent = getParentWindow();
		EditConditionDlg dlg = new EditConditionDlg(parent, c,
				HelpManager.getHelpBroker("HelpSet"));
		// Dialog state is restored before showing and saved after setVisible returns, under
		// stateName + ".EditConditionDlg".
		dlg.restoreState(state, stateName + ".EditConditionDlg");
		dlg.setVisible(true);
		dlg.saveState(state, stateName + ".EditConditionDlg");
		// 1 - диалог закрыт подтверждением
		if (dlg.getReturnStatus() != 1) {
			return;
		}
		// Only an update notice for the row is fired, so any change must already be on the
		// condition object itself.
		model.fireTableRowsUpdated(row, row);
	}

	public String getFilterName() {
		return currFilterName;
	}

	public void setFilterName(String newName) {
		currFilterName = newName;
	}
}
