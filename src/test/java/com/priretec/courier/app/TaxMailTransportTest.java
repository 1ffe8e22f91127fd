/*
 * Tests the tax mail transports end to end, against a local GreenMail server with SMTP and POP3 on
 * free ports or against a temporary exchange-point folder. Each test first seeds the Org,
 * AbonentGroup, TransportNetwork and NetworkAddress rows it needs through CourierTestHome.sql.
 * Most tests then take the network's transport and run connect, exchange and disconnect, and check
 * the letters sent, the route folders and the database rows. The context helper points the SMTP
 * transport at the local ports, and answerLetter builds the office's reply. Every test deletes its
 * rows and files in finally; the server tests also restore the current organisation and the system
 * properties.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.format.legacy.exchange.oldformat.transport.smtp.MNSJavaMailTransportPriretecReport_OldFormat;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.smtp.MNSJavaMailAccessContext190R;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransport;
import com.priretec.courier.si.transport.smtp.MNSJavaMailToFileTransportAccessContext;
import com.priretec.courier.si.transport.smtp.MNSJavaMailTransportPriretecReport;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMSObject;

import java.awt.Dialog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Part;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tax mail transport of a network of type MNSSMTPPriretecReport (the transport type list) sends the
 * tax organisation's packet of its route folder by SMTP to the tax office's address, the packet's document flow
 * ID in X-Message-ID, and takes the office's 1.9.0R letter from its POP3 box into the receive folder; the letter's
 * tax code 02 gives the receipt date to the document of its document flow.
 */
class TaxMailTransportTest {
    /**
     * JUnit makes a fresh folder for each test; only the first test writes into it, for the
     * declaration's attached file.
     */
    @TempDir
    File dir;

    /**
     * Binding port 0 lets the system choose an unused port. The socket closes when the try block
     * ends, so GreenMail can then bind that port number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Sends the packet with a send-only exchange, then mails the office's answer and takes it in
     * with a receive-only exchange. Both runs use the same network, context and server.
     */
    @Test
    void packetGoesToTheOfficeAndItsAnswerComesIn() throws Exception {
        CourierTestHome.start();
        // Saved so that finally can put back the session's organisation, since the test switches
        // it to the tax organisation.
        LocalOrg before = Session.getSession().getCurrentOrg();
        int smtp = freePort();
        int pop3 = freePort();
        // GreenMail keeps each letter sent to the SMTP port and serves it from the POP3 box of the
        // user set below. Both listen only on 127.0.0.1.
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        // A copy taken before any transport runs, so that finally can restore the system
        // properties as they were.
        Properties system = (Properties) System.getProperties().clone();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        // Seeds office 9521 (system name 7721), a correspondent group that holds only this office,
        // and a network whose TypeName selects the SMTP report transport. It also seeds one
        // address per side: mns@localhost for Org 250 and ifns@localhost for the office. The IDs
        // are fixed, so these rows must be gone before the test can run again.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9521, '7721', 'ИФНС 7721', 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9521, 'ИФНС почтой')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9521, 9521)",
                "INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9521, 'Почта ФНС', 'MNSSMTPPriretecReport')",
                "INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9521, 250, 9521, 'mns@localhost')",
                "INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9522, 9521, 9521, 'ifns@localhost')");
        // Declared outside the try so that finally deletes only what was created before a failure;
        // null means it was not made yet.
        File packet = null;
        File answer = null;
        Doc declaration = null;
        try {
            // This is the POP3 login that the context helper sets. Letters to mns@localhost land
            // in this user's box.
            server.setUser("mns@localhost", "mns", "secret");
            Session.getSession().setCurrentOrg(mns);
            // Makes the office a correspondent of the organisation through group 9521; finally
            // deletes the LocalOrgAbonents rows of Org 250 along with the group.
            mns.setAbonentGroups(List.of(Session.getCoreManager().getOrgManager().getAbonentGroup(9521)));
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7721");
            // Loads the seeded network row; the transport returned by getTransport is cast to the
            // SMTP report class below.
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 9521);

