/*
 * Builds a three-row MoveableRowTableModel with a name and an integer sum column and checks it
 * through the tables that wrap it. AdvancedTable sorts by the chosen column and maps view rows
 * back to model rows, also after a row is added. The model keeps column types, editability, row
 * moves and row copies. StyledTable asks its verifier with model column indexes after columns are
 * reordered. Table work runs inside invokeAndWait; values are gathered into lists there and
 * asserted afterwards on the test thread.
 */
package com.priretec.ui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/** F12-16: tables sort through TableSorter and keep typed rows in their model order. */
class TableSortingTest {

    /**
     * Model order is Берёза 20, абрикос 5, Вишня 12; the sum column is Integer and is marked not
     * editable.
     */
    private static MoveableRowTableModel model() {
        ArrayList<TableColumnInfo> columns = new ArrayList<>();
        columns.add(new TableColumnInfo("name", "Наименование"));
        columns.add(new TableColumnInfo("sum", "Сумма", Integer.class, false));
        MoveableRowTableModel model = new MoveableRowTableModel(3, columns);
        model.addRow(new Object[] { "Берёза", 20 });
        model.addRow(new Object[] { "абрикос", 5 });
        model.addRow(new Object[] { "Вишня", 12 });
        return model;
    }

    /**
     * Reads through the TableModel interface, so it works both on the raw model and on the sorted
     * model a table exposes.
     */
    private static List<Object> column(TableModel m, int col) {
        List<Object> values = new ArrayList<>();
        for (int r = 0; r < m.getRowCount(); r++) values.add(m.getValueAt(r, col));
        return values;
    }

    @Test
    void headerSortingOrdersRowsAndMapsThemBackToTheModel() throws Exception {
        MoveableRowTableModel model = model();
        List<Object> asc = new ArrayList<>(), desc = new ArrayList<>(), added = new ArrayList<>(), byName = new ArrayList<>();
        int[] modelRow = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            AdvancedTable<Object> table = new AdvancedTable<>(model);
            // The first choice of column 1 sorts ascending, 5, 12, 20; view row 0 holds абрикос,
            // which is model row 1.
            table.setSortingColumn(1);
            asc.addAll(column(table.getModel(), 1));
            modelRow[0] = table.convertRowIndexToModel(0);
            // Choosing the same column again reverses the order to 20, 12, 5.
            table.setSortingColumn(1);
            desc.addAll(column(table.getModel(), 1));
            // A row added to the model takes its sorted place at once.
            model.addRow(new Object[] { "Груша", 15 });
            added.addAll(column(table.getModel(), 1));
            // Груша, model row 3, sits at view row 1 in 20, 15, 12, 5.
            modelRow[1] = ((TableMap) table.getModel()).convertModelToRow(3);
            table.setSortingColumn(0);
            // Ignore-case is set after choosing the name column, and the asserted order puts the
            // lower-case абрикос first.
            table.setIgnoreCaseAtSorter(true);
            byName.addAll(column(table.getModel(), 0));
        });
        assertEquals(Arrays.asList(5, 12, 20), asc);
        assertEquals(1, modelRow[0]);
        assertEquals(Arrays.asList(20, 12, 5), desc);
        assertEquals(Arrays.asList(20, 15, 12, 5), added);
        assertEquals(1, modelRow[1]);
        assertEquals(Arrays.asList("абрикос", "Берёза", "Вишня", "Груша"), byName);
    }

    @Test
    void typedModelKeepsColumnTypesAndMovesRows() {
        MoveableRowTableModel model = model();
        assertEquals(Integer.class, model.getColumnClass(1));
        assertEquals("Сумма", model.getColumnName(1));
        assertTrue(model.isCellEditable(0, 0));
        assertFalse(model.isCellEditable(0, 1));
        // Row 1 read by column name "sum" gives абрикос's 5.
        assertEquals(5, model.getValueAt(1, "sum"));

        // Moving row 0 to index 2 gives абрикос, Вишня, Берёза.
        model.moveTo(0, 2);
        assertEquals(Arrays.asList("абрикос", "Вишня", "Берёза"), column(model, 0));
        // Shifting row 1 by -1 moves Вишня up one place, giving Вишня, абрикос, Берёза.
        model.move(new int[] { 1 }, -1);
        assertEquals(Arrays.asList("Вишня", "абрикос", "Берёза"), column(model, 0));

        // Rows handed out are copies; setRow writes back into the stored row.
        Object[] row = model.getRow(0);
        row[1] = 99;
        assertEquals(12, model.getValueAt(0, 1));
        assertTrue(model.setRow(row, 0));
        assertEquals(99, model.getValueAt(0, 1));
        // A row of the wrong length is refused with false and not stored.
        assertFalse(model.setRow(new Object[] { "x" }, 0));

        // Turning editing off for the whole model overrides the name column's own editability.
        model.setEditable(false);
        assertFalse(model.isCellEditable(0, 0));
    }

    @Test
    void verifierIsAskedForTheModelColumnOfAMovedColumn() throws Exception {
        List<Integer> asked = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            StyledTable table = new StyledTable(model());
            table.setStyleModel(new DefaultTableStyleModel());
            table.setVerifier((row, col, m) -> {
                asked.add(col);
                return ITableCellVerifier.VERIFY_OK;
            });
            // After the move, view column 0 shows model column 1.
            table.moveColumn(1, 0); // the user drags "Сумма" in front of "Наименование"
            table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
        });
        // Rendering view cell (0, 0) must have asked the verifier once, with model column 1 and
        // not view column 0.
        assertEquals(Arrays.asList(1), asked);
    }
}
