package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.TableView;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A form table action: the lots table of the purchase's edit form (FORM/PURCHASE/Edit) names
 * the table actions in TableLink, built on the document table's model; the add action adds a lot and the
 * reference action (Ctrl+1) writes into the selected cell of the name column, and only there. The plain
 * table (no tool panel) shows its row actions in its popup menu, and adding into the empty list adds one row.
 */
class TableActionTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    @Test
    void referenceActionFillsTheSelectedNameCellOfTheEditorsTable() throws Exception {
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("PURCHASE")));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0
                && "PURCHASE".equals(doc.getType().getSystemName()));
        List<JTable> tables = onEdt(() -> findAll(ec.getWindow(), JTable.class));
        JTable table = tables.stream().filter(t -> t.getActionMap().get("TABLE_REF") != null).findFirst()
                .orElseThrow(() -> new AssertionError("no table has the action named in TableLink: " + tables.size()));
        Action refer = table.getActionMap().get("TABLE_REF");

        Action add = table.getActionMap().get("table_insert_row");
        assertTrue(onEdt(() -> ((TableView) table).getActionList().getActionList().contains(add)),
                "the plain table's row actions are in its popup menu");
        assertEquals(0, (int) onEdt(() -> table.getRowCount()));
        onEdt(() -> add.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "table_insert_row")));
        assertEquals(1, (int) onEdt(() -> table.getRowCount()), "the add action adds one lot to the empty list");
        onEdt(() -> table.changeSelection(0, 2, false, false));
        assertFalse(onEdt(() -> refer.isEnabled()), "enabled only in the name column");
        onEdt(() -> {
            table.changeSelection(0, 1, false, false);
            refer.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, "TABLE_REF"));
        });
        assertEquals("999999", onEdt(() -> String.valueOf(table.getValueAt(0, 1))));
        assertEquals("999999", onEdt(() -> String.valueOf(
                ((DocTableModel) table.getModel()).getValue(0, "LOTNAME"))), "the lot's name in the document table");
        SwingUtilities.invokeLater(ec::closeEditFrame);
        java.awt.Dialog ask = waitDialog(d -> !findAll(d, javax.swing.JOptionPane.class).isEmpty(), "save question");
        // the second button of the question is No: the filled lot is not saved
        javax.swing.AbstractButton no = onEdt(() -> findAll(ask, javax.swing.AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }
}
