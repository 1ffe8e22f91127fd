/*
 * Renders and edits boolean table cells as centred check boxes. Rendering uses the renderer field,
 * and editing uses the separate check box given to DefaultCellEditor. getEditor returns the
 * rendering box so that a column can style it.
 */
package com.priretec.courier.view.docview.comp.table;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BooleanCell 
	extends DefaultCellEditor 
	implements TableCellRenderer, TableCellEditor {
	protected static Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);
	JCheckBox renderer = new JCheckBox();

	public BooleanCell() {
		super(new JCheckBox());
	}

	JComponent getEditor() {
		return renderer;
	}
 
	public Component getTableCellRendererComponent(JTable table, Object value, 
												   boolean isSelected,
												   boolean hasFocus, int row, int column) {
		boolean flag = false;
		// The box is checked only when the value's text is "true", ignoring case; null and any
		// other text leave it unchecked.
		if(value != null) {
			Boolean b = new Boolean(value.toString());
			flag = b.booleanValue();
		}
		renderer.setSelected(flag);
		
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		if (isSelected) {
		    renderer.setBackground(table.getSelectionBackground());
		}
		else {
		    renderer.setBackground(UIManager.getColor("Panel.background"));
		}

		// A focused cell gets the focus border. If it is also editable, the focus background
		// replaces the selection or panel background set above.
		if (hasFocus) {
		    renderer.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));

		    if (table.isCellEditable(row, column)) {
				renderer.setBackground(UIManager.getColor("Table.focusCellBackground"));		
		    }
		}
		else {
		    renderer.setBorder(noFocusBorder);
		}
   		return renderer;
	}

	public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
		JComponent c = (JComponent)super.getTableCellEditorComponent
			(table, value, isSelected, row, column);
		// Centring is attempted inside a catch, so a failed cast still lets the editor component
		// be returned.
		try {
			((JCheckBox)c).setHorizontalAlignment(SwingConstants.CENTER);
		} catch (Exception ea) {
		}
		
		if (isSelected) {
		    c.setBackground(table.getSelectionBackground());
		}
		else {
		    c.setBackground(table.getBackground());
		}	
		// The editor always shows the focus border, while the renderer shows it only when the cell
		// has focus.
		c.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
		return c;
	}

	/**
	 * Returns the rendering box's current size, which is whatever size it was last given, not a
	 * size computed for the given row or column.
	 */
	public Dimension getCellBounds(JTable table, int rowIndex, int columnIndex) {
		return renderer.getSize();
	}
}
