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

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Issue 29 (6, 7): the money columns of the procurement forms show a lot's sums as stored when the document is opened again,
 * and a repeated export to the budget system adds no contract to the export table twice.
 */
class ProcurementSumsTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.frame = CourierTestHome.start();
    }

    /** The text of a cell as its editor shows it, the column found by its header. */
    private static String cell(JTable table, String header) throws Exception {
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
        Document card = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("DEMANDAGREEMENT", true));
        try {
            Table lots = card.getTable("DemandAgreement");
            lots.addRow(0);
            lots.getCell("T_DA_NumberLot", 0).setNumValue(new BigDecimal(3));
            lots.getCell("T_DA_LimitSum", 0).setNumValue(new BigDecimal("50000.00"));
            lots.getCell("T_DA_Volume", 0).setNumValue(new BigDecimal("100.00"));
            card.save();

            DocumentJobsTest.select("Подготовка", card.getId());
            DocumentJobsTest.run(new OpenDocHandler(DocumentJobsTest.frame));
            DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == card.getId());
            JTable table = onEdt(() -> findAll(ec.getWindow(), JTable.class).stream()
                    .filter(t -> t.getRowCount() == 1 && t.getColumnCount() > 3).findFirst().get());
            assertEquals(List.of("3", "50000.00", "100.00"), List.of(cell(table, "Номер лота"), cell(table, "Лимит"), cell(table, "Объём")));
            DocumentJobsTest.close(ec);
        } finally {
            sql("DELETE FROM DA_LOT WHERE DOC = " + card.getId(), "DELETE FROM DocField WHERE Doc = " + card.getId(),
                    "DELETE FROM Doc WHERE ID = " + card.getId());
        }
    }

    @Test
    void repeatedExportAddsNoContractTwice() throws Exception {
        sql("INSERT INTO RNK (REESTNUMCON, PRICE, DATETIMEREGISTER) VALUES ('RNK-2970', 10, '2026-03-10 12:00:00')",
                "INSERT INTO RNK_LS_KBK (REESTNUMCON, YEARBUDGET) VALUES ('RNK-2970', 2026)");
        try {
            FilterProcess filter = new FilterProcess();
            filter.setDb(Session.getCoreManager().getDBMS());
            for (int run = 0; run < 2; run++) {
                filter.filterByPeriod(new GregorianCalendar(2026, 2, 1).getTime(), new GregorianCalendar(2026, 2, 31).getTime());
                filter.filterByRNK("RNK-2970", 2026);
            }
            assertEquals(List.of(List.of(1L)), rows("SELECT COUNT(*) FROM T_CONTRACT WHERE DOC_NUMBER = 'RNK-2970'"));
        } finally {
            sql("DELETE FROM T_CONTRACT WHERE DOC_NUMBER = 'RNK-2970'", "DELETE FROM RNK_LS_KBK WHERE REESTNUMCON = 'RNK-2970'",
                    "DELETE FROM RNK WHERE REESTNUMCON = 'RNK-2970'");
        }
    }
}
