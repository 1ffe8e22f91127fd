/*
 * Runs three exchange paths of the register against the shared test database: a CSCP round trip
 * through a local test server, one document written by one exchange format and read back by
 * another, and a decrypt task run on a background thread. Each test calls CourierTestHome.start()
 * first and inserts its own rows under fixed ids. Each removes those rows in a finally block, so
 * later tests begin with the same tables. The temporary folder is the server's root in the first
 * test and the output folder for the written file in the second.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.multiaction.DecryptTaskEGRUL;
import com.priretec.courier.action.multiaction.DecrypterDocReadHandler;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.pd.transport.TransportTypeManager;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.si.transport.cscp.CSCPAccessContext;
import com.priretec.courier.si.transport.cscp.CSCPTransportEGRULAbonent;
import com.priretec.net.cscp.server.CSCPTestServer;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.courier.proc.DecryptProcessListener;

/**
 * The register's CSCP transport of a subscriber, as the services file registers it, over
 * the CSCP server of this project: the request goes to the register's folder through the
 * server's tmp folder, and of the answers waiting there only those named with the subscriber's
 * INN, KPP and number (EGRUL_ORG_PROPERTY) come back. A document written by the subscriber's format
 * of the register's exchange agreement is read back by the register's format. The register's
 * decrypt task of its exchange command decrypts what a correspondent sent, one file at a time,
 * into the incoming folder.
 */
class EGRULExchangeTest {
    /**
     * JUnit injects a new temporary directory for each test instance; the second test relies on it
     * starting empty, so the single listed file is the one the producer wrote.
     */
    @TempDir
    File dir;

    @Test
    void requestGoesOutAndOnlyOwnAnswerComesBack() throws Exception {
        CourierTestHome.start();
        try (Connection con = CourierTestHome.db(); Statement st = con.createStatement()) {
            // Clearing the table first leaves exactly one registration, 7701/01/77, so the answer
            // named EGRUL_7701_01_77.xml is the only one that matches it.
            st.executeUpdate("DELETE FROM EGRUL_ORG_PROPERTY");
            st.executeUpdate("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (1, '7701', '01', '77')");
        }
        String share = new File(dir, "share").getPath();
        // The access text gives one set of flags on the share itself and another on folders named
        // after the user at the first and second level below it; ORG/EGRUL_ORG and EGRUL_ORG/ORG,
        // used below, fall under those two entries, and ORG/secret is the login that connect uses.
        CSCPTestServer server = new CSCPTestServer(dir, share + " = F\n" + share + "/%username% = RWCEF\n"
                + share + "/*/%username% = RWCEF\n", "ORG", "secret");
        try {
            LocalOrg org = Session.getSession().getCurrentOrg();
            ExternalOrg egrul = new ExternalOrg();
            egrul.setSystemName("EGRUL_ORG");
            // The request lies in the outgoing route folder from the current organisation to the
            // register, and its name carries the seeded INN, KPP and number.
            File request = new File(Session.getRouteDirForExchange(org, egrul), "EGRUL_7701_01_77.xml");
            request.getParentFile().mkdirs();
            Files.writeString(request.toPath(), "запрос");
            // Answers go into share/EGRUL_ORG/ORG; the second file carries another registration
            // (7702_02_78) and must stay where it is.
            File answers = new File(share, "EGRUL_ORG/ORG");
            answers.mkdirs();
            Files.writeString(new File(answers, "EGRUL_7701_01_77.xml").toPath(), "ответ");
            Files.writeString(new File(answers, "EGRUL_7702_02_78.xml").toPath(), "чужой ответ");

            CSCPTransportEGRULAbonent transport = (CSCPTransportEGRULAbonent) TransportTypeManager.getInstance()
                    .getTransport("CSCPEGRULAbonent");
            CSCPAccessContext ctx = transport.getDefaultContext();
            ctx.setServerAddress("127.0.0.1");
            // start() returns the port the server actually listens on, so the context follows the
            // port chosen at run time.
            ctx.setServerPort(server.start());
            ctx.setSep("/");
            ctx.setLoginScript("");
            ctx.setExchangePoint(share);
            transport.setProgressIndicator(new NullProgressIndicator());
            // connect must come before exchange and disconnect after it; the password given here
            // is the one the test server was created with.
            transport.connect(null, org, Arrays.asList(egrul), ctx, "secret");
            transport.exchange(new ArrayList<ExternalOrg>(Arrays.asList(egrul)), true, true);
            transport.disconnect();

            // The request must be gone from the route folder, present with its content in
            // ORG/EGRUL_ORG, and absent from that folder's tmp subfolder.
            assertFalse(request.exists());
            assertEquals("запрос", Files.readString(new File(share, "ORG/EGRUL_ORG/EGRUL_7701_01_77.xml").toPath()));
            assertFalse(new File(share, "ORG/EGRUL_ORG/tmp/EGRUL_7701_01_77.xml").exists());
            // Only the answer named 7701_01_77 reaches the incoming route folder from the
            // register; the 7702_02_78 answer stays on the server and has no local copy.
            assertEquals("ответ", Files.readString(
                    new File(Session.getRouteDirForExchange(egrul, org), "EGRUL_7701_01_77.xml").toPath()));
            assertTrue(new File(answers, "EGRUL_7702_02_78.xml").exists());
            assertFalse(new File(Session.getRouteDirForExchange(egrul, org), "EGRUL_7702_02_78.xml").exists());
        } finally {
            // The server stops and row 1 is deleted even when an assertion fails; sql() is used
            // because the connection from the start of the test is already closed.
            server.stop();
            CourierTestHome.sql("DELETE FROM EGRUL_ORG_PROPERTY WHERE ID = 1");
        }
    }

