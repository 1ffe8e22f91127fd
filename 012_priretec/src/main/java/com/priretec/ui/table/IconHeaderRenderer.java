/*
 * Renders a table header cell so it matches the table's own header colours, font and header
 * border, showing an Icon value as an icon alone and any other value as its text, with null giving
 * empty text.
 */
package com.priretec.ui.table;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer that shows an Icon header value instead of text; a tooltip is set by the caller.
 */
public class IconHeaderRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -1792745516917963263L;

	public IconHeaderRenderer() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// With no table or no header, the colours and font left from the previous call stay in
		// place, because this one renderer component is reused for every header cell.
		if (table != null) {
			JTableHeader header = table.getTableHeader();
			if (header != null) {
				setForeground(header.getForeground());
				setBackground(header.getBackground());
				setFont(header.getFont());
			}
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		if (value instanceof Icon) {
			setIcon((Icon) value);
			setText("");
		} else {
			setIcon(null);
			setText((value == null) ? "" : value.toString());
		}
		return this;
	}
}
