/*
 * Editor contract for TreeTable cells: both methods return the editing component, and the longer
 * form also receives whether the row is a leaf and expanded.
 */
package com.priretec.ui.treetable;

import java.awt.Component;

import javax.swing.CellEditor;

public interface TreeTableCellEditor extends CellEditor {

	Component getTreeTableCellEditorComponent(final TreeTable treeTable,
            final Object value, final boolean selected, final int row,
            final int column);

	Component getTreeTableCellEditorComponent(final TreeTable treeTable,
            final Object value, final boolean selected, final int row,
            final int column, final boolean leaf, final boolean expanded);

}
