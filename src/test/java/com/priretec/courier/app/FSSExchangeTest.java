/*
 * Runs the FSS HTTP transport against a portal started in a temporary folder and checks the
 * results in the database and the exchange route folders. Two tests seed Doc, Org, SendPacket,
 * Destination and FSS_DOC_ID rows with SQL and then call exchange. Sending and receiving happen in
 * separate calls, and the test reads back the portal's files, the route files and the rows. The
 * third test bypasses the transport and feeds a protocol file to the reader of the fund's exchange
 * agreement. The portal and the first two tests' rows are removed after each test; the third test
 * removes its own rows in finally.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.multiaction.DecrypterDocReadHandler;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.si.transport.http.FSSPortal;
import com.priretec.courier.si.transport.http.HTTPAccessContextFSS;
import com.priretec.courier.si.transport.http.HTTPTransportFSS;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.proc.DecryptProcessListener;

/**
 * The insurance fund's HTTP transport, as the services file registers it, with the portal
 * stand-in on this machine: the report is uploaded, shows the message it went out under, and its
 * message's receipt comes back; for a
 * message that the portal does not know, the protocol with its error comes back and the document
 * takes the error state. A protocol that the fund sends is read by the format of the fund's exchange
 * agreement into a protocol document linked to the report, which takes the protocol's state.
 */
class FSSExchangeTest {
    @TempDir
    File dir;

    private FSSPortal portal;
    private LocalOrg org;
    private final ExternalOrg fss = new ExternalOrg();

    @BeforeEach
    void setUp() throws Exception {
        CourierTestHome.start();
        // The port is given as 0, and the real one is read back with getPort when the transport is
        // pointed at the portal.
        portal = new FSSPortal(new File(dir, "portal"), 0);
        org = Session.getSession().getCurrentOrg();
        // Only the system name is set. A test that needs a stored correspondent loads one from the
        // Org table and passes it to exchange instead.
        fss.setSystemName("FSS");
    }

    /** Takes away the rows the tests made: other tests count the correspondents and the documents */
    @AfterEach
    void tearDown() throws Exception {
        portal.stop();
        sql("DELETE FROM FSS_DOC_ID WHERE DOC IN (9301, 9302)", "DELETE FROM Destination WHERE Doc IN (9301, 9302)",
                "DELETE FROM SendPacket WHERE ID = 9310", "DELETE FROM Doc WHERE ID IN (9301, 9302)",
                "DELETE FROM Org WHERE ID = 9310");
    }