    @Test
    void documentWrittenInTheSubscribersFormatIsReadByTheRegistersFormat() throws Exception {
        CourierTestHome.start();
        // nanoTime makes the subject unique per run, so the final query and the cleanup match only
        // this run's documents.
        String subject = "Запрос ЕГРЮЛ " + System.nanoTime();
        // Organisation 9351 has agreement 321 and acts as the register, 9352 has agreement 320 and
        // acts as the subscriber; registration 9350 supplies 7703/03/50 for the file name, and
        // letter 9353 carries the subject.
        CourierTestHome.sql("INSERT INTO EGRUL_ORG_PROPERTY (ID, INN, KPP, UID) VALUES (9350, '7703', '03', '50')",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9351, 'EGRUL_9351', 'ЕГРЮЛ', 321, 0)",
                "INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9352, 'EGRUL_9352', 'Абонент', 320, 0)",
                "INSERT INTO Doc (ID, Folder, Org, DBCreator, DocType, Owner, State, Name) VALUES (9353, 2, 1, 9353, 1, 1, 1, 'Письмо')",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (9353, 'Subject', '" + subject + "')");
        try {
            LocalOrg org = Session.getSession().getCurrentOrg();
            ExternalOrg register = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("EGRUL_9351");
            ExternalOrg subscriber = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("EGRUL_9352");
            // The register's producer writes into the empty temp folder; its four-argument
            // callback is given an empty lambda, so nothing runs per written file.
            register.getExchangeAgreement().getFileFormat().getExchangeFormat().getProducer().makeFiles(dir, org, register,
                    Arrays.asList(CommonUtils.getDocById(9353)), (doc, from, to, name) -> { });
            File[] written = dir.listFiles();
            assertEquals(1, written.length);
            // The expected prefix is LETTER followed by the seeded INN, KPP and number; the rest
            // of the name varies, so the actual name is the failure message.
            assertTrue(written[0].getName().startsWith("LETTER_7703_03_50_"), written[0].getName());

            // Both error callbacks append here, so an empty buffer afterwards means the read
            // reported no error of either kind.
            StringBuilder errors = new StringBuilder();
            DecrypterDocReadHandler handler = new DecrypterDocReadHandler(subscriber, org, new DecryptProcessListener(new IProcessListener() {
                public void registerTaskError(String msg, Exception ex) {
                    errors.append(msg).append(ex);
                }

                public void registerTaskError(DocProcessResult result) {
                    errors.append(result);
                }
            }));
            // The handler is told which file it is processing before the reader starts calling it.
            handler.setCurrentFile(written[0]);
            IFileReader reader = subscriber.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
            // The subscriber is set as the file's creator, the same organisation the handler was
            // built with as sender.
            reader.setFileCreator(subscriber);
            reader.readFile(written[0], written[0].getName(), handler);

            assertEquals("", errors.toString());
            // Excluding source 9353 leaves only the document the read created; exactly one must
            // exist, in the folder named Входящие.
            assertEquals(Arrays.asList(Arrays.asList("Входящие")), CourierTestHome.rows("SELECT Folder.Name"
                    + " FROM Doc, DocField, Folder WHERE DocField.Doc = Doc.ID AND DocField.ValueData = ? AND Doc.ID <> 9353"
                    + " AND Folder.ID = Doc.Folder", subject));
        } finally {
            // Cleanup deletes packet links, then packets, then documents, then both organisations
            // and the registration, so child rows go before the rows they refer to.
            CourierTestHome.sql("DELETE FROM ReceivePacketDoc WHERE Packet IN (SELECT ID FROM ReceivePacket WHERE FromOrg = 9352)",
                    "DELETE FROM ReceivePacket WHERE FromOrg = 9352",
                    "DELETE FROM Doc WHERE ID IN (SELECT Doc FROM DocField WHERE ValueData = '" + subject + "')", "DELETE FROM Org WHERE ID IN (9351, 9352)",
                    "DELETE FROM EGRUL_ORG_PROPERTY WHERE ID = 9350");
        }
    }

