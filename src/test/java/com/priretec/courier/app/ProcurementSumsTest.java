/*
 * Drives the running client through its main window and document editor to check procurement sums,
 * and calls an export filter directly for the contract check. Each editor test creates its
 * document through the scripting API and saves it, then opens it with the DocumentJobsTest
 * helpers. It then reads or types into the editor's JTable on the event thread and deletes its
 * rows in a finally block by document id. The export test writes its source rows by SQL and
 * deletes them by contract number. The DocumentJobsTest helpers act on DocumentJobsTest.frame,
 * which start sets before any test runs.
 */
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
import com.priretec.courier.ext.process.exchange.finance.FilterProcess;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.view.docview.comp.table.TextCellRenderer;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The money columns of the procurement forms show a lot's sums as stored when the document is
 * opened again and store a sum as typed into a cell, and a repeated export to the budget system adds no contract to the export table twice.
 */
class ProcurementSumsTest {

    @BeforeAll
    static void start() throws Exception {
        // DocumentJobsTest's select, run and editor helpers act on this frame, so it must be set
        // here before the first test calls them.
        DocumentJobsTest.frame = CourierTestHome.start();
    }

    /** The text of a cell as its editor shows it, the column found by its header. */
    private static String cell(JTable table, String header) throws Exception {
        // Runs on the event thread because Swing components are read. Columns are scanned from 0
        // by header text; a header not in the table runs c past the last column and getColumn
        // throws. Only row 0 is read, and the text comes from the editor component set up for that
        // cell, not from the renderer.
        return onEdt(() -> {
            int c = 0;
            while (!header.equals(String.valueOf(table.getColumnModel().getColumn(c).getHeaderValue()))) {
                c++;
            }
            return ((JTextComponent) table.getCellEditor(0, c).getTableCellEditorComponent(table, table.getValueAt(0, c), false, 0, c)).getText();
        });
    }

