package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.handlers.OpenDocHandler;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.view.docview.comp.table.TextCellRenderer;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 34 (3): a sum typed into a lot sum cell of a purchase is stored and shown as typed, the edit started by the key in a
 * selected cell or by a double click in the next row after a point was typed.
 */
class TypedLotSumTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.frame = CourierTestHome.start();
    }

    /** The keys a user presses for the text, then Enter, sent to the component that holds the focus. */
    private static void typeText(String text) throws Exception {
        for (char ch : (text + "\n").toCharArray()) {
            int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
            onEdt(() -> {
                Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                long when = System.currentTimeMillis();
                owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, when, 0, code, ch));
                if (ch != '\n') {
                    owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, ch));
                }
                owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_RELEASED, when, 0, code, ch));
            });
        }
    }

    @Test
    void sumsTypedIntoLotCellsAreStoredAsTyped() throws Exception {
        Document purchase = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("PURCHASE", true));
        try {
            Table lots = purchase.getTable("PC_LOT");
            lots.addRow(0);
            lots.addRow(1);
            purchase.save();

            DocumentJobsTest.select("Подготовка", purchase.getId());
            DocumentJobsTest.run(new OpenDocHandler(DocumentJobsTest.frame));
            DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == purchase.getId());
            JTable table = onEdt(() -> findAll(ec.getWindow(), JTable.class).stream().filter(t -> t.getRowCount() == 2).findFirst().get());
            int c = 2;
            onEdt(() -> {
                table.requestFocusInWindow();
                table.changeSelection(0, c, false, false);
            });
            waitFor(() -> onEdt(table::isFocusOwner), "lot table focused");
            typeText("1234,56");
            // the next row's edit started by a double click near the cell's right edge, where the caret lands
            onEdt(() -> {
                Rectangle r = table.getCellRect(1, c, false);
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                            r.x + r.width - 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
                }
            });
            waitFor(() -> onEdt(() -> table.getEditorComponent() != null && table.getEditorComponent().isFocusOwner()), "lot sum editor focused");
            typeText("10");
            List<String> shown = onEdt(() -> List.of(0, 1).stream().map(r -> ((TextCellRenderer) table.getCellRenderer(r, c)
                    .getTableCellRendererComponent(table, table.getValueAt(r, c), false, false, r, c)).getText()).toList());
            assertEquals(List.of("1234.56", "10"), shown);

            click(ec.getWindow(), "Сохранить");
            DocumentJobsTest.waitShowing(ec::isContentActual, "purchase saved");
            assertEquals(List.of(List.of(new BigDecimal("1234.56")), List.of(new BigDecimal("10.00"))),
                    rows("SELECT LOTSUM FROM PC_LOT WHERE DOC = ? AND ROWINDEX < 2 ORDER BY ROWINDEX", purchase.getId()));
            DocumentJobsTest.close(ec);
        } finally {
            sql("DELETE FROM PC_LOT WHERE DOC = " + purchase.getId(), "DELETE FROM DocField WHERE Doc = " + purchase.getId(),
                    "DELETE FROM Doc WHERE ID = " + purchase.getId());
        }
    }
}
