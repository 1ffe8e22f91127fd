/*
 * A header component that takes its visibility and cell renderer from a table. For an
 * ExtendedTable it follows that table's row header; for any other table it follows the table
 * itself and its column header's default renderer. Painting is done by the NoTableHeaderUI set in
 * the constructor.
 */
package com.priretec.ui.table;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class NoTableHeader extends JComponent {
    private JTable table;
    
    public NoTableHeader(JTable tab){
        super();
        table = tab;
        setUI(new NoTableHeaderUI());
    }
    
    public JTable getTable() { return table; }
    
    public boolean isVisible() {
        if (table instanceof ExtendedTable) {
            return ((ExtendedTable) table).getRowHeader().isVisible();
        } else {
            return table.isVisible();
        }
    }
    
    public TableCellRenderer getHeaderRenderer() {
        if (table instanceof ExtendedTable) {
            return ((ExtendedTable)table).getRowHeader().getHeaderRenderer();
        } else {
            return table.getTableHeader().getDefaultRenderer();
        }
    }
}
