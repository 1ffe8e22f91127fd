/*
 * Root node of the tree table that keeps its own copy of the column descriptions;
 * DocTreeTableColumnModel reads this list to answer column name, class, tooltip, icon and count.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.doc.Doc;
import com.priretec.ui.table.IColumnInfo;
import com.priretec.ui.treetable.DefaultTreeTableNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Корневой узел TreeTable.<br>
 * 
 */
public class RootTreeTableNode extends DefaultTreeTableNode {
	
	private static final long serialVersionUID = 6025704299742523401L;
	private List<IColumnInfo<Doc>> columnsInfo = new ArrayList<>(1);

	public RootTreeTableNode(final List<IColumnInfo<Doc>> columnsInfo) {
		setUserObject("Корневой узел");
		setColumnInfos(columnsInfo);
	}

	public void setColumnInfos(final List<IColumnInfo<Doc>> columnsInfo) {
		this.columnsInfo.clear();
		this.columnsInfo.addAll(columnsInfo);
		// The row data gets one cell per column, and its first cell holds DocHolder.class, so the
		// list must contain at least one column.
		rowData = new Object[columnsInfo.size()];
		rowData[0] = DocHolder.class;
	}
	
	public List<IColumnInfo<Doc>> getColumnsInfo() {
		return columnsInfo;
	}
}