    @Test
    void demandCardShowsItsLotSumsAsStored() throws Exception {
        // The factory's Doc is wrapped as a scripting Document so its table and cells can be
        // filled by name before the first save gives it an id.
        Document card = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("DEMANDAGREEMENT", true));
        try {
            Table lots = card.getTable("DemandAgreement");
            // One lot at index 0, the only row cell reads; each sum is set with the scale the
            // editor must show back, so 50000.00 keeps its two decimals.
            lots.addRow(0);
            lots.getCell("T_DA_NumberLot", 0).setNumValue(new BigDecimal(3));
            lots.getCell("T_DA_LimitSum", 0).setNumValue(new BigDecimal("50000.00"));
            lots.getCell("T_DA_Volume", 0).setNumValue(new BigDecimal("100.00"));
            card.save();

            // Selects the saved card in the folder Подготовка and opens it as the open command
            // does; editor then finds the edit controller whose document has the card's id.
            DocumentJobsTest.select("Подготовка", card.getId());
            DocumentJobsTest.run(new OpenDocHandler(DocumentJobsTest.frame));
            DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == card.getId());
            // The lot table is the first JTable of the window with exactly one row and more than
            // three columns; get throws if none matches.
            JTable table = onEdt(() -> findAll(ec.getWindow(), JTable.class).stream()
                    .filter(t -> t.getRowCount() == 1 && t.getColumnCount() > 3).findFirst().get());
            assertEquals(List.of("3", "50000.00", "100.00"), List.of(cell(table, "Номер лота"), cell(table, "Лимит"), cell(table, "Объём")));
            DocumentJobsTest.close(ec);
        } finally {
            // Runs even when an assertion fails: the card's lot rows, its fields and its document
            // row are removed by its id, with Doc last.
            sql("DELETE FROM DA_LOT WHERE DOC = " + card.getId(), "DELETE FROM DocField WHERE Doc = " + card.getId(),
                    "DELETE FROM Doc WHERE ID = " + card.getId());
        }
    }

    @Test
    void repeatedExportAddsNoContractTwice() throws Exception {
        // One registry contract registered on 10 March 2026, with its budget-year row for 2026:
        // the period and year the filter runs with below.
        sql("INSERT INTO RNK (REESTNUMCON, PRICE, DATETIMEREGISTER) VALUES ('RNK-2970', 10, '2026-03-10 12:00:00')",
                "INSERT INTO RNK_LS_KBK (REESTNUMCON, YEARBUDGET) VALUES ('RNK-2970', 2026)");
        try {
            FilterProcess filter = new FilterProcess();
            filter.setDb(Session.getCoreManager().getDBMS());
            // The same export runs twice on one FilterProcess, so the count below shows the second
            // pass added no row for the contract.
            for (int run = 0; run < 2; run++) {
                // GregorianCalendar counts months from 0, so month 2 is March and the period is 1
                // to 31 March 2026, which holds the 10 March registration.
                filter.filterByPeriod(new GregorianCalendar(2026, 2, 1).getTime(), new GregorianCalendar(2026, 2, 31).getTime());
                filter.filterByRNK("RNK-2970", 2026);
            }
            // COUNT(*) comes back as a Long, hence 1L as the single cell of the single row.
            assertEquals(List.of(List.of(1L)), rows("SELECT COUNT(*) FROM T_CONTRACT WHERE DOC_NUMBER = 'RNK-2970'"));
        } finally {
            sql("DELETE FROM T_CONTRACT WHERE DOC_NUMBER = 'RNK-2970'", "DELETE FROM RNK_LS_KBK WHERE REESTNUMCON = 'RNK-2970'",
                    "DELETE FROM RNK WHERE REESTNUMCON = 'RNK-2970'");
        }
    }

    /** The keys a user presses for the text, then Enter, sent to the component that holds the focus. */
    private static void typeText(String text) throws Exception {
        // Enter is appended so the edit is committed after the text; "1234,56" becomes eight keys.
        for (char ch : (text + "\n").toCharArray()) {
            // Enter has its own virtual key; every other character gets the extended key code
            // mapped to it.
            int code = ch == '\n' ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(ch);
            // Each key is its own event-thread task that looks up the focus owner again, so keys
            // after one that moves focus go to the new owner.
            onEdt(() -> {
                Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                long when = System.currentTimeMillis();
                owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, when, 0, code, ch));
                if (ch != '\n') {
                    // Only non-Enter characters get a KEY_TYPED event, which must carry
                    // VK_UNDEFINED as its key code; Enter is sent as press and release alone.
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
            // Two empty lots, rows 0 and 1, so the editor's lot table is the one with exactly two
            // rows.
            lots.addRow(0);
            lots.addRow(1);
            purchase.save();

            DocumentJobsTest.select("Подготовка", purchase.getId());
            DocumentJobsTest.run(new OpenDocHandler(DocumentJobsTest.frame));
            DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == purchase.getId());
            JTable table = onEdt(() -> findAll(ec.getWindow(), JTable.class).stream().filter(t -> t.getRowCount() == 2).findFirst().get());
            // Column 2 of the lot table is the one typed into and read; a local so the lambdas can
            // capture it.
            int c = 2;
            onEdt(() -> {
                // Row 0 of column 2 is selected and the table focused, and typing waits for that
                // focus, so the first key reaches the table and starts the edit.
                table.requestFocusInWindow();
                table.changeSelection(0, c, false, false);
            });
            waitFor(() -> onEdt(table::isFocusOwner), "lot table focused");
            typeText("1234,56");
            // the next row's edit started by a double click near the cell's right edge, where the caret lands
            onEdt(() -> {
                Rectangle r = table.getCellRect(1, c, false);
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    // A press and a release with click count 2 and the left button, 2 pixels
                    // inside the cell's right border at half its height; no MOUSE_CLICKED is sent.
                    table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                            r.x + r.width - 2, r.y + r.height / 2, 2, false, MouseEvent.BUTTON1));
                }
            });
            // Typing waits until the started editor holds the focus, or the keys would go to the
            // table.
            waitFor(() -> onEdt(() -> table.getEditorComponent() != null && table.getEditorComponent().isFocusOwner()), "lot sum editor focused");
            typeText("10");
            // Both rows are read through the cell renderer, as the table paints them, not from the
            // model.
            List<String> shown = onEdt(() -> List.of(0, 1).stream().map(r -> ((TextCellRenderer) table.getCellRenderer(r, c)
                    .getTableCellRendererComponent(table, table.getValueAt(r, c), false, false, r, c)).getText()).toList());
            // The comma typed in "1234,56" is shown as a point, and "10" is shown without
            // decimals.
            assertEquals(List.of("1234.56", "10"), shown);

            // Saved with the editor's own Сохранить button; the test waits for isContentActual
            // before reading the stored rows.
            click(ec.getWindow(), "Сохранить");
            DocumentJobsTest.waitShowing(ec::isContentActual, "purchase saved");
            // BigDecimal equality checks scale, so row 1 must come back as 10.00 with two
            // decimals, though the editor showed 10.
            assertEquals(List.of(List.of(new BigDecimal("1234.56")), List.of(new BigDecimal("10.00"))),
                    rows("SELECT LOTSUM FROM PC_LOT WHERE DOC = ? AND ROWINDEX < 2 ORDER BY ROWINDEX", purchase.getId()));
            DocumentJobsTest.close(ec);
        } finally {
            sql("DELETE FROM PC_LOT WHERE DOC = " + purchase.getId(), "DELETE FROM DocField WHERE Doc = " + purchase.getId(),
                    "DELETE FROM Doc WHERE ID = " + purchase.getId());
        }
    }
}
