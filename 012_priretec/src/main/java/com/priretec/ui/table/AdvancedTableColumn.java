/*
 * Table column whose header renderer copies the header's colours and font, and appends a direction
 * marker to the title of the column that an AdvancedTable currently sorts by. It also stores a
 * per-column sorting flag that the header click handler reads, and lets callers set the header
 * tooltip.
 */
package com.priretec.ui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AdvancedTableColumn extends TableColumn implements ISortableTableColumn {
    private static final long serialVersionUID = -961779822821460130L;
    protected String toolTip;
	protected boolean sorting;
	protected boolean sortAscending = true;
    
    public AdvancedTableColumn(int modelIndex) {
    	super(modelIndex);
		// TableColumn's constructor does not call createDefaultHeaderRenderer, so the renderer is
		// installed here; setToolTipText relies on it being a HeaderRenderer.
		setHeaderRenderer(createDefaultHeaderRenderer());     
    }
    
    public void setToolTipText(String text) {
        ((HeaderRenderer)headerRenderer).setToolTipText(text);
    }

	// ISortableTableColumn
	public void setSorting(boolean s) {
		sorting = s;
	}
	
	public boolean isSorting() {
		return sorting;
	}


    class HeaderRenderer extends DefaultTableCellRenderer {
    	private static final long serialVersionUID = -6961014419469310872L;

		@Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row, int column) {
            JTableHeader header = table.getTableHeader();
            if (header != null) {
                setForeground(header.getForeground());
                setBackground(header.getBackground());
                setFont(header.getFont());
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			String text = (value == null)?"":value.toString();
			if (table instanceof AdvancedTable<?>) {
				// Both column and getSortingColumn are view indexes, so the marker stays with the
				// column when it is dragged. For example, "Sum" on the sorted column renders as
				// "Sum >" when ascending and "Sum <" otherwise.
				if (column == ((AdvancedTable<?>)table).getSortingColumn()) {
					text += (((AdvancedTable<?>)table).isAscending())?" >":" <";
				}
			}
			setText(text);
            return this;
        }
    }
    
    @Override
    protected TableCellRenderer createDefaultHeaderRenderer() {
        HeaderRenderer r = new HeaderRenderer();
        r.setHorizontalAlignment(SwingConstants.CENTER);
        return r;
    }	
	
}
