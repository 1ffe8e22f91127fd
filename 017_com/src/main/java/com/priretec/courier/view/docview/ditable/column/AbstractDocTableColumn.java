package com.priretec.courier.view.docview.ditable.column;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;

import javax.swing.Icon;
import javax.xml.bind.annotation.XmlAttribute;

public abstract class AbstractDocTableColumn implements IColumnInfo<Doc> {

	private String columnName;  // -  'ключ'
	private String columnToolTip;
	private Class<?> columnClass;
	private Icon icon;

	/**
	 * The no-argument constructor and the setters let JAXB fill a column from its name and toolTip
	 * XML attributes.
	 */
	protected AbstractDocTableColumn() {
	}

	/**
	 * @param columnName
	 * @param columnToolTip
	 */
	protected AbstractDocTableColumn(final String columnName, final String columnToolTip) {
		this(columnName, columnToolTip, null);
	}

	/**
	 * @param columnName
	 * @param columnToolTip
	 * @param icon
	 */
	protected AbstractDocTableColumn(final String columnName, final String columnToolTip, final Icon icon) {
		this.columnName = columnName;
		this.columnToolTip = columnToolTip;
		this.icon = icon;
	}

	@Override
	@XmlAttribute(name="name")
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	@XmlAttribute(name="toolTip")
	public String getColumnToolTip() {
		return columnToolTip;
	}

	public void setColumnToolTip(String columnToolTip) {
		this.columnToolTip = columnToolTip;
	}

	public void setColumnClass(Class<?> columnClass) {
		this.columnClass = columnClass;
	}

	public Class<?> getColumnClass() {
		return columnClass;
	}

	/**
	 * Если нужно, то возвращает иконку ячейки, иначе <code>null</code>
	 * @return
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * Если нужно, то возвращает иконку заголовка, иначе <code>null</code>
	 * @return
	 */
	@Override
	public Icon getHeaderIcon() {
		// Base columns have no header icon; subclasses that need one override this.
		return null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The name alone, as in equals; a null name contributes zero.
		result = prime * result + ((getColumnName() == null) ? 0 : getColumnName().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality depends on the name alone and accepts any IColumnInfo implementation; a null
		// name on this side throws.
		return obj instanceof IColumnInfo && getColumnName().compareTo(((IColumnInfo<?>) obj).getColumnName()) == 0;
	}

	/**
	 * Возвращает <code>true</code> если для данной
	 * колонки выполняется сортировка.
	 * По умолчанию возвращается <code>true</code>.
	 *
	 * @return
	 *            , если для данной колонки выполняется сортировка.
	 */
	public boolean isSorting() {
		// Every column sorts unless a subclass returns false.
		return true;
	}

}