            // The outgoing packet goes into the route folder from the organisation to the office.
            // Its name has the FNS_sender_receiver_..._01_02_02.zip form that the packet producer
            // in TaxPacketTest is checked to write.
            packet = new File(Session.getRouteDirForExchange(mns, office),
                    "FNS_7701000250-770101001_7721_9521A_01_02_02.zip");
            packet.getParentFile().mkdirs();
            // The zip holds only packageDescription.xml. Its documentsID value 9521-FLOW is what
            // the assertions below expect in the letter's X-Message-ID header.
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                zip.write(("<packageDescription documentsID=\"9521-FLOW\" exchangeType=\"Декларация\" exchangeTypeID=\"1\""
                        + " transactionType=\"ИзвещениеПодтверждениеНП\" transactionTypeID=\"2\" formatVersion=\"1.9.0R\"/>")
                        .getBytes(StandardCharsets.UTF_8));
            }

            MNSJavaMailTransportPriretecReport transport = (MNSJavaMailTransportPriretecReport) network.getTransport();
            MNSJavaMailAccessContext190R ctx = context(transport, smtp, pop3);
            transport.setProgressIndicator(new NullProgressIndicator());
            // connect takes the network, the sending organisation, its correspondents and the
            // access context; the last argument is an empty string in every call here.
            transport.connect(network, mns, Arrays.asList(office), ctx, "");
            // The two flags are true, false here, and the packet is sent; the later receive run
            // passes false, true.
            transport.exchange(new ArrayList<>(Arrays.asList(office)), true, false);
            transport.disconnect();

            // A packet that has been sent no longer sits in the route folder.
            assertFalse(packet.exists());
            // GreenMail keeps every letter it accepted, so a count of exactly one means the packet
            // went out once.
            MimeMessage[] mails = server.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("ifns@localhost", ((InternetAddress) mails[0].getRecipients(Message.RecipientType.TO)[0]).getAddress());
            assertEquals("9521-FLOW", mails[0].getHeader("X-Message-ID")[0]);
            // Subject and attachment name are MIME-encoded because they may hold Cyrillic text, so
            // both are decoded before they are compared.
            assertTrue(MimeUtility.decodeText(mails[0].getSubject()).startsWith("ФНС:1.0"));
            assertEquals(packet.getName(), MimeUtility.decodeText(mails[0].getFileName()));

            // the office's answer letter in the organisation's box
            MimeMessage letter = answerLetter(smtp, "9521-FLOW", "FNS_7721_answer_9521.zip", "answer");
            // Tax code 02 is the case in which the letter's sent date becomes the declaration's
            // receipt date.
            letter.setHeader("X-Tax-Code", "02");
            // This sent date must come back unchanged, in the same yyyy-MM-dd HH:mm:ss form, as
            // the declaration's RECIVE_DATE at the end.
            letter.setSentDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-15 10:20:30"));
            // Goes through GreenMail's SMTP port into the mns@localhost box, where the next POP3
            // receive finds it.
            Transport.send(letter);

            // the declaration of the letter's document flow: tax code 02 gives its receipt date
            declaration = DocumentFactory.getInstance().createDocument("MNS_DECLARATION", true);
            DocAttach attach = DocAttach.createDocAttach("MNS");
            attach.setParamFromText("FileName", "NO_PRIB_9521.xml");
            attach.setDataFile(Files.writeString(dir.toPath().resolve("NO_PRIB_9521.xml"), "<Файл/>").toFile());
            attach.getData().setTextParam("PACKET_ID", "9521-FLOW");
            declaration.getContent().getAttaches().addAttach(attach);
            // Saving gives the declaration a DB ID, so the receive can find it and finally can
            // delete it.
            DocumentFactory.getInstance().saveDocument(declaration, false);

            // The transport is taken from the network again for the receive run, with the same
            // context and ports.
            transport = (MNSJavaMailTransportPriretecReport) network.getTransport();
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(network, mns, Arrays.asList(office), ctx, "");
            transport.exchange(new ArrayList<>(Arrays.asList(office)), false, true);
            transport.disconnect();

            // A received attachment is stored under the letter's file name in the route folder
            // from the office to the organisation, the reverse of the send folder.
            answer = new File(Session.getRouteDirForExchange(office, mns), "FNS_7721_answer_9521.zip");
            assertEquals("answer", Files.readString(answer.toPath()));
            // Exactly one MNSReceiveFiles row records the file, with the letter's flow ID as its
            // XMessageID.
            assertEquals(List.of(List.of("9521-FLOW")),
                    CourierTestHome.rows("SELECT XMessageID FROM MNSReceiveFiles WHERE FileName = ?", answer.getName()));
            // Drops the declaration from the factory's cache before it is reloaded by its ID, so
            // the check reads the document anew.
            DocumentFactory.getInstance().removeDocumentFromCache(declaration);
            assertEquals("2026-12-15 10:20:30",
                    MNSUtils.getDocById(declaration.getDBID()).getField("RECIVE_DATE").getValue());
        } finally {
            // Cleanup runs in reverse: session organisation, system properties, server, files,
            // then rows.
            Session.getSession().setCurrentOrg(before);
            System.setProperties(system);
            server.stop();
            // After a good send the packet is already gone; the delete covers a run that failed
            // before sending.
            if (packet != null) packet.delete();
            if (answer != null) answer.delete();
            if (declaration != null) sql("DELETE FROM Doc WHERE ID = " + declaration.getDBID());
            // Receive rows and addresses go before the network, group members before the group,
            // and the office Org last. The LocalOrgAbonents rows for Org 250 come from the group
            // assignment made above.
            sql("DELETE FROM MNSReceiveFiles WHERE FileName = 'FNS_7721_answer_9521.zip'",
                    "DELETE FROM NetworkAddress WHERE ID IN (9521, 9522)", "DELETE FROM TransportNetwork WHERE ID = 9521",
                    "DELETE FROM LocalOrgAbonents WHERE Org = 250", "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9521",
                    "DELETE FROM AbonentGroup WHERE ID = 9521", "DELETE FROM Org WHERE ID = 9521");
        }
    }

    /** A letter of the office without the tax code header is received, and so is the letter after it. */
    @Test
    void letterWithoutTaxCodeDoesNotStopTheReceive() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        int smtp = freePort();
        int pop3 = freePort();
        // Same server layout as the first test: SMTP for the letters the test sends, POP3 for the
        // box the transport reads.
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        Properties system = (Properties) System.getProperties().clone();
        // the office of the test above: the transport keeps the senders it knows for the organisation
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9521, '7721', 'ИФНС 7721', 0)",
                "INSERT INTO AbonentGroup (ID, Name) VALUES (9521, 'ИФНС почтой')",
                "INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9521, 9521)",
                "INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9521, 'Почта ФНС', 'MNSSMTPPriretecReport')",
                "INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9522, 9521, 9521, 'ifns@localhost')");
        // The paths where the receive should write each attachment; finally deletes them whether
        // or not they appeared.
        List<File> received = new ArrayList<>();
        try {
            server.setUser("mns@localhost", "mns", "secret");
            Session.getSession().setCurrentOrg(mns);
            mns.setAbonentGroups(List.of(Session.getCoreManager().getOrgManager().getAbonentGroup(9521)));
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7721");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 9521);
            // Both letters share flow 9527-FLOW and neither sets X-Tax-Code. Each carries its own
            // file name as its content, so the two results can be told apart.
            for (String name : new String[] {"FNS_7721_answer_9527a.zip", "FNS_7721_answer_9527b.zip"}) {
                Transport.send(answerLetter(smtp, "9527-FLOW", name, name));
                // Only the expected path is recorded here; the receive creates the file itself.
                received.add(new File(Session.getRouteDirForExchange(office, mns), name));
            }

            MNSJavaMailTransportPriretecReport transport = (MNSJavaMailTransportPriretecReport) network.getTransport();
            MNSJavaMailAccessContext190R ctx = context(transport, smtp, pop3);
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(network, mns, Arrays.asList(office), ctx, "");
            // Receive only, so the loop below shows that the first letter without a tax code did
            // not stop the second from being saved.
            transport.exchange(new ArrayList<>(Arrays.asList(office)), false, true);
            transport.disconnect();

            // Each file must hold its own name; a file that was missing or overwritten would fail
            // here.
            for (File file : received) {
                assertEquals(file.getName(), Files.readString(file.toPath()));
            }
        } finally {
            Session.getSession().setCurrentOrg(before);
            System.setProperties(system);
            server.stop();
            received.forEach(File::delete);
            // Receive rows are matched by the shared flow ID because the two file names differ.
            sql("DELETE FROM MNSReceiveFiles WHERE XMessageID = '9527-FLOW'", "DELETE FROM NetworkAddress WHERE ID = 9522",
                    "DELETE FROM TransportNetwork WHERE ID = 9521", "DELETE FROM LocalOrgAbonents WHERE Org = 250",
                    "DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9521", "DELETE FROM AbonentGroup WHERE ID = 9521",
                    "DELETE FROM Org WHERE ID = 9521");
        }
    }

    /**
     * The .eml variant (type MNSJavaMailToFile): the letter with the packet is written into the exchange
     * point's folder organisation/office, and a letter the office leaves in office/organisation comes into the
     * receive folder.
     */
    @Test
    void packetLetterGoesThroughTheExchangePoint(@TempDir File point) throws Exception {
        CourierTestHome.start();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        // A MNSJavaMailToFile network writes letters into folders and reads them from there, so no
        // GreenMail server is started. Only the office gets an address row.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9523, '7723', 'ИФНС 7723', 0)",
                "INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9523, 'Почта ФНС файлами', 'MNSJavaMailToFile')",
                "INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9523, 9523, 9523, 'ifns23@localhost')");
        File packet = null;
        File received = null;
        try {
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7723");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 9523);
            packet = new File(Session.getRouteDirForExchange(mns, office), "FNS_7701000250-770101001_7723_9523A_01_02_02.zip");
            packet.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                zip.write(("<packageDescription documentsID=\"9523-FLOW\" exchangeType=\"Декларация\" exchangeTypeID=\"1\""
                        + " transactionType=\"ИзвещениеПодтверждениеНП\" transactionTypeID=\"2\" formatVersion=\"1.9.0R\"/>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            // Read before sending, because the send removes the packet; the received copy must
            // match these bytes.
            byte[] content = Files.readAllBytes(packet.toPath());

            MNSJavaMailToFileTransport transport = (MNSJavaMailToFileTransport) network.getTransport();
            // This variant's context needs only the organisation's address and the exchange point
            // folder.
            MNSJavaMailToFileTransportAccessContext ctx = (MNSJavaMailToFileTransportAccessContext) transport.getDefaultContext();
            ctx.setAddress("mns@localhost");
            ctx.setExchangePoint(point);
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(network, mns, Arrays.asList(office), ctx, "");
            transport.exchange(new ArrayList<>(Arrays.asList(office)), true, false);

            assertFalse(packet.exists());
            // Outgoing letters are stored under exchange point/organisation system name/office
            // system name, one file per letter.
            File[] letters = new File(point, "7701000250-770101001/7723").listFiles();
            assertEquals(1, letters.length);
            try (FileInputStream is = new FileInputStream(letters[0])) {
                // A null mail session is enough to parse a stored letter from the stream.
                assertEquals("9523-FLOW", new MimeMessage(null, is).getHeader("X-Message-ID")[0]);
            }

            // Moving the written letter into office/organisation makes it appear as the office's
            // reply, so the same file drives the receive run.
            File incoming = new File(point, "7723/7701000250-770101001");
            incoming.mkdirs();
            assertTrue(letters[0].renameTo(new File(incoming, letters[0].getName())));
            // The receive runs on the transport that is still connected from the send, and
            // disconnect follows it.
            transport.exchange(new ArrayList<>(Arrays.asList(office)), false, true);
            transport.disconnect();

            received = new File(Session.getRouteDirForExchange(office, mns), packet.getName());
            // The received file must equal the original packet byte for byte, and the incoming
            // folder must then be empty, so the receive consumes the letter it took.
            assertArrayEquals(content, Files.readAllBytes(received.toPath()));
            assertEquals(0, incoming.listFiles().length);
        } finally {
            if (packet != null) packet.delete();
            if (received != null) received.delete();
            // The receive records the packet's file name in MNSReceiveFiles, so that row is
            // removed by name.
            sql("DELETE FROM MNSReceiveFiles WHERE FileName = 'FNS_7701000250-770101001_7723_9523A_01_02_02.zip'",
                    "DELETE FROM NetworkAddress WHERE ID = 9523", "DELETE FROM TransportNetwork WHERE ID = 9523",
                    "DELETE FROM Org WHERE ID = 9523");
        }
    }

    /**
     * Old format (MNS.OldFormat, the default): a file that a row of MNSDocPropertyOldFormat matches goes
     * whole as a letter with the row's subject and X-TAX headers, written by the .eml variant into the exchange point.
     */
    @Test
    void oldFormatFileIsWrittenAsLetter(@TempDir File point) throws Exception {
        CourierTestHome.start();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        // The MNSDocPropertyOldFormat row matches files named TX02OLD_ followed by anything and
        // ending in .xml, and its templates hold {1}. For TX02OLD_7725_1.xml the assertions expect
        // the subject Декларация TX02OLD_7725_1, the X-TAX-Type KNDTX02OLD and the X-TAX-Receiver
        // NO7725.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9525, '7725', 'ИФНС 7725', 0)",
                "INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9525, 'Почта ФНС файлами 2', 'MNSJavaMailToFile')",
                "INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9525, 9525, 9525, 'ifns25@localhost')",
                "INSERT INTO MNSDocPropertyOldFormat (ID, FilePattern, AttachType, Subject, DocType, Extention, Mail_X_TAX_TYPE,"
                        + " InputOutput, Mail_X_TAX_RECEIVER, Mail_X_TAX_SENDER) VALUES (9525, 'TX02OLD_.*\\.xml', 'MNS',"
                        + " 'Декларация {1}', 'MNS_DECLARATION', '.xml', 'KND{1}', '2', 'NO{1}', 'INN{1}')");
        // Called so that the new row takes part in this run; finally deletes the row and calls
        // reloadProperty again.
        MNSDocumentPropertyOldFormat.reloadProperty();
        File file = null;
        try {
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7725");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 9525);
            // The name fits the row's pattern and sits in the route folder from the organisation
            // to the office, which the send reads.
            file = new File(Session.getRouteDirForExchange(mns, office), "TX02OLD_7725_1.xml");
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), "<Файл/>");

            MNSJavaMailToFileTransport transport = (MNSJavaMailToFileTransport) network.getTransport();
            MNSJavaMailToFileTransportAccessContext ctx = (MNSJavaMailToFileTransportAccessContext) transport.getDefaultContext();
            ctx.setAddress("mns@localhost");
            ctx.setExchangePoint(point);
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(network, mns, Arrays.asList(office), ctx, "");
            transport.exchange(new ArrayList<>(Arrays.asList(office)), true, false);
            transport.disconnect();

            // The old-format file is sent whole and then leaves the route folder, just as a packet
            // does.
            assertFalse(file.exists());
            File[] letters = new File(point, "7701000250-770101001/7725").listFiles();
            assertEquals(1, letters.length);
            try (FileInputStream is = new FileInputStream(letters[0])) {
                MimeMessage letter = new MimeMessage(null, is);
                // Subject, X-TAX headers and file name are MIME-encoded, so each is decoded before
                // it is compared.
                assertEquals("Декларация TX02OLD_7725_1", MimeUtility.decodeText(letter.getSubject()));
                assertEquals("KNDTX02OLD", MimeUtility.decodeText(letter.getHeader("X-TAX-Type")[0]));
                assertEquals("NO7725", MimeUtility.decodeText(letter.getHeader("X-TAX-Receiver")[0]));
                assertEquals("TX02OLD_7725_1.xml", MimeUtility.decodeText(letter.getFileName()));
            }
        } finally {
            if (file != null) file.delete();
            sql("DELETE FROM MNSDocPropertyOldFormat WHERE ID = 9525", "DELETE FROM NetworkAddress WHERE ID = 9525",
                    "DELETE FROM TransportNetwork WHERE ID = 9525", "DELETE FROM Org WHERE ID = 9525");
            MNSDocumentPropertyOldFormat.reloadProperty();
        }
    }

    /**
     * Old format: a letter whose attached file cannot be read is kept on the server when the user answers
     * the delete question with Cancel.
     */
    @Test
    void oldFormatLetterKeptByTheUserIsNotDeleted() throws Exception {
        CourierTestHome.start();
        LocalOrg mns = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName("7701000250-770101001");
        // The highest Doc ID before the run, or 0 on an empty table through ISNULL, so that
        // finally deletes only documents of office 9529 created after it.
        int last = ((Number) CourierTestHome.rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9529, '7729', 'ИФНС 7729', 0)");
        try {
            ExternalOrg office = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName("7729");
            // The attachment declares the transfer encoding x-unknown, so its file cannot be
            // decoded when the letter is read. This is the unreadable attachment the test needs.
            MimeMessage letter = new MimeMessage(null, new ByteArrayInputStream(("From: ifns29@localhost\r\n"
                    + "To: mns@localhost\r\nSubject: old\r\nMIME-Version: 1.0\r\n"
                    + "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nbody\r\n"
                    + "--b\r\nContent-Type: application/octet-stream\r\nContent-Disposition: attachment; filename=\"old.txt\"\r\n"
                    + "Content-Transfer-Encoding: x-unknown\r\n\r\ndata\r\n--b--\r\n").getBytes(StandardCharsets.US_ASCII)));
            // Runs on another thread because receiveFiles waits for the user's answer to a dialog,
            // which the test thread has to find and click.
            CompletableFuture<File> run = CompletableFuture.supplyAsync(() -> {
                try {
                    // The first argument is passed as null and the letter is handed over directly,
                    // with no mail store involved.
                    return new MNSJavaMailTransportPriretecReport_OldFormat().receiveFiles(null, letter, mns, office);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // The predicate picks the dialog that contains a JOptionPane, which is the delete
            // question.
            Dialog question = waitDialog(d -> !findAll(d, JOptionPane.class).isEmpty(), "delete question");
            // The second button in the dialog's component order is taken as Cancel. The tree is
            // read on the event thread through onEdt.
            AbstractButton cancel = onEdt(() -> findAll(question, AbstractButton.class).get(1));
            // The click is queued on the event thread, so the modal question closes and the worker
            // thread can go on.
            SwingUtilities.invokeLater(cancel::doClick);
            // No file comes back for a letter that was kept. The 60-second bound stops the test if
            // the question is never answered.
            assertNull(run.get(60, TimeUnit.SECONDS));
            // Choosing Cancel must leave the letter without the DELETED flag, so it stays on the
            // server.
            assertFalse(letter.isSet(Flags.Flag.DELETED));
        } finally {
            sql("DELETE FROM Doc WHERE ID > " + last + " AND Org = 9529", "DELETE FROM Org WHERE ID = 9529");
        }
    }

    /**
     * Points the transport's default 1.9.0R context at the local GreenMail ports. It uses the
     * login that the mail tests create with setUser and mns@localhost as the sender address.
     */
    private static MNSJavaMailAccessContext190R context(MNSJavaMailTransportPriretecReport transport, int smtp, int pop3) {
        MNSJavaMailAccessContext190R ctx = transport.getDefaultContext();
        ctx.setServerAddressSMTP("127.0.0.1");
        ctx.setSmtpPort(smtp);
        ctx.setServerAddressPOP3("127.0.0.1");
        ctx.setPopPort(pop3);
        ctx.setUserName("mns");
        ctx.setPassword("secret");
        ctx.setAddress("mns@localhost");
        return ctx;
    }

    /** A letter of the office to the organisation's box, its answer file attached. */
    private static MimeMessage answerLetter(int smtp, String flow, String fileName, String data) throws Exception {
        // The session needs only the SMTP host and port, so Transport.send delivers the letter to
        // the local server.
        Properties props = new Properties();
        props.put("mail.smtp.host", "127.0.0.1");
        props.put("mail.smtp.port", Integer.toString(smtp));
        MimeMessage letter = new MimeMessage(javax.mail.Session.getInstance(props));
        letter.setFrom(new InternetAddress("ifns@localhost"));
        letter.setRecipient(Message.RecipientType.TO, new InternetAddress("mns@localhost"));
        // The subject begins with ФНС:1.0, the prefix that the first test also finds on the
        // outgoing packet letter.
        letter.setSubject("ФНС:1.0 ответ", "UTF-8");
        // The flow ID goes in X-Message-ID, the header the first test checks on the outgoing
        // packet letter.
        letter.setHeader("X-Message-ID", flow);
        // A single-part letter whose whole body is the attached file: the data as bytes, with a
        // file name and attachment disposition set below.
        letter.setDataHandler(new DataHandler(new ByteArrayDataSource(data.getBytes(StandardCharsets.UTF_8), "application/octet-stream")));
        letter.setFileName(fileName);
        letter.setDisposition(Part.ATTACHMENT);
        // Sets base64 as the body's transfer encoding explicitly rather than leaving the choice to
        // JavaMail.
        letter.setHeader("Content-Transfer-Encoding", "base64");
        return letter;
    }
}
