/*
 * Tests of the 'Сведения ПФР' import run as the pension organisation. importFile empties
 * Import/PFR, writes one statement file named NAME with the given registration number, starts the
 * import on another thread and clicks 'Импортировать все файлы' in its file-list dialog, returning
 * the import's future. The first test expects a PACHADV and a VEDUPL document with the period,
 * attachment and link between them; the second expects an option pane naming the foreign
 * registration number and no document made.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The pension import "Сведения ПФР" of exchange/imports.xml, run by the pension organisation:
 * a payment statement file of the insurer chosen in its file list becomes a statement document
 * (docTypePfr.xml) linked from the packet's head document; a file of another insurer is refused.
 */
class PensionImportTest {

    /**
     * The name carries 087-001-000400, the registration number the first test also writes into the
     * file body.
     */
    static final String NAME = "PFR-700-Y-2025-ORG-087-001-000400-DCK-00001.XML";

    /** Runs the import as the pension organisation with one file in Import/PFR; gives the number of documents made. */
    static CompletableFuture<Integer> importFile(String regNumber) throws Exception {
        // The folders are relative to the working directory and are created if absent.
        File dir = new File("Import/PFR");
        dir.mkdirs();
        new File("TMP").mkdirs(); // the working folder's TMP (home/TMP), where the packet's description is written
        // Earlier files are deleted so the file list offers only the one written next.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // Only РегистрационныйНомер varies between the tests: 087-001-000400 is imported,
        // 087-001-000999 is refused.
        Files.writeString(new File(dir, NAME).toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ФайлПФР><ИмяФайла>" + NAME
                + "</ИмяФайла><ПачкаВходящихДокументов><ВЕДОМОСТЬ_УПЛАТЫ><ТипДокумента>ВЕДОМОСТЬ_УПЛАТЫ</ТипДокумента>"
                + "<РегистрационныйНомер>" + regNumber + "</РегистрационныйНомер><РасчетныйПериод>2025</РасчетныйПериод>"
                + "</ВЕДОМОСТЬ_УПЛАТЫ></ПачкаВходящихДокументов></ФайлПФР>");
        ImportSystem system = ImportSystem.getImportSystem("Сведения ПФР");
        // importDoc waits on its dialogs, so it runs on another thread while this one handles the
        // file list.
        CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
            try {
                return system.importDoc(new NullProgressIndicator());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Waits for the dialog whose title starts with 'Импорт файлов' before clicking its button.
        java.awt.Dialog dialog = waitDialog(d -> d.getTitle().startsWith("Импорт файлов"), "file list");
        click(dialog, "Импортировать все файлы");
        return run;
    }

    @Test
    void statementFileBecomesAStatementOfTheHeadDocument() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        int last = ((Number) CourierTestHome.rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        // the packet's correspondent, the default recipient of the head document's type for the time of the import
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9410, '087-001', 'УПФР', 0)");
        ExternalOrg upfr = ExternalOrg.getExternalOrg(9410);
        DocType type = DocType.getDocTypeBySystemName("VEDUPL");
        RecipientList recipients = type.getDefaultRecipientList();
        // For the time of the test the type's default recipients are only the UPFR office,
        // whatever the organisation; the original list is put back in finally.
        type.setDefaultRecipientList(new RecipientList() {
            public List getRecipients(LocalOrg org) {
                return new ArrayList<>(List.of(upfr));
            }
        });
        try {
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            CompletableFuture<Integer> r = importFile("087-001-000400");
            Thread.sleep(15000);
            for (java.awt.Window w : java.awt.Window.getWindows()) if (w instanceof java.awt.Dialog && w.isShowing()) System.err.println("DBG " + text((java.awt.Dialog) w));
            // Two documents must be made from the one file.
            assertEquals(2, r.get(60, TimeUnit.SECONDS));
            // Only Org 400 documents above the recorded ID are read, ordered by ID: PACHADV first,
            // then VEDUPL.
            List<List<Object>> docs = CourierTestHome.rows("SELECT D.ID, T.SystemName FROM Doc D JOIN DocType T ON T.ID = D.DocType"
                    + " WHERE D.ID > ? AND D.Org = 400 ORDER BY D.ID", last);
            assertEquals("PACHADV", docs.get(0).get(1), docs.toString());
            assertEquals("VEDUPL", docs.get(1).get(1), docs.toString());
            // The PACHADV document must carry the file's РасчетныйПериод 2025 in PERIOD and
            // exactly one attachment of type 400.
            assertEquals(List.of(List.of("2025")), CourierTestHome.rows(
                    "SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'PERIOD'", docs.get(0).get(0)));
            assertEquals(1, CourierTestHome.rows("SELECT ID FROM Attach WHERE Doc = ? AND AttachType = 400", docs.get(0).get(0)).size());
            // The link row has the VEDUPL document as owner and the PACHADV document as item.
            assertEquals(1, CourierTestHome.rows("SELECT 1 FROM Link WHERE OwnerDoc = ? AND ItemDoc = ?",
                    docs.get(1).get(0), docs.get(0).get(0)).size(), "the statement is linked from the head document");
        } finally {
            type.setDefaultRecipientList(recipients);
            Session.getSession().setCurrentOrg(before);
            // The UPFR row and every Org 400 document above the recorded ID are deleted.
            CourierTestHome.sql("DELETE FROM Org WHERE ID = 9410", "DELETE FROM Doc WHERE ID > " + last + " AND Org = 400");
        }
    }

    @Test
    void fileOfAnotherInsurerIsRefused() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        try {
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            CompletableFuture<Integer> run = importFile("087-001-000999");
            // The text of the pane answered here must name the refused registration number.
            assertTrue(answerOptionPane("принадлежат Страхователю").contains("087-001-000999"));
            // After the refusal the import reports zero documents.
            assertEquals(0, run.get(60, TimeUnit.SECONDS));
        } finally {
            Session.getSession().setCurrentOrg(before);
        }
    }
}
