/*
 * Drives the statistics imports end to end. Each import runs on a background thread while the test
 * answers its file chooser and, when one is expected, its refusal message from the Swing side; the
 * test then checks the rows written. importFile switches the session to local org 300 and adds a
 * temporary report form with code 0609999, undoing both in finally. report writes a file whose
 * name and content carry that form code and a given OKPO. Each test deletes the documents it made
 * by the attachment parameter that records the file name.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.exchange.ImportSystem;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.DocCheckResult;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics report import of exchange/imports.xml, run as the statistics organisation:
 * a report file whose form code and OKPO agree with its name and with the organisation's OKPO
 * becomes a report document with the file attached under a unique name; a file named with another
 * OKPO is refused with the check's message. The report's virtual fields give its form and OKPO and
 * its check passes it; a report whose file holds another OKPO fails the check. The import of
 * free-format documents makes a document of any chosen file, attached under its name with ".free".
 */
class StatImportTest {
    @TempDir
    File dir;

    /** Imports the file by the import system as the statistics organisation; gives the number of documents made */
    private int importFile(String name, File file, String refusal) throws Exception {
        CourierTestHome.start();
        // Import/STAT is created relative to the working directory, not the temporary dir, before
        // the import starts.
        new File("Import/STAT").mkdirs();
        LocalOrg own = Session.getSession().getCurrentOrg();
        // The original org is saved first, so finally can restore it even when the import fails or
        // times out.
        Session.getSession().setCurrentOrg((LocalOrg) LocalOrg.getLocalOrg(300));
        // Registers form 0609999, so the form code in the report's name and content resolves to
        // 'Проверочная форма', the name the tests assert.
        sql("INSERT INTO qref_Stat_Report_Forms (CODE, NAME, TYPE) VALUES ('0609999', 'Проверочная форма', '1')");
        try {
            ImportSystem system = ImportSystem.getImportSystem(name);
            // importDoc blocks on its file dialog, so it runs off the test thread. A checked
            // exception is wrapped and surfaces from run.get as an ExecutionException.
            CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return system.importDoc(new NullProgressIndicator());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Waits for a dialog holding a JFileChooser, then selects and approves the file on the
            // event dispatch thread, where Swing components must be touched.
            java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] {file});
                chooser.approveSelection();
            });
            // A null refusal means no message box is expected. Otherwise the option pane showing
            // that text is answered so that the import can return.
            if (refusal != null) {
                answerOptionPane(refusal);
            }
            // The 60-second limit turns a hung import into a TimeoutException instead of a stuck
            // build.
            return run.get(60, TimeUnit.SECONDS);
        } finally {
            Session.getSession().setCurrentOrg(own);
            sql("DELETE FROM qref_Stat_Report_Forms WHERE CODE = '0609999'");
        }
    }

    private File report(String okpo) throws Exception {
        // The name follows form_OKPO_year_unique, e.g. 0609999_01300300_2026_<nanos>.xml. The
        // nanoTime part keeps the OriginalFileName parameter unique, and the tests find the
        // document by that parameter.
        File file = new File(dir, "0609999_" + okpo + "_2026_" + System.nanoTime() + ".xml");
        Files.writeString(file.toPath(), "<report code=\"0609999\"><title><item name=\"okpo\" value=\"" + okpo + "\"/></title></report>");
        return file;
    }

    @Test
    void reportFileBecomesAReportDocument() throws Exception {
        File file = report("01300300");
        // Finds the document through the OriginalFileName parameter of its attachment and reads
        // the ReportName parameter of that same attachment, which must carry the form name.
        String query = "SELECT Doc.Org, Doc.DocType, AttachParam.ParamValue FROM Doc, Attach, AttachParam WHERE Attach.Doc = Doc.ID"
                + " AND AttachParam.Attach = Attach.ID AND AttachParam.Name = 'ReportName' AND Attach.ID IN"
                + " (SELECT Attach FROM AttachParam WHERE Name = 'OriginalFileName' AND ParamValue = ?)";
        try {
            assertEquals(1, importFile("Отчеты статистики", file, null));
            // Exactly one row is expected: org 300, document type 310 and the form name looked up
            // from the inserted form.
            assertEquals(Arrays.asList(Arrays.asList(300, 310, "Проверочная форма")), CourierTestHome.rows(query, file.getName()));
            Doc doc = CommonUtils.getDocById(((Number) CourierTestHome.rows("SELECT Attach.Doc FROM Attach, AttachParam"
                    + " WHERE AttachParam.Attach = Attach.ID AND AttachParam.Name = 'OriginalFileName' AND AttachParam.ParamValue = ?",
                    file.getName()).get(0).get(0)).intValue());
            // Joining the three virtual fields checks them in one assertion: the form code, the
            // OKPO and the form name.
            assertEquals("0609999 01300300 Проверочная форма", doc.getContent().getField("CODEFORM").getValue() + " "
                    + doc.getContent().getField("OKPO").getValue() + " " + doc.getContent().getField("NAMEFORM").getValue());
            DocCheckResult check = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc);
            assertFalse(check.hasError(), check.toString());
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT Attach.Doc FROM Attach, AttachParam WHERE AttachParam.Attach = Attach.ID"
                    + " AND AttachParam.Name = 'OriginalFileName' AND AttachParam.ParamValue = '" + file.getName() + "')");
        }
    }

    @Test
    void reportNamedWithAnotherOKPOIsRefused() throws Exception {
        // 99999999 does not match the OKPO of org 300, so the import shows the refusal and returns
        // 0 documents.
        File file = report("99999999");
        assertEquals(0, importFile("Отчеты статистики", file, "КОД ОКПО (99999999 ) в имени файла не соответствует ОКПО организации."));
        // No attachment parameter holds the file name, so nothing was stored for the refused file.
        assertTrue(CourierTestHome.rows("SELECT Attach FROM AttachParam WHERE ParamValue = ?", file.getName()).isEmpty());
    }

    @Test
    void reportWhoseFileHoldsAnotherOKPOFailsItsCheck() throws Exception {
        CourierTestHome.start();
        // The document is built in memory and not saved; only the check group of its type runs on
        // it.
        Doc doc = DocumentFactory.getInstance().createDocument("STAT_REPORT", true);
        doc.setOrg(LocalOrg.getLocalOrg(300));
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setDataFile(report("99999999"));
        doc.getContent().getAttaches().addAttach(attach);
        DocCheckResult check = CheckGroup.getCheckGroup(doc.getType()).checkDoc(doc);
        assertTrue(check.toString().contains("КОД ОКПО(99999999) в файле не соответствует ОКПО организации"), check.toString());
    }

    @Test
    void anyFileBecomesAFreeFormatDocument() throws Exception {
        // After import the stored name gains a .free suffix, and the chosen file itself no longer
        // exists.
        File file = new File(dir, "письмо_9558.pdf");
        Files.writeString(file.toPath(), "произвольный документ");
        String query = "SELECT Doc.Org, Doc.Folder, Doc.DocType FROM Doc, Attach, AttachParam WHERE Attach.Doc = Doc.ID"
                + " AND AttachParam.Attach = Attach.ID AND AttachParam.Name = 'FileName' AND AttachParam.ParamValue = ?";
        try {
            assertEquals(1, importFile("Документы произвольного формата (Статистика)", file, null));
            assertEquals(Arrays.asList(Arrays.asList(300, 310, 312)), CourierTestHome.rows(query, "письмо_9558.pdf.free"));
            assertFalse(file.exists());
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT Attach.Doc FROM Attach, AttachParam WHERE AttachParam.Attach = Attach.ID"
                    + " AND AttachParam.Name = 'FileName' AND AttachParam.ParamValue = 'письмо_9558.pdf.free')");
        }
    }

    @Test
    void bookkeepingFilesOfOneYearBecomeOneReport() throws Exception {
        File file = new File(dir, "BUH_0710001_01300300_2025_9558.xml");
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Файл ИдФайл=\"9558\">"
                + "<Документ ОтчетГод=\"2025\" Период=\"34\"/></Файл>");
        String query = "SELECT DISTINCT Doc.Org, Doc.DocType FROM Doc, Attach, AttachParam WHERE Attach.Doc = Doc.ID"
                + " AND AttachParam.Attach = Attach.ID AND AttachParam.ParamValue LIKE 'SO\\_BUH\\_%\\_9558.xml' ESCAPE '\\'";
        try {
            assertEquals(1, importFile("Бухгалтерская отчетность (Статистика)", file, null));
            // DISTINCT folds the rows of several attachments into one org and type pair, so a
            // single report with any number of matching attachments gives one row.
            assertEquals(Arrays.asList(Arrays.asList(300, 310)), CourierTestHome.rows(query));
        } finally {
            sql("DELETE FROM Doc WHERE ID IN (SELECT Attach.Doc FROM Attach, AttachParam WHERE AttachParam.Attach = Attach.ID"
                    + " AND AttachParam.ParamValue LIKE 'SO\\_BUH\\_%\\_9558.xml' ESCAPE '\\')");
        }
    }
}
