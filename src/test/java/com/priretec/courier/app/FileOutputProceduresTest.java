/*
 * Exercises the file-writing procedures attached to document events. These are the OnSave link
 * group of the NEWCLIENT card, the Enter key in a LETTER's subject field, and ExportDocToXML
 * called directly with an absolute path. Each test seeds rows and files, drives the editor through
 * DocumentJobsTest helpers on the event thread, and compares the files that result. Every test
 * removes its rows and files in finally. The card test also deletes the whole Clients folder and
 * closes its editor without saving.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.findAll;
import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.action.docedit.EditPanel;
import com.priretec.courier.action.docedit.proc.ExportDocToXML;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.ui.SwingDriver;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * On saving the card "Новый клиент" (FORM/NEWCLIENT) the client's folder Clients/&lt;system name&gt; of the
 * working folder gets the update description copied from Clients/example, the card's values, priretec.ini, the key
 * properties of the insurer and its office and the list of the folder's files (pfr.ini) - the last and the copy for an
 * insurer's registration only. Enter in a letter's subject (FORM/LETTER) exports the letter as "Документ XML" to
 * TMP/letter.xml.
 */
class FileOutputProceduresTest {

    /**
     * These become the client folder's name and the office's system name written into client.txt.
     */
    private static final String CLIENT = "097-400-009740";
    private static final String OFFICE = "097-400-009741";

