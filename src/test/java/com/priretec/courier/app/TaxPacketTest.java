/*
 * Tests the tax exchange format and the NBO packet import against the running test home. One test
 * saves a delivery-advice document, packs it with format MNS190R and reads the packet back. The
 * others build declaration zips and give them to the packet import through its file dialog. Seed
 * rows go in through CourierTestHome.sql, and the organisation's INN and KPP go through dictionary
 * into a separate H2 database. importPacket runs the import on another thread, answers its
 * JFileChooser and restores the user, the organisation and a signature-format field.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.IExchangeFormat;

import com.priretec.courier.exchange.IImport;
import com.priretec.util.xml.DOMTools;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/**
 * The tax organisation's delivery advice (not encrypted by its MNSDocProperty row) is packed by the
 * exchange format of row MNS190R to its tax office, a correspondent of the organisation's correspondent
 * group, and the packet is read back into a document of the same type.
 */
class TaxPacketTest {
    /**
     * A fresh folder for each test: it holds the advice's attached file and packet in the first
     * test, and the import folder with its zip in the others.
     */
    @TempDir
    File dir;

    /** The organisation's INN and KPP (dictionary org_attrib), filled by hand in the program. */
    static void dictionary(String statement) throws Exception {
        // Opens the dict database beside the test home in H2's SQL Server mode. AUTO_SERVER lets
        // this connection share the file with the running program, and INIT runs the dictionary
        // script from the classpath on each connect. Backslashes become slashes so the URL also
        // works with Windows paths.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + CourierTestHome.dir().getPath().replace('\\', '/')
                + "/dict;MODE=MSSQLServer;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:com/priretec/dictionary/sql/dictdb.sql'", "sa", "");
                Statement st = con.createStatement()) {
            st.executeUpdate(statement);
        }
    }

    @Test
    void deliveryAdviceIsPackedAndReadBack() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        // Seeds office 9250 (system name 7701) and a group that holds only this office; the group
        // becomes the organisation's correspondent group below.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9250, '7701', 'ИФНС 7701', 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9250, 'Налоговые органы')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9250, 9250)");
        // The dictionary row for the organisation's system name; finally deletes it by the same
        // key.
        dictionary("INSERT INTO qref_org_attrib (SYSTEMNAME, INN, KPP, ISUP) VALUES ('7701000250-770101001', '7701000250', '770101001', 0)");
        // Every Doc ID the test creates, the saved advice and the documents the read-back makes,
        // so that finally removes each one with its Destination rows.
        List<Integer> made = new ArrayList<>();
        try {
            Session.getSession().setCurrentOrg(mns);
            mns.setAbonentGroups(List.of(Session.getCoreManager().getOrgManager().getAbonentGroup(9250)));
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7701");
            // Confirms that the office is the organisation's one and only correspondent before
            // packing starts.
            assertEquals(List.of(office), Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(mns));

            // The three field values describe a delivery notice in a declaration exchange; the
            // packet's description is built from such a document.
            Doc doc = DocumentFactory.getInstance().createDocument("MNS_DELIVERYADVICE", true);
            doc.getField("TypeExchange").setValue("Декларация");
            doc.getField("TransactionType").setValue("ИзвещениеПодтверждениеНП");
            doc.getField("MNSDocType").setValue("извещениеОПолучении");
            File f = new File(dir, "IP_NO_PRIB_7701_7701_7701000250770101001_20260101_1.xml");
            Files.writeString(f.toPath(), "<Файл ИдФайл=\"IP_NO\"/>");
            DocAttach attach = DocAttach.createDocAttach("MNS");
            attach.setParamFromText("FileName", "IP_NO_PRIB_7701_7701_7701000250770101001_20260101_1.xml");
            attach.setDataFile(f);
            doc.getContent().getAttaches().addAttach(attach);
            // Saving gives the advice a DB ID, which the destination, the cleanup and the
            // newer-row query below all rely on.
            DocumentFactory.getInstance().saveDocument(doc, false);
            made.add(doc.getDBID());
            // Names the office as the document's single destination.
            Session.getCoreManager().getDocDestinationManager().setDestinations(doc, List.of(new DocDestination(office)));

            new File("TMP").mkdirs(); // the program's folder for the packet description, as in home/
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("MNS190R").getExchangeFormat();
            File out = new File(dir, "7701");
            out.mkdirs();
            List<String> written = new ArrayList<>();
            // makeFiles writes packets into out and passes each file name to the callback. One
            // document for one office must give exactly one packet.
            format.getProducer().makeFiles(out, mns, office, List.of(doc), (d, from, to, name) -> written.add(name));
            assertEquals(1, written.size());
            // Expected form: FNS_, the organisation's system name, the office's, any ID part, then
            // _01_02_02.zip. The second argument shows the actual name when the match fails.
            assertTrue(written.get(0).matches("FNS_7701000250-770101001_7701_.*_01_02_02\\.zip"), written.get(0));
            File packet = new File(out, written.get(0));
            try (ZipFile zip = new ZipFile(packet)) {
                assertNotNull(zip.getEntry("packageDescription.xml"));
            }

            List<Doc> read = new ArrayList<>();
            // The reader is told the office created the file before it reads, as if the packet had
            // come from the office.
            format.getReader().setFileCreator(office);
            // docReaded collects each document read; badDocReaded fails the test with its cause
            // messages.
            format.getReader().readFile(packet, packet.getName(), new IDocReadHandler() {
                public void docReaded(Doc d) {
                    read.add(d);
                }

                public void badDocReaded(Doc d, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });
            // Documents saved by the read are found as DocType 201 rows with an ID above the
            // advice's, and are added so that cleanup removes them.
            for (List<Object> row : CourierTestHome.rows("SELECT ID FROM Doc WHERE ID > ? AND DocType = 201", doc.getDBID())) {
                made.add((Integer) row.get(0));
            }
            assertEquals(1, read.size());
            assertEquals("MNS_DELIVERYADVICE", read.get(0).getType().getSystemName());
            // The read-back attach must carry the same file content as the original advice.
            assertEquals("<Файл ИдФайл=\"IP_NO\"/>", Files.readString(
                    read.get(0).getContent().getAttachList().get(0).getData().getDataFile().toPath()));
        } finally {
            Session.getSession().setCurrentOrg(before);
            // Destination rows are deleted before their Doc.
            for (Integer id : made) {
                sql("DELETE FROM Destination WHERE Doc = " + id, "DELETE FROM Doc WHERE ID = " + id);
            }
            sql("DELETE FROM LocalOrgAbonents WHERE Org = 250", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9250",
                    "DELETE FROM AbonentGroup WHERE ID = 9250", "DELETE FROM Org WHERE ID = 9250");
            dictionary("DELETE FROM qref_org_attrib WHERE SYSTEMNAME = '7701000250-770101001'");
        }
    }

    /**
     * A packet of the taxpayer's declaration and its receipt, chosen in the file dialog of the NBO packet
     * import, becomes three documents of the taxpayer found by the declaration's
     * INN (made when absent) in the Incoming folder of the tax organisation, in state 6000.
     */
    @Test
    void nboPacketBecomesDocumentsOfTheTaxpayer() throws Exception {
        CourierTestHome.start();
        // nanoTime makes the file names differ from run to run. The taxpayer's INN 7701009250 is
        // also part of the name.
        String name = "NO_PRIB_7701_7701_7701009250770101001_20260101_" + System.nanoTime();
        File zip = new File(dir, name + ".zip");
        // The zip holds the declaration, whose НПЮЛ element gives the taxpayer's name, INN
        // 7701009250 and KPP, and a receipt named after it with .kv.xml.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry(name + ".xml"));
            zos.write("<Файл ИдФайл=\"1\"><Документ><СвНП><НПЮЛ НаимОрг=\"Плательщик НБО\" ИННЮЛ=\"7701009250\" КПП=\"770101001\"/></СвНП></Документ></Файл>"
                    .getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry(name + ".kv.xml"));
            zos.write("<Файл ИдФайл=\"2\"/>".getBytes(StandardCharsets.UTF_8));
        }
        try {
            // Three documents: a packet, the declaration and the receipt notice, as the row check
            // below expects in ID order.
            assertEquals(3, importPacket(zip));

            // Finds the documents through the taxpayer Org by INN, which the import looks up or
            // creates. Ordered by ID, so the packet document must come first.
            List<List<Object>> docs = CourierTestHome.rows("SELECT T.SystemName, D.Folder, D.State FROM Doc D JOIN DocType T ON T.ID = D.DocType"
                    + " JOIN Org O ON O.ID = D.Org WHERE O.SystemName = '7701009250' ORDER BY D.ID");
            assertEquals(List.of(List.of("MNS_PACKET", 258, 6000), List.of("MNS_DECLARATION", 258, 6000),
                    List.of("MNS_NOTICE_CORRECT", 258, 6000)), docs);
        } finally {
            // Documents are deleted before the taxpayer Org that the import made.
            sql("DELETE FROM Doc WHERE Org IN (SELECT ID FROM Org WHERE SystemName = '7701009250')",
                    "DELETE FROM Org WHERE SystemName = '7701009250'");
        }
    }

    /** A packet without the receipt imports nothing, leaves no half documents and removes what it unpacked. */
    @Test
    void packetWithoutReceiptImportsNothing() throws Exception {
        CourierTestHome.start();
        String name = "NO_PRIB_7701_7701_7701009251770101001_20260101_" + System.nanoTime();
        File zip = new File(dir, name + ".zip");
        // Only the declaration goes in; the .kv.xml receipt is left out on purpose.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry(name + ".xml"));
            zos.write("<Файл ИдФайл=\"1\"><Документ><СвНП><НПЮЛ НаимОрг=\"Плательщик НБО\" ИННЮЛ=\"7701009251\" КПП=\"770101001\"/></СвНП></Документ></Файл>"
                    .getBytes(StandardCharsets.UTF_8));
        }
        try {
            assertEquals(0, importPacket(zip));
            // No documents and no partly made ones exist for taxpayer 7701009251.
            assertEquals(List.of(), CourierTestHome.rows("SELECT D.ID FROM Doc D JOIN Org O ON O.ID = D.Org WHERE O.SystemName = '7701009251'"));
            // The declaration unpacked from the zip must not be left behind in the import folder.
            assertFalse(new File(dir, name + ".xml").exists());
        } finally {
            sql("DELETE FROM Doc WHERE Org IN (SELECT ID FROM Org WHERE SystemName = '7701009251')",
                    "DELETE FROM Org WHERE SystemName = '7701009251'");
        }
    }

    /** Runs the NBO packet import as the tax organisation's user, choosing the zip in its file dialog; returns its count. */
    private int importPacket(File zip) throws Exception {
        LocalOrg before = Session.getSession().getCurrentOrg();
        // the import marks the organisation's signature format as legacy for the session: put back afterwards
        Object signFormat = before.getExchangeAgreement().getSignFormat();
        // The private legacySupport field is read by reflection so that finally can put back its
        // earlier value.
        java.lang.reflect.Field legacy = signFormat.getClass().getDeclaredField("legacySupport");
        legacy.setAccessible(true);
        Object legacyBefore = legacy.get(signFormat);
        try {
            // Logs in as the tax organisation's user mns; finally logs the test home's user back
            // in.
            assertTrue(User.registerUser("mns", "mns".toCharArray()), "the tax organisation's user logs in");
            Session.getSession().setCurrentOrg(Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001"));
            // created and initialised as ImportSystem creates an import of exchange/imports.xml: init does the work
            Element element = DOMTools.createDocument(false).createElement("import");
            // importPath points the import at the temp folder where the zip lies.
            element.setAttribute("importPath", dir.getPath());
            // Loaded by class name and used only through the IImport interface.
            IImport packetImport = (IImport) Class.forName("ru.priretec.courier.deploy.nalog.exchange.MNSPacketImport")
                    .getDeclaredConstructor().newInstance();
            // init and importDoc run on a worker thread because the import opens a modal file
            // dialog that the test thread must answer.
            CompletableFuture<Integer> run = CompletableFuture.supplyAsync(() -> {
                try {
                    packetImport.init(element);
                    return packetImport.importDoc(new NullProgressIndicator());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The predicate picks the dialog that contains a JFileChooser.
            java.awt.Dialog dialog = waitDialog(d -> !findAll(d, JFileChooser.class).isEmpty(), "file dialog");
            // Selecting the zip and approving run on the event thread, as a user's choice would.
            onEdt(() -> {
                JFileChooser chooser = findAll(dialog, JFileChooser.class).get(0);
                chooser.setSelectedFiles(new File[] {zip});
                chooser.approveSelection();
            });
            // Returns the import's count, and fails if the import has not finished within 60
            // seconds.
            return run.get(60, TimeUnit.SECONDS);
        } finally {
            // Restores the signature-format field first, then the test home's user, then the
            // organisation that was current before.
            legacy.set(signFormat, legacyBefore);
            assertTrue(User.registerUser(CourierTestHome.USER, CourierTestHome.PASSWORD.toCharArray()));
            Session.getSession().setCurrentOrg(before);
        }
    }
}
