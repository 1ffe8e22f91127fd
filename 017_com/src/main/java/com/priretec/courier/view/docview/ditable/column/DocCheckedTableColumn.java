package com.priretec.courier.view.docview.ditable.column;

import javax.swing.Icon;

public class DocCheckedTableColumn extends IconifiedDocTableColumn  {

	public DocCheckedTableColumn(String columnName, String methodName, String columnToolTip, Icon icon) {
		super(columnName, methodName, columnToolTip, icon);
	}

	/**
	 * Если нужно, то возвращает иконку заголовка, иначе <code>null</code>
	 * @return
	 */
	@Override
	public Icon getHeaderIcon() {
		// Overrides the parent so this column's header never shows an icon.
		return null;
	}

}
