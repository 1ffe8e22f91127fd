/*
 * Tests how received pension answers act on sent documents. `doc` saves a document with one
 * attachment carrying a file ID and a packet ID, and records it in `docs` for deletion. `answer`
 * does what the reader does after creating a packet's documents: it creates the format class named
 * by the answer type's property row, optionally sets states, then links. The tests then check
 * links and states in the database. One test checks that the letter-description parser keeps
 * entity-escaped text whole, and one checks that an answer's receipt records the answer in its
 * send batch.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.legacy.exchange.InOpisPacketInfo;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.PFRFileFormatMain190R;
import com.priretec.courier.format.legacy.exchange.PFRFileFormatZaprosAnswerOtvet190R;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentInfo;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.format.legacy.xml.pfr.PFRMailDescriptionReader;
import com.priretec.courier.format.legacy.xml.jaxb.ZaprosAnswer;
import com.priretec.courier.xml.jaxb.TransportReceipt;
import com.priretec.util.xml.SAXTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.XMLReader;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;
import ru.priretec.pfr.jaxb.requestAnswer.RequestAnswer;

/**
 * Answers: a received answer document is handled by the format class of its PFRDocProperty row, as the
 * 1.9.0R reader does after it has created the packet's documents; the answer is linked to the sent document
 * whose attachment carries the pension file (or packet) id it names, and sets its state.
 */
class PensionAnswerTest {
    /**
     * JUnit gives each test a fresh directory for its attachment files.
     */
    @TempDir
    File dir;

    /**
     * Every document saved by a test; each test's finally block calls delete to remove them.
     */
    private final List<Doc> docs = new ArrayList<>();

    private Doc doc(String type, String attachType, File content, String fileId) throws Exception {
        // Documents that name no packet share this packet ID.
        return doc(type, attachType, content, fileId, "9540-packet");
    }

