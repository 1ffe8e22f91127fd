/*
 * Base for buttons tied to one named table, taken from the "table" attribute. It resolves and
 * caches the Swing JTable through the edit access, maps the view selection back to document rows
 * and column identifiers, and walks nested "column" elements, passing each to a hook. setAcc must
 * be called before the table helpers, because getTable reads the table view from the stored
 * access.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.view.docview.comp.models.DocTableModel;

import javax.swing.JTable;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Базовый класс для создания ЖЦ по нажатию на кнопку с указанием имени таблицы
 * и заголовков полученных интересных колонок.
 */
public abstract class AbstractTableButton extends AbstractEditProc {

	protected static String TAG_COLUMN = "column";
	protected static String ATTR_TABLE = "table";
	protected static String ATTR_NAME = "name";

	/**
	 * Имя таблицы
	 */
	private String tableName;
	private IEditActionAccess acc;
	private JTable table;

	public AbstractTableButton(String desc) {
		super(desc);
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		tableName = xnode.getAttribute(ATTR_TABLE);
	}

	protected String getTableName() {
		return tableName;
	}

	protected IEditActionAccess getAcc() {
		return acc;
	}

	/**
	 * A different access makes the cached JTable stale, so it is cleared and looked up again on
	 * next use.
	 */
	protected void setAcc(IEditActionAccess acc) {
		if (this.acc != acc) {
			this.acc = acc;
			table = null;
		}
	}

	protected JTable getTable() {
		if (table == null) {
			table = getAcc().getTableView(getTableName()).getTable();
		}
		return table;
	}

	/**
	 * The table behind the view model, which may be filtered, unlike getDocumentTable, which reads
	 * the table from the document content.
	 */
	private IDocTable getDocTable() {
		return ((DocTableModel) getTable().getModel()).getDocTable();
	}

	protected IDocTable getDocumentTable() {
		return getAcc().getDocContent().getTable(getTableName());
	}

	/**
	 * Вернуть определенным образом выделенную строку
	 */
	protected int getSelectedRow() {
		int row = getTable().getSelectedRow();
		// A view row such as 3 is translated to its index in the unfiltered table; -1 for no
		// selection is returned unchanged.
		return row >= 0 ? getDocTable().getUnfilterRowIndex(row) : row;
	}

	/**
	 * Вернуть определенную выделенную колонку
	 */
	protected int getSelectedColumn() {
		return getTable().getSelectedColumn();
	}

	/**
	 * Вернуть имя выделенной колонки
	 */
	protected String getSelectedColumnName() {
		return getColumnName(getSelectedColumn());
	}

	/**
	 * Вернуть имя колонки по индексу
	 */
	protected String getColumnName(int columnIndex) {
		String result;
		// Out-of-range indexes, including -1 when no column is selected, give an empty string
		// instead of throwing.
		if (columnIndex >= 0 && columnIndex < getTable().getColumnCount()) {
			result = getTable().getColumnModel().getColumn(columnIndex)
					.getIdentifier().toString();
		} else {
			result = "";
		}
		return result;
	}

	/**
	 * Загрузить секцию XML
	 */
	protected void loadColumnSection(Element xNode) throws Exception {
		// getElementsByTagName also matches nested descendants, not only direct children.
		NodeList xList = xNode.getElementsByTagName(TAG_COLUMN);
		int size = xList.getLength();
		for (int i = 0; i < size; i++) {
			Element xChild = (Element) xList.item(i);
			String columnName = xChild.getAttribute(ATTR_NAME);
			initColumn(xChild, columnName);
		}
	}

	/**
	 * Загрузить описание колонки
	 */
	protected void initColumn(Element xNode, String columnName) throws Exception {

	}

}
