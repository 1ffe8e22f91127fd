/*
 * A table action that fills a row from a dictionary, chosen per column by configuration. Its first
 * isEnable call runs init, which builds a ToolsForTableAction. That class reads the configuration
 * and calls back initColumn for each column configured for this table. initDict creates a handler
 * instance from the type-to-class map, and ColumnDict records which dictionary field goes to which
 * document column. Each configured column is then registered with setDictionary. The base class
 * invokes that method by reflection when the action fires, and it calls the handler's find for the
 * selected row.
 */
package com.priretec.courier.ext.action.fill;

import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.fill.dict.AbstractDictToTableRow;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.util.Msg;

import java.awt.Component;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DictToRow extends DocTableActionHelper implements InitTableAction {

	private static String TAG_DICT = "dict";
	private static String TAG_FIELD = "field";

	private static String ATTR_TYPE = "type";
	private static String ATTR_NAME = "name";
	private static String ATTR_DICT = "dict";
	private static String ATTR_DOC = "doc";

	private static String TYPE_DICT = "dict";

	private Map<String, ColumnDict> columns;
	private IDocTable model;
	/**
	 * The superclass constructor already calls init. This field initializer runs after that
	 * constructor returns, so it resets tuned to false, and the first isEnable call runs init
	 * again.
	 */
	private boolean tuned = false;

	public DictToRow(JTable table) {
		super(table);
	}

	protected void init() throws Exception {
		// The cast needs a DocTableModel; any other model throws here, and isEnable catches and
		// logs it.
		model = ((DocTableModel)table.getModel()).getDocTable();
		// A fresh map on each init run discards columns registered by an earlier run.
		columns = new HashMap<String, ColumnDict>();

		ToolsForTableAction tools = new ToolsForTableAction(this);
		tools.init();

		Iterator<String> it = columns.keySet().iterator();
		while (it.hasNext()) {
			String columnName = it.next();
			// setDictionary is public with parameters (int, String), which is what the getMethod
			// lookup in the base class needs.
			addEditableColumn(columnName, "setDictionary");
		}
		tuned = true;
	}
	
	public Component getOwner() {
		return table;
	}
	
	public String getTableName() {
		// the editor's table is named before its actions are built; the document table is set later
		return table.getName();
	}

	/**
	 * There is no table-level configuration; only column elements matter here.
	 */
	public void initTable(String tableName, Element xNode, Map<String, String> mapType) {
	}

	protected boolean isEnable(ListSelectionEvent evt) {
		if (!tuned) {
			try {
				init();
			} catch (Exception exc) {
				Msg.logStackTrace(exc);
			} finally {
				// The flag is set even after a failure, so a broken configuration is not re-read
				// on every selection change.
				tuned = true;
			}		
		}
		return super.isEnable(evt);
	}
	
	public void initColumn(String tableName, String columnName, Element xNode, Map<String, String> mapType) {
		NodeList xList = xNode.getElementsByTagName(TAG_DICT);
		// getElementsByTagName searches all descendants, and only the first dict element in
		// document order is used.
		if (xList.getLength() > 0) {
			xNode = (Element)xList.item(0);
			initDict(columnName, xNode, mapType);
		}		
	}

	private void initDict(String columnName, Element xNode, Map<String, String> mapType) {
		String type = xNode.getAttribute(ATTR_TYPE);
		String dict = xNode.getAttribute(ATTR_NAME);

		// DOM getAttribute returns an empty string for an absent attribute, so a missing type
		// falls back to "dict".
		if (type == null || type.length() == 0) {
			type = TYPE_DICT;
		}

		String className = mapType.get(type);
		// A type not declared in mapType leaves the column unregistered, with no message.
		if (className != null) {
			try {
				// The handler class needs a public no-argument constructor. Any failure raises an
				// alert, and the column is not added.
				AbstractDictToTableRow dictProc = (AbstractDictToTableRow)Class.forName(className).newInstance();
				dictProc.setDictionary(dict);
				dictProc.setTable(model);
				dictProc.init(xNode);

				ColumnDict column = new ColumnDict(columnName, dictProc);
				column.init(xNode);

				columns.put(columnName, column);
			} catch (Exception exc) {
				Msg.message(Msg.ALERT, "Ошибка инициализации обработчика " + className);
				Msg.logStackTrace(exc);
			}
		}
	}
	
	public void setDictionary(int row, String columnName) {
		ColumnDict column = columns.get(columnName);
		if (column != null) {
			column.find(row);
		}
	}

	class ColumnDict {
		String columnName;
		AbstractDictToTableRow dictProc;

		ColumnDict(String columnName, AbstractDictToTableRow dictProc) {
			this.columnName = columnName;
			this.dictProc = dictProc;
		}

		/**
		 * Only direct field children are read; each maps a document column (doc) to a dictionary
		 * column (dict).
		 */
		void init(Element xNode) {
			NodeList xList = xNode.getChildNodes();
			int count = xList.getLength();
			for (int i = 0; i < count; i++) {
				Node xChild = xList.item(i);
				if (xChild.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				if (TAG_FIELD.equals(xChild.getNodeName())) {
					String dictColumn = ((Element)xChild).getAttribute(ATTR_DICT);
					String docColumn = ((Element)xChild).getAttribute(ATTR_DOC);
					dictProc. addField(docColumn, dictColumn);
				}
			}
		}

		void find(int row) {
			// The handler is refreshed with the current table state before every lookup rather
			// than only once at setup.
			dictProc.setState(table, state, statePart);
			// The document table is re-read from the base class, which sets it in executeAction
			// just before this call.
			dictProc.setTable(getDocTable());
			dictProc.find(row);
		}

	}

}
