/*
 * A table toolbar action that runs a named BeanShell script on the selected rows of a document
 * table. The script name, icon and content-actual check come from an XML node through initTable.
 * executeAction records the selected row indices in mapTable and then runs the inner
 * ScriptProcess. ScriptProcess finds the script files by name and passes the table's state, owner
 * window and that selection map into the interpreter. The action is enabled only while rows are
 * selected, a script name exists and the document content is actual, unless that check is turned
 * off.
 */
package com.priretec.courier.ext.action.fill;

import bsh.EvalError;
import bsh.Interpreter;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.AbstractTableAction;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Element;

public class TableRowScript extends AbstractTableAction implements InitTableAction {

	private static final long serialVersionUID = -234719214251056057L;

	protected static String ICON_PATH = "com/priretec/courier/image/";
	protected static String ICON_FILE = "book.gif";
	protected static String ICON_TOOLTIP = "Выполнить команду";
	protected static String ICON_TITLE = "Сценарий";

	/**
	 * Имя сценария. Если сценарий не определен, то имя составляется из
	 * системного имени типа документа, имени таблицы и наименования действия.
	 */
	private String script;
	/**
	 * Maps table name to the selected row indices from the last run. The script sees it as
	 * mapTableRows. Hashtable rejects null keys, so the table needs a non-null name.
	 */
	private Map<String, int[]> mapTable = new Hashtable<String, int[]>();
	private ToolsForTableAction tools = new ToolsForTableAction(this);

	/**
	 * Отменяет проверку на актуальность контента (сохранен ли документ)
	 */
	private boolean ignoreContentActual;


	public TableRowScript(JTable table) {
		this(table, ICON_TITLE, ICON_TOOLTIP, ICON_PATH, ICON_FILE);
	}

	public TableRowScript(JTable table, String actName, String tooltip,
			String iconPath, String iconFile) {
		super(table, actName, tooltip, iconPath, iconFile);
		// The property name and default configuration path are set before tools.init() is called.
		tools.setPropertyName("ScriptTableActions");
		tools.setPropertyDefault("Config/ScriptTableActions.xml");
		tools.init();
	}

	public String getScript() {
		// The default name is built once and cached. For example, document type "Invoice", table
		// "Goods" and action name "Sign" give "Invoice.Goods.Sign". setScript(null) brings the
		// default back on the next call.
		if (this.script == null) {
			String typeDoc = tools.getDocContent().getType().getSystemName();
			String tableName = getTableName();
			this.script = typeDoc + '.' + tableName + '.' + getValue(Action.NAME);
		}
		return this.script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	/**
	 * Запускает сценарий, передавая ему выбранные строки таблицы.
	 */
	protected void executeAction(ActionEvent evt) {
		// The selection is stored before the script runs so the script can read it through
		// mapTableRows.
		mapTable.put(getTableName(), table.getSelectedRows());
		ScriptProcess process = new ScriptProcess();
		try {
			process.execute(tools.getDocContent());
		} catch (ECheckFailed exc) {
			MsgBox.showErrorMessage("Ошибка выполнения скрипта.", exc);
		} catch (Exception exc) {
			Msg.logStackTrace(exc);
			MsgBox.showErrorMessage("Ошибка выполнения скрипта.", exc);
		}
	}

	/**
	 * Доступно, когда контент актуален, в таблице как минимум одна строка
	 * выбрана и сценарий определен
	 */
	protected boolean isEnable(ListSelectionEvent evt) {
		// getScript falls back to a generated name, so isEmptyScript is true only when the script
		// was set to an empty string.
		return isContentActual() && table.getSelectedRowCount() > 0
				&& !isEmptyScript();
	}

	private boolean isContentActual() {
		return ignoreContentActual || tools.isContentActual();
	}

	public Component getOwner() {
		return table;
	}

	/**
	 * @return имя таблицы в документе
	 */
	public String getTableName() {
		return table.getName();
	}

	/**
	 * Инициализация действия.
	 *
	 * @param table
	 *            - имя таблицы
	 * @param xNode
	 *            - XML-узел с информацией об действии:
	 *
	 * <pre>     &lt;action script=&quot;Sign&quot; contentActual=&quot;false&quot;/&gt;
	 * </pre>
	 *
	 * <ul>
	 * <li>Атрибут <b>script</b> указывает имя скрипта, который будет
	 * выполняться.
	 * <li>Атрибут <b>contentActual</b> со значением false отменяет проверку
	 * на актуальность контента.
	 * </ul>
	 */
	public void initTable(String table, Element xNode, Map mapType) {
		tools.initAttributes(this, xNode, ICON_PATH);

		String s = xNode.getAttribute("contentActual");
		// DOM getAttribute returns an empty string for a missing attribute. Only the value
		// "false", in any case, turns the check off.
		ignoreContentActual = s.equalsIgnoreCase("false");

		s = xNode.getAttribute("script");
		// A blank or missing script attribute keeps the generated default name.
		if (s != null && s.trim().length() > 0) {
			setScript(s);
		}
	}

	public void initColumn(String table, String column, Element xNode, Map mapType) {
	}

	private boolean isEmptyScript() {
		String s = getScript();
		return s == null || s.length() == 0;
	}

	/**
	 * Runs the action's script through ScriptInvoker, with access to the outer action's table,
	 * state and selection map.
	 */
	class ScriptProcess extends ScriptInvoker {
		protected List<File> initScriptFiles(Document doc) throws Exception {
			return getScriptFiles(TableRowScript.this.getScript());
		}

		protected void initWindow(Interpreter factory) throws EvalError {
			// The base setup runs first, and then the action's own bindings and the oapi package
			// import are added to the same interpreter.
			super.initWindow(factory);
			Window winCmp = UITools.getComponentOwner(TableRowScript.this.table);
			factory.set("stateHolder", TableRowScript.this.state);
			factory.set("windowComponent", winCmp);
			factory.set("mapTableRows", TableRowScript.this.mapTable);

			factory.getNameSpace().importPackage("com.priretec.courier.ext.oapi");

			// The owner window is looked up on each call rather than taken from winCmp, so it
			// follows the table's current window.
			getFactory().setActionAccess(new IActionAccess() {
				public Component getParentComponent() {
					return UITools.getComponentOwner(TableRowScript.this.table);
				}
				public Properties getStateHolder() {
					return TableRowScript.this.state;
				}
			});
		}
	}
}