    private Doc doc(String type, String attachType, File content, String fileId, String packetId) throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument(type, true);
        doc.setFolder(Session.getSession().getCurrentOrg().getDefaultFolder());
        DocAttach attach = PensUtil.createDocAttach(attachType);
        attach.setDataFile(content);
        // The file ID and packet ID set here are what answer() matches when it looks for the sent
        // document.
        PensUtil.setPFRAttachParams(attach, content.getName(), null, fileId, packetId);
        doc.getContent().getAttaches().addAttach(attach);
        // Saving gives the document the DBID used by links and by the SQL checks.
        DocumentFactory.getInstance().saveDocument(doc, false);
        docs.add(doc);
        return doc;
    }

    private File file(String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    /** As the 1.9.0R reader does after creating the packet's documents: the format of the answer's type sets states (when asked) and links. */
    private static void answer(Doc answer, boolean states) throws Exception {
        PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(answer.getType().getSystemName());
        // Created through its no-argument constructor; the cast requires the class to extend
        // PFRFileFormatMain190R.
        PFRFileFormatMain190R format = (PFRFileFormatMain190R) Class.forName(prop.getClassName()).getDeclaredConstructor().newInstance();
        // Some tests skip states, to check what linkDocs does on its own.
        if (states) {
            format.setMainDocState(answer, prop);
        }
        format.linkDocs(answer, prop);
    }

    /**
     * The DBIDs of the documents linked from doc, in link-list order.
     */
    private static List<Integer> links(Doc doc) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (Link link : doc.getContent().getLinkList()) {
            ids.add(link.getLinkDoc().getDBID());
        }
        return ids;
    }

    private void delete() throws Exception {
        for (Doc d : docs) {
            sql("DELETE FROM Doc WHERE ID = " + d.getDBID());
        }
    }

    @Test
    void transportReceiptMarksTheSentDocumentDelivered() throws Exception {
        CourierTestHome.start();
        // The nanoTime suffix makes the ID unique per run, so rows left by earlier runs cannot
        // match.
        String id = "9540-" + System.nanoTime();
        try {
            Doc sent = doc("PFR_ZAPROS", "PFRЗапрос", file("zapros.xml", "<запрос/>"), id);
            sent.setState(DocState.getDocStateByID(DocState.SENDED));
            // A second sent document under a different ID shows that only the ID listed in the
            // receipt changes state.
            Doc other = doc("PFR_ZAPROS", "PFRЗапрос", file("other.xml", "<запрос/>"), id + "-other");
            other.setState(DocState.getDocStateByID(DocState.SENDED));
            TransportReceipt receipt = new TransportReceipt();
            receipt.setPackage(new TransportReceipt.Package());
            TransportReceipt.Package.Doc listed = new TransportReceipt.Package.Doc();
            listed.setDocId(id);
            receipt.getPackage().getDoc().add(listed);
            File f = new File(dir, "receipt.xml");
            Jaxb.write(receipt, f);
            Doc answer = doc("SOS_TRANSPORTRECEIPT", "PFRрегистрационнаяИнформация", f, id + "-receipt");

            // States are skipped here, so the state change asserted below comes from linkDocs
            // alone.
            answer(answer, false);

            assertEquals(List.of(sent.getDBID()), links(answer));
            assertEquals(List.of(List.of(3002)), rows("SELECT State FROM Doc WHERE ID = ?", sent.getDBID()));
            assertEquals(List.of(List.of(DocState.SENDED)), rows("SELECT State FROM Doc WHERE ID = ?", other.getDBID()));
        } finally {
            delete();
        }
    }

    @Test
    void requestReceiptLinksOnlyTheRequestOfItsId() throws Exception {
        CourierTestHome.start();
        String id = "9541-" + System.nanoTime();
        try {
            Doc request = doc("PFR_ZAPROS", "PFRЗапрос", file("zapros.xml", "<запрос/>"), id);
            // An answer document that carries the same file ID but a different type must not be
            // linked.
            doc("PFR_ZAPROS_OTVET", "PFRОтвет на запрос об уточнении платежей", file("otvet.xml", "<ответ/>"), id);
            ZaprosAnswer receipt = new ZaprosAnswer();
            receipt.setDocId(id);
            File f = new File(dir, "zaprosAnswer.xml");
            Jaxb.write(receipt, f);
            Doc answer = doc("PFR_ZAPROS_ANSWER", "PFR", f, id + "-receipt");

            answer(answer, false);

            assertEquals(List.of(request.getDBID()), links(answer));
        } finally {
            delete();
        }
    }

    @Test
    void unsuccessfulAnswerRejectsTheSentRequestOfItsPacket() throws Exception {
        CourierTestHome.start();
        String packet = "9542-" + System.nanoTime();
        // A correspondent that serves as both destination and batch recipient; it is deleted in
        // finally.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9546, '095-046', 'УПФР 9546', 1, 0)");
        SendBatch batch = null;
        try {
            ExternalOrg office = ExternalOrg.getExternalOrg(9546);
            // The request and the answer below share this packet ID; their file IDs differ.
            Doc request = doc("PFR_ZAPROS", "PFRЗапрос", file("zapros.xml", "<запрос/>"), packet + "-request", packet);
            request.setDestinations(List.of(new DocDestination(office)));
            // The request is put into a saved send batch that is then marked sent.
            batch = new SendBatch(request.getOrg(), office, "9546.zip");
            batch.save();
            batch.addDocument(request);
            batch.batchSended();
            RequestAnswer otvet = new RequestAnswer();
            // An unsuccessful answer with an empty attachment list.
            otvet.setIsSuccessful(false);
            otvet.setAttaches(new RequestAnswer.Attaches());
            File f = new File(dir, "otvet.xml");
            Jaxb.write(otvet, f);
            Doc answer = doc("PFR_ZAPROS_OTVET", "PFRОтвет на запрос об уточнении платежей", f, packet + "-answer", packet);

            // States are set this time, because rejecting the request is what this test checks.
            answer(answer, true);

            assertEquals(List.of(List.of(DocState.REJECTED_OUTER)), rows("SELECT State FROM Doc WHERE ID = ?", request.getDBID()));
            assertEquals(List.of(request.getDBID()), links(answer));
        } finally {
            delete();
            if (batch != null) {
                // Only a batch that was actually created is deleted.
                sql("DELETE FROM SendPacket WHERE ID = " + batch.getDBID());
            }
            sql("DELETE FROM Org WHERE ID = 9546");
        }
    }

    @Test
    void letterDescriptionKeepsWholeIdsAndFileNames() throws Exception {
        PFRMailDescriptionReader reader = new PFRMailDescriptionReader();
        XMLReader xml = SAXTools.createReader(false, "");
        xml.setContentHandler(reader);
        // Each of the three values contains an escaped "&amp;".
        SAXTools.parse(xml, new ByteArrayInputStream(("<описаниеПисьма><идентификаторПисьма>m&amp;1</идентификаторПисьма><списокПриложений>"
                + "<приложение><идентификаторДокумента>d&amp;1</идентификаторДокумента><имяФайла>a&amp;b.xml</имяФайла></приложение>"
                + "</списокПриложений></описаниеПисьма>").getBytes("UTF-8")));
        PFRDocumentInfo info = (PFRDocumentInfo) reader.getFileInfoList().get(0);
        // A SAX parser may deliver text split around an entity in several characters() calls; each
        // value must come back joined and unescaped.
        assertEquals(List.of("a&b.xml", "d&1", "m&1"), List.of(info.getFileName(), info.getPfrId(), reader.getMailID()));
    }

    /** The receipt of an answer records the answer it packs in its send batch, as the receipt of a request does. */
    @Test
    void answerReceiptRecordsItsAnswerInItsSendBatch() throws Exception {
        CourierTestHome.start();
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9547, '095-047', 'УПФР 9547', 1, 0)");
        SendBatch batch = null;
        try {
            ExternalOrg office = ExternalOrg.getExternalOrg(9547);
            Doc otvet = doc("PFR_ZAPROS_OTVET", "PFRОтвет на запрос об уточнении платежей", file("otvet.xml", "<ответ/>"), "9547-" + System.nanoTime());
            otvet.setDestinations(List.of(new DocDestination(office)));
            // sb is a final copy for the anonymous class below; batch lets finally delete the
            // packet.
            SendBatch sb = batch = new SendBatch(otvet.getOrg(), office, "9547.zip");
            sb.save();
            // An anonymous subclass whose instance initializer sets the correspondent field and
            // calls addSigns directly.
            new PFRFileFormatZaprosAnswerOtvet190R() {{
                correspondent = office;
                addSigns(otvet, new PFRPacketOut(), sb, new InOpisPacketInfo(List.of(), "PFR_ZAPROS_OTVET"));
            }};

            // The batch lists the answer, just as it would list a request.
            assertEquals(List.of(otvet.getDBID()), Session.getCoreManager().getSendBatchManager().getDocsID(sb));
        } finally {
            delete();
            if (batch != null) {
                sql("DELETE FROM SendPacket WHERE ID = " + batch.getDBID());
            }
            sql("DELETE FROM Org WHERE ID = 9547");
        }
    }
}