    /**
     * The parameter shadows the field, so each test chooses between the bare FSS organisation and
     * a correspondent loaded from the database.
     */
    private void exchange(ExternalOrg fss, boolean send, boolean receive) throws Exception {
        // Looks up the transport registered under FSSHTML; the cast requires that name to map to
        // HTTPTransportFSS.
        HTTPTransportFSS transport = (HTTPTransportFSS) TransportTypeManager.getInstance().<HTTPAccessContextFSS>getTransport("FSSHTML");
        HTTPAccessContextFSS ctx = transport.getDefaultContext();
        // Redirects the default context from its configured server to the portal on this machine,
        // using the portal's actual port.
        ctx.setServerAddress("http://127.0.0.1");
        ctx.setServerPort(portal.getPort());
        transport.setProgressIndicator(new NullProgressIndicator());
        // Every call runs connect, exchange and disconnect in that order. The send and receive
        // flags pick which half of the exchange is done, so sending and then receiving takes two
        // full sessions.
        transport.connect(null, org, Arrays.asList(fss), ctx, null);
        transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(fss)), send, receive);
        transport.disconnect();
    }


    /**
     * Builds the insert for a report document with the given ID. The folder, organisation, type,
     * owner, state and name are fixed, so only the ID differs.
     */
    private static String doc(int id) {
        return "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (" + id
                + ", 2, 1, 1, 300, 1, 1, 'Форма-4 ФСС')";
    }

    @Test
    void reportIsUploadedAndItsReceiptComesBack() throws Exception {
        // the report's document went out to the fund in a send packet of that file
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9310, 'FSS_9310', 'ФСС', 0)", doc(9301),
                "INSERT INTO SendPacket (ID, FromOrg, ToOrg, FileName) VALUES (9310, 1, 9310, 'F4_1.p7m')",
                "INSERT INTO Destination (Doc, TargetOrg, SendPacket) VALUES (9301, 9310, 9310)");
        ExternalOrg fss = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("FSS_9310");
        // The report goes into the route folder that leads from the local organisation to this
        // correspondent, where the transport picks up files to send. The test later expects the
        // file to be gone.
        File report = new File(Session.getRouteDirForExchange(org, fss), "F4_1.p7m");
        report.getParentFile().mkdirs();
        Files.writeString(report.toPath(), "отчет по форме 4");

        exchange(fss, true, false);

        // Sending removes the report from the outgoing folder and leaves exactly one message
        // folder on the portal, named by the message ID. The file inside that folder is stored
        // without its .p7m extension.
        assertFalse(report.exists());
        File[] messages = new File(dir, "portal").listFiles();
        assertEquals(1, messages.length);
        String id = messages[0].getName();
        assertEquals("отчет по форме 4", Files.readString(new File(messages[0], "F4_1").toPath()));

        // The message ID is recorded against document 9301, and ExchangeFinished stays false until
        // the receipt comes back.
        assertEquals(Arrays.asList(Arrays.asList(id, false)),
                CourierTestHome.rows("SELECT MESSAGEID, ExchangeFinished FROM FSS_DOC_ID WHERE DOC = 9301"));
        // the report shows the message under which it went out (virtual field of FSS_F4)
        assertEquals(id, CommonUtils.getDocById(9301).getContent().getField("FILEID").getValue());
        // The second session only receives. The receipt arrives in the incoming route folder as
        // <id>.p7e, its text starts with the report name and the ID, and ExchangeFinished turns
        // true.
        exchange(fss, false, true);

        String receipt = Files.readString(new File(Session.getRouteDirForExchange(fss, org), id + ".p7e").toPath());
        assertTrue(receipt.startsWith("Квитанция о приеме отчета F4_1\r\nИдентификатор: " + id), receipt);
        assertEquals(Arrays.asList(Arrays.asList(true)),
                CourierTestHome.rows("SELECT ExchangeFinished FROM FSS_DOC_ID WHERE DOC = 9301"));
    }

    @Test
    void unknownMessageBringsTheProtocolAndTheErrorState() throws Exception {
        // Message 1-404 is seeded without any message on the portal, so receiving asks the portal
        // about a message it does not hold.
        sql(doc(9302), "INSERT INTO FSS_DOC_ID (DOC, MESSAGEID) VALUES (9302, '1-404')");

        exchange(fss, false, true);

        // The protocol is saved as <message id>.html and must contain ОШИБКА. The document's state
        // becomes 5001 and the exchange is marked finished even though it did not succeed.
        String protocol = Files.readString(new File(Session.getRouteDirForExchange(fss, org), "1-404.html").toPath());
        assertTrue(protocol.contains("ОШИБКА"), protocol);
        assertEquals(Arrays.asList(Arrays.asList(5001, true)), CourierTestHome.rows(
                "SELECT Doc.State, ExchangeFinished FROM Doc, FSS_DOC_ID WHERE Doc.ID = 9302 AND FSS_DOC_ID.DOC = 9302"));
    }

    @Test
    void protocolIsReadByTheFundsFormatAndGivesTheReportItsState() throws Exception {
        // This correspondent carries exchange agreement 340, whose file format gives the reader
        // used below. Document 9303 is not covered by tearDown, so the finally block removes it.
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9311, 'FSS_9311', 'ФСС', 340, 0)",
                doc(9303), "INSERT INTO FSS_DOC_ID (DOC, MESSAGEID) VALUES (9303, '1-500')");
        try {
            ExternalOrg fund = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("FSS_9311");
            File protocol = new File(dir, "1-500.html");
            // All three stages read успешно, and the test expects this to move report 9303 to
            // state 5002.
            Files.writeString(protocol.toPath(), "<p>Прием: успешно</p><p>Проверка: успешно</p><p>Обработка: успешно</p>");
            StringBuilder errors = new StringBuilder();
            // The listener appends every registered error to errors, so an empty string afterwards
            // means the read registered no error.
            DecrypterDocReadHandler handler = new DecrypterDocReadHandler(fund, org, new DecryptProcessListener(new IProcessListener() {
                public void registerTaskError(String msg, Exception ex) {
                    errors.append(msg).append(ex);
                }

                public void registerTaskError(DocProcessResult result) {
                    errors.append(result);
                }
            }));
            // The handler is told the current file before the reader runs, and setFileCreator
            // names the fund as the maker of the documents that are read.
            handler.setCurrentFile(protocol);
            IFileReader reader = fund.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
            reader.setFileCreator(fund);
            reader.readFile(protocol, protocol.getName(), handler);

            assertEquals("", errors.toString());
            // The read must create one document of type 301 for the fund in the Входящие folder,
            // with the protocol attached under its file name and a link that has report 9303 as
            // its item.
            assertEquals(Arrays.asList(Arrays.asList("Входящие", "1-500.html")), CourierTestHome.rows(
                    "SELECT Folder.Name, AttachParam.ParamValue FROM Doc, Folder, Attach, AttachParam WHERE Doc.Org = 9311"
                    + " AND Doc.DocType = 301 AND Folder.ID = Doc.Folder AND Attach.Doc = Doc.ID"
                    + " AND AttachParam.Attach = Attach.ID AND AttachParam.Name = 'FileName'"));
            assertEquals(1, CourierTestHome.rows("SELECT Link.ID FROM Link, Doc WHERE Link.ItemDoc = 9303 AND Link.OwnerDoc = Doc.ID"
                    + " AND Doc.Org = 9311 AND Doc.DocType = 301").size());
            assertEquals(Arrays.asList(Arrays.asList(5002)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = 9303"));
        } finally {
            // Rows are deleted from dependents up to their parents: links, received packet
            // entries, packets, documents and then the organisation, so no deleted row is still
            // referred to.
            sql("DELETE FROM Link WHERE ItemDoc = 9303",
                    "DELETE FROM ReceivePacketDoc WHERE Doc IN (SELECT ID FROM Doc WHERE Org = 9311)",
                    "DELETE FROM ReceivePacket WHERE FromOrg = 9311", "DELETE FROM Doc WHERE Org = 9311",
                    "DELETE FROM FSS_DOC_ID WHERE DOC = 9303", "DELETE FROM Doc WHERE ID = 9303", "DELETE FROM Org WHERE ID = 9311");
        }
    }
}
