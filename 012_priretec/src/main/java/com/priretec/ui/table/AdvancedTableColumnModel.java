/*
 * Column model that creates one AdvancedTableColumn per IColumnInfo and copies the name, tooltip,
 * sorting flag and optional header icon from it.
 */
package com.priretec.ui.table;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.table.DefaultTableColumnModel;

public class AdvancedTableColumnModel<T> extends DefaultTableColumnModel {
	private static final long serialVersionUID = 1351514547781762197L;

	public AdvancedTableColumnModel() {
	}
	
	public AdvancedTableColumnModel(List<IColumnInfo<T>> columnsInfo) {
		createColumns(columnsInfo);
	}
	
	protected AdvancedTableColumn createColumn(int index) {
		return new AdvancedTableColumn(index);
	}
	
	protected void configureColumn(AdvancedTableColumn tc, IColumnInfo<T> columnInfo) {
		tc.setToolTipText(columnInfo.getColumnToolTip());
		tc.setHeaderValue(columnInfo.getColumnName());
		tc.setSorting(columnInfo.isSorting());
		Icon icon = columnInfo.getHeaderIcon();
		// With an icon, the header shows the icon through its own renderer instead of the name and
		// is sized so the icon fits; the name stays the identifier.
		if (icon != null) {
			tc.setMinWidth(icon.getIconWidth());
			tc.setPreferredWidth(icon.getIconWidth());
			tc.setHeaderValue(icon);
			IconHeaderRenderer headerRenderer = new IconHeaderRenderer();
			tc.setHeaderRenderer(headerRenderer);
		}
		((JComponent)tc.getHeaderRenderer()).setToolTipText(columnInfo.getColumnToolTip());
		tc.setIdentifier(columnInfo.getColumnName());
	}
	
	public void createColumns(List<IColumnInfo<T>> columnsInfo) {
		// Numbering continues after the existing columns, so a second call appends columns with
		// the following model indexes.
		int index = getColumnCount();
		for (IColumnInfo<T> columnInfo : columnsInfo) {
			AdvancedTableColumn tc = createColumn(index);

			configureColumn(tc, columnInfo);

			addColumn(tc);
			index++;
		}			
	}
}
