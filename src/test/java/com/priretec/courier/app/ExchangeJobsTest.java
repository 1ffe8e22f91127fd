/*
 * Drives the main window's Import and Export menus through their file choosers and result
 * messages, then checks the written files and the database. The last test calls the pension fund's
 * file transport directly. The window started once for the class is handed to DocumentJobsTest,
 * whose helpers create and select letters. fileAction starts a menu action, shown and answer wait
 * for its messages, and subjects counts documents with a given subject. After a round trip two
 * documents share the subject.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.action.MultiAction;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Import and export of documents through the file actions of the main window's
 * Import and Export menus, in the formats of the FileFormat table.
 */
class ExchangeJobsTest {
    /**
     * Set once in start and used by every test and helper of the class.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        // DocumentJobsTest's static helpers use their own frame field, so it is pointed at the
        // same window.
        DocumentJobsTest.frame = frame;
    }

    /** Runs the menu's file action and answers its file chooser with the file in the named format. */
    static void fileAction(String menu, String name, String format, File file) throws Exception {
        MultiAction multi = (MultiAction) frame.getAction(menu);
        // Null entries are skipped before names are compared, and get() throws if no action has
        // the given name.
        Action action = onEdt(() -> multi.getActionList().getActionList().stream()
                .filter(a -> a != null && name.equals(a.getValue(Action.NAME))).findFirst().get());
        // The action opens a modal file chooser, so it is queued rather than run and awaited on
        // the event thread.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, 0, name)));
        Dialog d = waitDialog(w -> !findAll(w, JFileChooser.class).isEmpty(), "file chooser of " + name);
        onEdt(() -> {
            JFileChooser chooser = findAll(d, JFileChooser.class).get(0);
            // A filter matches when its description begins with the format name followed by " (";
            // if several match, the last one stays selected.
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (f.getDescription().startsWith(format + " (")) {
                    chooser.setFileFilter(f);
                }
            }
            chooser.setSelectedFile(file);
            // approveSelection closes the chooser as if its approve button were pressed.
            chooser.approveSelection();
        });
    }

    /** The window that shows the message; another window shown instead is the failure. */
    static Dialog shown(String message) throws Exception {
        // The reference carries the found dialog out of the lambda, which can only capture
        // effectively final locals.
        java.util.concurrent.atomic.AtomicReference<Dialog> shown = new java.util.concurrent.atomic.AtomicReference<>();
        // The first showing dialog whose text contains the message is kept, and the message also
        // serves as the wait's description.
        DocumentJobsTest.waitShowing(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && text((Dialog) w).contains(message)) {
                    shown.set((Dialog) w);
                    return true;
                }
            }
            return false;
        }, message);
        return shown.get();
    }

    /** Closes the message that tells the result with its first button. */
    static void answer(String message) throws Exception {
        Dialog d = shown(message);
        // The first button found in the dialog is clicked via invokeLater; waiting until the
        // dialog is hidden keeps the next lookup from finding it again.
        javax.swing.AbstractButton first = onEdt(() -> findAll(d, javax.swing.AbstractButton.class).get(0));
        SwingUtilities.invokeLater(first::doClick);
        waitFor(() -> !d.isShowing(), "message closed");
    }

    static int subjects(String subject) throws Exception {
        // One row per document with that subject, so the count is the number of such documents.
        return CourierTestHome.rows("SELECT Doc FROM DocField WHERE Name = 'Subject' AND ValueData = ?", subject).size();
    }

    @Test
    void documentIsExportedToXmlAndImportedBack() throws Exception {
        int id = DocumentJobsTest.newLetter("Экспорт XML");
        DocumentJobsTest.select("Подготовка", id);
        File file = new File(CourierTestHome.dir(), "export/letter.xml");
        file.getParentFile().mkdirs();

        fileAction("ExportAction", "Экспорт в файл", "Документ XML", file);
        // Export first asks about appending to the file name; its first button is taken before the
        // result message appears.
        answer("Дополнять имя файла");
        answer("Экспортировано документов: 1");
        // the file takes a number after the name that the user gives
        File[] written = file.getParentFile().listFiles();
        // The listing must hold exactly one file, whatever name the export gave it.
        assertEquals(1, written.length);
        assertTrue(Files.readString(written[0].toPath()).contains("Экспорт XML"), Files.readString(written[0].toPath()));

        fileAction("ImportAction", "Импорт из файла", "Документ XML", written[0]);
        answer("Импортированно документов: 1");
        // Two documents with the subject means the original and the imported copy.
        DocumentJobsTest.waitShowing(() -> subjects("Экспорт XML") == 2, "imported document");
    }

    @Test
    void documentIsExportedInTheLegacyFormatAndImportedBack() throws Exception {
        int id = DocumentJobsTest.newLetter("Совместимый формат");
        DocumentJobsTest.select("Подготовка", id);
        File dir = new File(CourierTestHome.dir(), "legacy");
        dir.mkdirs();

        fileAction("ExportAction", "Экспорт в файл", "Совместимый формат", new File(dir, "letter"));
        answer("Дополнять имя файла");
        answer("Экспортировано документов: 1");
        File[] written = dir.listFiles();
        assertEquals(1, written.length);
        // The file is read as Cp866 and must begin with the type name LETTER.
        assertTrue(Files.readString(written[0].toPath(), java.nio.charset.Charset.forName("Cp866")).startsWith("LETTER"));

        fileAction("ImportAction", "Импорт из файла", "Совместимый формат", written[0]);
        answer("Импортированно документов: 1");
        DocumentJobsTest.waitShowing(() -> subjects("Совместимый формат") == 2, "imported document");
    }

    @Test
    void documentFieldsAreExportedToExcel() throws Exception {
        int id = DocumentJobsTest.newLetter("Экспорт Excel");
        DocumentJobsTest.select("Подготовка", id);
        File file = new File(CourierTestHome.dir(), "excel/letters.xls");
        file.getParentFile().mkdirs();

        fileAction("ExportAction", "Экспорт в Excel", "Книга Microsoft Excel", file);
        answer("Экспортировано документов: 1");
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            // Every cell of the Export sheet is joined with | so the subject can be found in any
            // row or column.
            org.apache.poi.hssf.usermodel.HSSFSheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(in).getSheet("Export");
            StringBuilder cells = new StringBuilder();
            for (java.util.Iterator<?> rows = sheet.rowIterator(); rows.hasNext();) {
                for (java.util.Iterator<?> c = ((org.apache.poi.hssf.usermodel.HSSFRow) rows.next()).cellIterator(); c.hasNext();) {
                    cells.append(c.next()).append('|');
                }
            }
            assertTrue(cells.toString().contains("Экспорт Excel"), cells.toString());
        }
    }

    @Test
    void pensionFundPacketsGoToTheCorrespondentsFolderAndComeBackAddressedToUs() throws Exception {
        File in = new File(CourierTestHome.dir(), "pfr/in");
        File out = new File(CourierTestHome.dir(), "pfr/out");
        in.mkdirs();
        out.mkdirs();
        try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
            // Organisation 10, UPFR, is mapped to recipient 1, and recipient 1's folder pair is
            // set below to pfr/in and pfr/out.
            st.executeUpdate("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (10, 'UPFR', 'Отделение', 1, 0)");
            st.executeUpdate("INSERT INTO qref_OrgRecipient (SystemName, RecipientID) VALUES ('UPFR', 1)");
        }
        try (java.sql.Connection con = CourierTestHome.db();
                java.sql.PreparedStatement st = con.prepareStatement("INSERT INTO qref_RecipientFolder (ID, FolderIN, FolderOUT) VALUES (1, ?, ?)")) {
            st.setString(1, in.getPath());
            st.setString(2, out.getPath());
            st.executeUpdate();
        }
        try {
            // The insurer exists only in memory with system name 0870001X; its route folders
            // derive from that name.
            com.priretec.courier.doc.LocalOrg insurer = new com.priretec.courier.doc.LocalOrg();
            insurer.setSystemName("0870001X");
            com.priretec.courier.doc.ExternalOrg fund = com.priretec.courier.doc.ExternalOrg.getExternalOrgBySystemName("UPFR");
            File outgoing = new File(Session.getRouteDirForExchange(insurer, fund), "0870001X_UPFR_1.zip");
            outgoing.getParentFile().mkdirs();
            Files.writeString(outgoing.toPath(), "1");
            // The fund's answer is placed in the in folder, from which the exchange must fetch it.
            File answer = new File(in, "UPFR_0870001_2.zip");
            Files.writeString(answer.toPath(), "2");

            com.priretec.courier.si.transport.file.FileTransportPFR transport = new com.priretec.courier.si.transport.file.FileTransportPFR();
            // connect gets no password, and exchange runs with the fund as the only correspondent.
            transport.connect(null, insurer, java.util.List.of(fund), transport.getDefaultContext(), null);
            transport.exchange(new java.util.ArrayList<>(java.util.List.of(fund)), true, true);
            transport.disconnect();

            // The outgoing packet must have moved to the out folder and the answer to the incoming
            // route folder, each leaving its source.
            assertTrue(new File(out, outgoing.getName()).isFile());
            assertFalse(outgoing.exists());
            assertTrue(new File(Session.getRouteDirForExchange(fund, insurer), answer.getName()).isFile());
            assertFalse(answer.exists());
        } finally {
            // the fund is no correspondent of the other jobs
            try (java.sql.Connection con = CourierTestHome.db(); java.sql.Statement st = con.createStatement()) {
                st.executeUpdate("DELETE FROM Org WHERE ID = 10");
            }
        }
    }
}
