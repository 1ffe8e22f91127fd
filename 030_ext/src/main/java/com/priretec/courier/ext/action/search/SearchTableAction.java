/*
 * A table action that opens the search dialog and remembers the dialog's settings between uses. At
 * construction it reads its configuration through ToolsForTableAction. The initColumn callback
 * fills an ordered map of column names to titles, and this map is passed to each dialog. A failure
 * during setup is logged and shown, and the action is still created with whatever columns were
 * collected.
 */
package com.priretec.courier.ext.action.search;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.action.fill.InitTableAction;
import com.priretec.courier.ext.action.fill.ToolsForTableAction;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Element;

/**
 * Действие поиска данных в таблице
 * 
 */
public class SearchTableAction extends AbstractTableAction implements InitTableAction {
	private static final long serialVersionUID = 7367243435729292018L;
	protected static String ICON_FILE = "search.gif";
	protected static String ICON_TOOLTIP = "Поиск внутри таблицы";
	protected static String ICON_TITLE = "Поиск";
	
	/** Атрибут заголовка колонки */
	private static String ATTR_TITLE = "title";
	
	
	/** Колонки для поиска */
	private Map<String, String> columns;
	/** Модель таблицы */
	private IDocTable model;
	
	
	
	/**
	 * Конструктор действия поиска для таблицы
	 * @param table - таблица данных
	 */
	public SearchTableAction(final JTable table) {
		super(table, ICON_TITLE, ICON_TOOLTIP, "com/priretec/ui/image/", ICON_FILE);
		// Setup errors are caught here, so a configuration problem does not stop the table editor
		// from being built.
		try {
			init();
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка инициализации", exc);
		}
	}
	
	
	
	
	/**
	 * Выполнение действия: открывает диалог поиска
	 * 
	 * @param evt - событие
	 */
	@Override
	protected void executeAction(final ActionEvent evt) {
		// Keys are grouped by state prefix, table name and dialog class. The dialog then appends
		// its document table's name.
		final String part = statePart + '.' + getTableName()
				+ '.' + DlgSearchTable.class.getSimpleName();
		
		final Window owner = UITools.getComponentOwner(table);
		// Any owner that is not a Frame is cast to Dialog, so the table must sit inside a Frame or
		// a Dialog.
		final DlgSearchTable dlg = (owner instanceof Frame)
				? new DlgSearchTable((Frame)owner, table, columns)
				: new DlgSearchTable((Dialog)owner, table, columns);
		// State is loaded before the dialog is shown and written back after setVisible returns.
		dlg.restoreState(state, part);
		dlg.setVisible(true);
		dlg.saveState(state, part);
	}
	
	
	/** Действие доступно всегда */
	@Override
	protected boolean isEnable(final ListSelectionEvent evt) {
		return true;
	}
	
	/**
	 * Инициализация
	 * 
	 * @throws Exception в случае ошибки инициализации
	 */
	protected void init() throws Exception {
		model = ((DocTableModel)table.getModel()).getDocTable();
		// LinkedHashMap keeps columns in the order initColumn adds them, which becomes the row
		// order of the dialog.
		columns = new LinkedHashMap<String, String>();
		final ToolsForTableAction tools = new ToolsForTableAction(this);
		// The property name and default path are the settings ToolsForTableAction uses to find the
		// search configuration.
		tools.setPropertyName("SearchTableActions");
		tools.setPropertyDefault("Config/SearchTableActions.xml");
		tools.init();
	}

	/**
	 * The table itself is reported as the owner component.
	 */
	@Override
	public Component getOwner() {
		return table;
	}

	@Override
	public String getTableName() {
		// the editor's table is named before its actions are built; the document table is set later
		return table.getName();
	}

	/**
	 * Table-level configuration is not used by this action.
	 */
	public void initTable(final String tableName, final Element xNode, final Map<String, String> mapType) {}
	
	public void initColumn(final String tableName, final String columnName, final Element xNode, final Map<String, String> map) {
		// DOM getAttribute returns an empty string when the attribute is missing, and the dialog
		// then shows the column name instead. A repeated column name replaces the earlier title
		// but keeps its original position.
		String title = xNode.getAttribute(ATTR_TITLE);
		this.columns.put(columnName, title);
	}
}
