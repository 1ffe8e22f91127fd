/*
 * Reads and writes packets through two exchange formats looked up by their FileFormat rows. Each
 * test builds a zip in a fresh temporary folder or has the format produce one, passes it to the
 * format's reader with a sender organisation set, and collects documents through an
 * IDocReadHandler whose badDocReaded fails the test. The PFR tests check the document type, the
 * single attachment, the legacy sign block, and that writing back reproduces only the data file.
 * The PFRClient tests write documents with the producer, read them back, and check either the
 * round trip or the confirmation document created for a protocol. Every test deletes the database
 * rows it adds in a finally block.
 */
package com.priretec.courier.app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.DBExchangeFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.courier.format.model.IExchangeFormat;
import com.priretec.courier.format.model.IFileReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The simple pension format of the import list (FileFormat row PFR) reads the one file of its zip into a
 * document of the general type, the detached signature files beside it going into the legacy sign block; the
 * pension client's format (row PFRClient) reads back the zipped XML documents it wrote and answers each protocol
 * among them with a confirmation to the protocol's sender.
 */
class PensionSimpleFormatTest {
    /**
     * JUnit gives each test its own new folder here and removes it afterwards, so zip names cannot
     * clash between tests.
     */
    @TempDir
    File dir;

    @Test
    void simpleFormatReadsTheFileOfItsZipIntoADocument() throws Exception {
        CourierTestHome.start();
        // The zip holds the data file and a detached signature entry named after it with a .sgn1
        // suffix.
        File zip = new File(dir, "9542.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("svedenia.xml"));
            z.write("<ФайлПФР/>".getBytes(UTF_8));
            z.putNextEntry(new ZipEntry("svedenia.xml.sgn1"));
            z.write(new byte[] {1, 2, 3});
        }
        // The reader comes from the FileFormat row named PFR and is given the pension organisation
        // as the creator of the file.
        IFileReader reader = DBExchangeFormat.getDBExchangeFormat("PFR").getExchangeFormat().getReader();
        reader.setFileCreator(PensionModuleTest.pfrOrg());
        List<Doc> read = new ArrayList<>();
        // The handler only collects documents. A document reported as bad fails the test with the
        // reader's messages.
        reader.readFile(zip, zip.getName(), new IDocReadHandler() {
            public void docReaded(Doc doc) {
                read.add(doc);
            }

            public void badDocReaded(Doc doc, List causeMessages) {
                fail(causeMessages.toString());
            }
        });

        assertEquals(1, read.size());
        Doc doc = read.get(0);
        assertEquals("NOTHING", doc.getType().getSystemName());
        // The .sgn1 entry must not become an attachment: one attachment holds the data file under
        // its original name and text.
        assertEquals(1, doc.getContent().getAttaches().size());
        DocAttach attach = doc.getContent().getAttaches().getAttach(0);
        assertEquals("svedenia.xml", attach.getTextFromParam("FileName"));
        assertEquals("<ФайлПФР/>", Files.readString(attach.getDataFile().toPath(), UTF_8));
        try {
            // The legacy sign block stored for the read document is compared byte for byte with
            // the expected block built from the .sgn1 entry.
            assertArrayEquals(new byte[] {1, 0, 0, 0, 3, 0, 0, 0, 1, 2, 3},
                    (byte[]) CourierTestHome.rows("SELECT CAST(Data AS VARBINARY) FROM SignLegacy WHERE Doc = ?", doc.getDBID()).get(0).get(0));
        } finally {
            // Removes the SignLegacy rows of this document even when a check fails, so later reads
            // do not find stale blocks.
            CourierTestHome.sql("DELETE FROM SignLegacy WHERE Doc = " + doc.getDBID());
        }
    }