    @Test
    void savingAnInsurersCardWritesItsClientFolder() throws Exception {
        // The insurer gets key 9742 with a begin and an end date, which keys.txt is expected to
        // list as epoch milliseconds.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9740, '" + CLIENT + "', 'Страхователь 9740', -1, 0)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9741, '" + OFFICE + "', 'УПФР 9741', -1, 0)",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES (9742, 'key-9742', 1, 'key-9742', 'key-9742', 'key-9742')",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9742, 9740)",
                "INSERT INTO KeyInfo (ID, KeyId, KeyType, BeginDate, EndDate) VALUES (9743, 9742, 2, '2026-01-01', '2027-01-01')");
        // Clients/example must hold the update description before saving, because the insurer's
        // registration copies it into the client folder.
        File example = new File("Clients/example/upgrade.xml").getAbsoluteFile();
        example.getParentFile().mkdirs();
        Files.writeString(example.toPath(), "<upgrade id=\"9740\"/>");
        DocEditController ec = open();
        try {
            // save fills the card's fields and fires OnSave through the type's link group, without
            // the editor's own save.
            save(ec, "Регистрация Страхователя", CLIENT);
            File folder = new File("Clients/" + CLIENT).getAbsoluteFile();
            assertEquals("<upgrade id=\"9740\"/>", Files.readString(new File(folder, "upgrade.xml").toPath()));
            // client.txt is read as windows-1251 and its lines end in CRLF. priretec.ini is
            // compared as a whole.
            String card = Files.readString(new File(folder, "client.txt").toPath(), Charset.forName("windows-1251"));
            assertTrue(card.contains("Системное имя страхователя: " + CLIENT + "\r\n")
                    && card.contains("Наименование страхователя: Страхователь 9740\r\n")
                    && card.contains("Системное имя УПФР: " + OFFICE + "\r\n"), card);
            assertEquals("[UPGRADE]\r\nNEWUPGRADEDIR=01-01-2008.001\r\n[NAME]\r\nNEWDIR=" + CLIENT,
                    Files.readString(new File(folder, "priretec.ini").toPath()));
            // Each key line has the form name|begin|end, with both dates in milliseconds, and ends
            // in LF rather than CRLF.
            assertEquals("key-9742|" + Timestamp.valueOf("2026-01-01 00:00:00").getTime() + "|"
                    + Timestamp.valueOf("2027-01-01 00:00:00").getTime() + "\n",
                    Files.readString(new File(folder, "keys.txt").toPath()));
            // pfr.ini holds one file name per line and does not list itself. The names are
            // compared as a set, so their order is not checked.
            assertEquals(Set.of("upgrade.xml", "client.txt", "priretec.ini", "keys.txt"),
                    Set.copyOf(Files.readAllLines(new File(folder, "pfr.ini").toPath())));

            // another registration kind: the card and priretec.ini are written, no update is copied and no pfr.ini listed
            String other = "097-400-009744";
            save(ec, "Регистрация УПФР", other);
            File otherFolder = new File("Clients/" + other).getAbsoluteFile();
            // The names are sorted before comparing because File.list gives no fixed order.
            // Exactly these three files must be present.
            assertEquals(List.of("client.txt", "keys.txt", "priretec.ini"), List.of(otherFolder.list()).stream().sorted().toList());
        } finally {
            sql("DELETE FROM KeyInfo WHERE ID = 9743", "DELETE FROM OrgCryptoKeys WHERE CryptoKey = 9742",
                    "DELETE FROM CryptoKey WHERE ID = 9742", "DELETE FROM Org WHERE ID IN (9740, 9741)");
            // Walking in reverse order puts every file before the folder that contains it, so each
            // folder is empty by the time it is deleted.
            try (Stream<java.nio.file.Path> files = Files.walk(new File("Clients").getAbsoluteFile().toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            close(ec);
        }
    }

    @Test
    void enterInALettersSubjectExportsItAsXml() throws Exception {
        File xml = new File("TMP/letter.xml").getAbsoluteFile();
        xml.getParentFile().mkdirs();
        MainFrame frame = CourierTestHome.start();
        // The DocumentJobsTest helpers read their frame from this static field, so it is set
        // before they run.
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        // The editor is recognised by an unsaved LETTER document, that is, one whose DBID is 0.
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("LETTER"));
        try {
            JTextComponent subject = DocumentJobsTest.field(ec, "Subject");
            SwingDriver.type(subject, "Письмо 9745");
            // The letter is saved first, so it has a database ID to export and to delete in
            // finally.
            assertTrue(onEdt(ec.getEditPanel()::saveDoc));
            // Takes Enter's action from the subject field's key bindings and fires it later on the
            // event thread, as a key press would.
            SwingUtilities.invokeLater(() -> subject.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))
                    .actionPerformed(new ActionEvent(subject, ActionEvent.ACTION_PERFORMED, "")));
            // isExported is polled until the export procedure has marked the document.
            DocumentJobsTest.waitShowing(() -> onEdt(() -> ec.getEditPanel().getCurrentDoc().isExported()), "letter exported");
            String text = Files.readString(xml.toPath());
            assertTrue(text.contains("<document type=\"LETTER\"") && text.contains("<field name=\"Subject\">Письмо 9745</field>"), text);
        } finally {
            xml.delete();
            // The ID is read while the editor is still open, because the document is reached
            // through the editor.
            int id = onEdt(() -> ec.getEditPanel().getCurrentDoc().getDBID());
            SwingUtilities.invokeLater(ec::closeEditFrame);
            DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
            sql("DELETE FROM DocField WHERE Doc = " + id, "DELETE FROM Doc WHERE ID = " + id);
        }
    }

    /** An absolute export path is used as given, not joined to the working folder. */
    @Test
    void anAbsoluteExportPathIsUsedAsGiven() throws Exception {
        CourierTestHome.start();
        File xml = Files.createTempFile("letter", ".xml").toFile();
        // The letter is created and saved without an editor. The link element below carries only
        // the absolute path and the format name.
        Doc doc = DocumentFactory.getInstance().createDocument("LETTER", true);
        doc.getField("Subject").setValue("Письмо 9746");
        DocumentFactory.getInstance().saveDocument(doc, false);
        try {
            Element link = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("link");
            link.setAttribute("path", xml.getPath());
            link.setAttribute("format", "Документ XML");
            ExportDocToXML export = new ExportDocToXML();
            export.init(link);
            // invoke gets no panel, only the document content and the field name, and runs on
            // another thread bounded to 60 seconds.
            CompletableFuture.runAsync(() -> export.invoke(null, doc.getContent(), "Subject")).get(60, TimeUnit.SECONDS);
            assertTrue(Files.readString(xml.toPath()).contains("<field name=\"Subject\">Письмо 9746</field>"));
        } finally {
            xml.delete();
            sql("DELETE FROM DocField WHERE Doc = " + doc.getDBID(), "DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    private static void save(DocEditController ec, String kind, String client) throws Exception {
        EditPanel panel = ec.getEditPanel();
        DocContent dc = onEdt(panel::getDocContent);
        onEdt(() -> {
            dc.getField("TYPEREG").setValue(kind);
            dc.getField("SYSTEMNAME_S").setValue(client);
            dc.getField("NAME_S").setValue("Страхователь 9740");
            dc.getField("SYSTEMNAME_U").setValue(OFFICE);
            // The result of processDocOnEvent is returned, so onEdt waits until the OnSave
            // procedures have finished on the event thread.
            return EditLinkGroup.getEditLinkGroup(dc.getType()).processDocOnEvent(panel, dc, "OnSave");
        });
    }

    /**
     * Starts the application, opens a new NEWCLIENT card and returns its editor once that editor
     * shows.
     */
    private static DocEditController open() throws Exception {
        MainFrame frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("NEWCLIENT")));
        return DocumentJobsTest.editor(doc -> doc.getDBID() == 0 && doc.getType().getSystemName().equals("NEWCLIENT"));
    }

    private static void close(DocEditController ec) throws Exception {
        SwingUtilities.invokeLater(ec::closeEditFrame);
        // Closing an edited card asks whether to save. The second button of the question, taken as
        // No here, is pressed later on the event thread.
        java.awt.Dialog ask = SwingDriver.waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "save question");
        AbstractButton no = onEdt(() -> findAll(ask, AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        DocumentJobsTest.waitShowing(() -> !ec.getWindow().isShowing(), "editor closed");
    }
}