    @Test
    void decryptTaskTakesTheCorrespondentsFileIntoIncoming() throws Exception {
        CourierTestHome.start();
        // Setup of the correspondent and the encrypted file both come from SignJobsTest helpers.
        SignJobsTest.correspondent();
        String subject = "Расшифровать ЕГРЮЛ " + System.nanoTime();
        // The file goes into the incoming route folder from external organisation 20 to local
        // organisation 1, the pair the task is configured with.
        File route = Session.getRouteDirForExchange(ExternalOrg.getExternalOrg(20), LocalOrg.getLocalOrg(1));
        File file = new File(route, "egrul.001");
        SignJobsTest.fromCorrespondent(8, subject, file);
        DecryptTaskEGRUL task = new DecryptTaskEGRUL(Arrays.asList(ExternalOrg.getExternalOrg(20)));
        task.setLcalOrg((LocalOrg) LocalOrg.getLocalOrg(1));
        // The task runs asynchronously so this thread stays free to run passwordsUntil, which ends
        // once run::isDone reports the task finished.
        java.util.concurrent.CompletableFuture<Void> run = java.util.concurrent.CompletableFuture.runAsync(task);
        try {
            SignJobsTest.passwordsUntil(run::isDone, "decrypt task");
            // get() rethrows any exception from inside the task wrapped in ExecutionException, so
            // a failed task fails the test.
            run.get();
            assertFalse(file.exists());
            // The decrypted document, found by its unique subject, must exist once and lie in
            // folder 22.
            assertEquals(Arrays.asList(Arrays.asList(22)), CourierTestHome.rows("SELECT Doc.Folder FROM Doc, DocField"
                    + " WHERE DocField.Doc = Doc.ID AND DocField.Name = 'Subject' AND DocField.ValueData = ?", subject));
        } finally {
            // Packet rows are found by the name egrul.001, the file the task took in.
            CourierTestHome.sql("DELETE FROM ReceivePacketDoc WHERE Packet IN (SELECT ID FROM ReceivePacket WHERE FileName = 'egrul.001')",
                    "DELETE FROM ReceivePacket WHERE FileName = 'egrul.001'",
                    "DELETE FROM Doc WHERE ID IN (SELECT Doc FROM DocField WHERE ValueData = '" + subject + "')");
        }
    }
}