    @Test
    void simpleFormatWritesBackADocumentReadWithoutSignatures() throws Exception {
        CourierTestHome.start();
        // This zip holds only the data file, so the document is read without any signature.
        File zip = new File(dir, "9547.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("svedenia.xml"));
            z.write("<ФайлПФР/>".getBytes(UTF_8));
        }
        // One format object is kept so that the reader and the file writer of the same format are
        // used for the round trip.
        IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("PFR").getExchangeFormat();
        format.getReader().setFileCreator(PensionModuleTest.pfrOrg());
        List<Doc> read = new ArrayList<>();
        format.getReader().readFile(zip, zip.getName(), new IDocReadHandler() {
            public void docReaded(Doc doc) {
                read.add(doc);
            }

            public void badDocReaded(Doc doc, List causeMessages) {
                fail(causeMessages.toString());
            }
        });
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The documents read are written back with the session's current organisation as
            // sender into an in-memory stream.
            format.getFileFormat().write(out, read, Session.getSession().getCurrentOrg());
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
            // The written zip must contain exactly one entry, the data file under its original
            // name. No signature entry is added when none was read.
            assertEquals("svedenia.xml", in.getNextEntry().getName());
            assertNull(in.getNextEntry());
        } finally {
            // The cleanup uses the first document read, the one whose legacy sign rows could have
            // been stored.
            CourierTestHome.sql("DELETE FROM SignLegacy WHERE Doc = " + read.get(0).getDBID());
        }
    }

    @Test
    void clientFormatReadsBackTheDocumentsItWrote() throws Exception {
        CourierTestHome.start();
        LocalOrg org = Session.getSession().getCurrentOrg();
        // The letter is saved in the default folder of the current organisation with a distinctive
        // subject, which is compared after the round trip.
        Doc letter = DocumentFactory.getInstance().createDocument("LETTER", true);
        letter.setFolder(org.getDefaultFolder());
        letter.getField("Subject").setValue("9543 письмо клиента ПФР");
        DocumentFactory.getInstance().saveDocument(letter, false);
        try {
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("PFRClient").getExchangeFormat();
            List<String> written = new ArrayList<>();
            // The producer reports each file it writes through the callback, and only the names
            // are kept. Exactly one file is expected for one letter.
            format.getProducer().makeFiles(dir, org, org, List.of(letter), (d, from, to, name) -> written.add(name));
            assertEquals(1, written.size());
            // A reported name may be relative or absolute. A relative one is resolved against the
            // temporary folder the files were written to.
            File zip = new File(written.get(0)).isAbsolute() ? new File(written.get(0)) : new File(dir, written.get(0));
            IFileReader reader = format.getReader();
            reader.setFileCreator(org);
            List<Doc> read = new ArrayList<>();
            reader.readFile(zip, zip.getName(), new IDocReadHandler() {
                public void docReaded(Doc doc) {
                    read.add(doc);
                }

                public void badDocReaded(Doc doc, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });

            // Reading back must give one document of the same type with the same subject, which
            // shows that the client format reads its own output.
            assertEquals(1, read.size());
            assertEquals("LETTER", read.get(0).getType().getSystemName());
            assertEquals("9543 письмо клиента ПФР", read.get(0).getField("Subject").getValue());
        } finally {
            // The letter row is deleted even on failure, so repeated runs do not pile up letters.
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + letter.getDBID());
        }
    }

    @Test
    void clientFormatAnswersAReceivedProtocol() throws Exception {
        CourierTestHome.start();
        LocalOrg org = Session.getSession().getCurrentOrg();
        // An external organisation with ID 9545 is added to act as the sender of the protocol.
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9545, '095-045', 'УПФР 9545', 1, 0)");
        Doc protocol = DocumentFactory.getInstance().createDocument("VEDUPLPROTOCOL", true);
        try {
            protocol.setFolder(org.getDefaultFolder());
            // The protocol is attached to that external organisation, and its package number is
            // set to 9545, which the answer must carry.
            protocol.setOrg(ExternalOrg.getExternalOrg(9545));
            protocol.getField("NUMBERPACHAGE").setValue("9545");
            DocumentFactory.getInstance().saveDocument(protocol, false);
            IExchangeFormat format = DBExchangeFormat.getDBExchangeFormat("PFRClient").getExchangeFormat();
            List<String> written = new ArrayList<>();
            format.getProducer().makeFiles(dir, org, org, List.of(protocol), (d, from, to, name) -> written.add(name));
            File zip = new File(written.get(0)).isAbsolute() ? new File(written.get(0)) : new File(dir, written.get(0));
            IFileReader reader = format.getReader();
            // The reader treats the external organisation as the file's creator, so the documents
            // read count as received from it.
            reader.setFileCreator(ExternalOrg.getExternalOrg(9545));
            reader.readFile(zip, zip.getName(), new IDocReadHandler() {
                // Each document read is saved into the default folder. The answer is expected to
                // be created as part of this reading and saving.
                public void docReaded(Doc doc) throws Exception {
                    doc.setFolder(org.getDefaultFolder());
                    DocumentFactory.getInstance().saveDocument(doc, false);
                }

                public void badDocReaded(Doc doc, List causeMessages) {
                    fail(causeMessages.toString());
                }
            });

            // Exactly one document of type 418 must exist after the read, which means one answer
            // for one protocol.
            List<List<Object>> answers = CourierTestHome.rows("SELECT ID FROM Doc WHERE DocType = 418");
            assertEquals(1, answers.size());
            Doc answer = ru.priretec.pens.PensUtil.getDoc((Integer) answers.get(0).get(0));
            assertEquals("9545", answer.getField("NUMBERPACHAGE").getValue());
            List<Integer> to = new ArrayList<>();
            // The destinations come back untyped, so each is cast to DocDestination and reduced to
            // the database ID of its target organisation.
            for (Object d : answer.getDestinations()) {
                to.add(((DocDestination) d).getTargetOrg().getDBID());
            }
            // The answer must go only to the sender of the protocol.
            assertEquals(List.of(9545), to);
        } finally {
            // Deletes the documents of both types and the external organisation. Without this, the
            // count of type 418 documents would fail on a rerun.
            CourierTestHome.sql("DELETE FROM Doc WHERE DocType IN (417, 418)", "DELETE FROM Org WHERE ID = 9545");
        }
    }
}
