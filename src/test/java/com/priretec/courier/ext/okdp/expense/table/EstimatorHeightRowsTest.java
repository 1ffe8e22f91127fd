/*
 * Builds a one-column JTable on the event thread with a renderer that reports a height of 50 for
 * the value "tall" and 1 otherwise, then attaches EstimatorHeightRows to it. It checks that row
 * heights follow an inserted row and a full data change, while other rows keep the table's default
 * row height.
 */
package com.priretec.courier.ext.okdp.expense.table;

import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.table.TableMultiRow;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The row heights of the expense table follow its multi-line cells when rows come in or all data changes. */
class EstimatorHeightRowsTest {

    /**
     * Implementing TableMultiRow lets the height logic ask each cell for its bounds; these checks
     * depend only on the height part of the returned size.
     */
    private static class TallRenderer extends DefaultTableCellRenderer implements TableMultiRow {
        public Dimension getCellBounds(JTable table, int row, int col) {
            return new Dimension(10, "tall".equals(table.getValueAt(row, col)) ? 50 : 1);
        }
    }

    @Test
    void measuredHeightsStayOnTheirRowsAfterTheTableTakesTheChange() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}}, new Object[] {"text"});
        JTable table = onEdt(() -> {
            JTable t = new JTable(model);
            t.getColumnModel().getColumn(0).setCellRenderer(new TallRenderer());
            new EstimatorHeightRows().setTable(t);
            // The row is inserted at index 0 after EstimatorHeightRows is attached, which moves
            // "a" and "b" down to rows 1 and 2.
            model.insertRow(0, new Object[] {"tall"});
            return t;
        });
        assertEquals(50, (int) onEdt(() -> table.getRowHeight(0)), "inserted row");
        assertEquals(table.getRowHeight(), (int) onEdt(() -> table.getRowHeight(1)));

        onEdt(() -> {
            // Row 2 held "b" until now; the full data change makes its height be measured again.
            model.setValueAt("tall", 2, 0);
            model.fireTableDataChanged();
        });
        assertEquals(50, (int) onEdt(() -> table.getRowHeight(2)), "after a full data change");
        assertEquals(table.getRowHeight(), (int) onEdt(() -> table.getRowHeight(1)));
    }
}
