/*
 * Runs the mail transport against an in-process GreenMail server that offers SMTP and POP3 on free
 * local ports. Each test seeds an external organisation, an SMTP-type network and two network
 * addresses straight into the database. It loads them back as LocalOrg, ExternalOrg and
 * TransportNetwork, and puts exchange mail into the bank's mailbox with deliver. connect points
 * the network's JavaMailTransport at the local servers, exchange sends and/or receives, and
 * disconnect ends the session. Results are checked in the route folders of each direction and in
 * every message the server received, the transport's own replies included.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.JavaMailTransport;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An exchange over the mail transport type of transports.xml between the seeded organisation
 * and a correspondent whose addresses stand in the mail network: outgoing files leave by SMTP, the
 * correspondent's exchange mail is read by POP3 into the route folder and answered "Delivered".
 */
class MailExchangeTest {
    /**
     * Subject of every exchange mail the tests deliver; the first test expects the transport's
     * outgoing file mail to carry the same subject, and the second compares the mail left on the
     * server against it.
     */
    private static final String EXCHANGE = "Parcel Relay SMTP/POP3 file exchange";

    /**
     * Temporary folder, fresh for each test, holding the files that are attached to incoming mail.
     */
    @TempDir
    File dir;

    /**
     * Binding port 0 lets the operating system choose a free port; the socket is closed on return
     * so the server can bind that port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs one SQL statement, binding the arguments in order to the 1-based parameters, and closes
     * the statement and connection.
     */
    private static void insert(String sql, Object... args) throws Exception {
        try (Connection con = CourierTestHome.db(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
        }
    }

    /** Leaves an exchange mail with the file attached, from the sender, in the bank's mailbox. */
    private static void deliver(GreenMail server, String from, File file) throws Exception {
        // The part reads its content from the file and is marked as an attachment under the file's
        // name, so the receiver can store it under that name.
        MimeBodyPart part = new MimeBodyPart();
        part.setDataHandler(new DataHandler(new FileDataSource(file)));
        part.setFileName(file.getName());
        part.setDisposition(MimeBodyPart.ATTACHMENT);
        deliver(server, from, part);
    }

    /**
     * Wraps the part in a one-part multipart mail from the sender to the bank's address with the
     * exchange subject, and puts it straight into the bank's mailbox on the server without going
     * through SMTP.
     */
    private static void deliver(GreenMail server, String from, MimeBodyPart part) throws Exception {
        // A session with empty properties is enough, because the mail is never sent through it.
        MimeMessage mail = new MimeMessage(javax.mail.Session.getInstance(new Properties()));
        mail.setFrom(new InternetAddress(from));
        mail.setRecipient(Message.RecipientType.TO, new InternetAddress("bank@localhost"));
        mail.setSubject(EXCHANGE);
        mail.setContent(new MimeMultipart(part));
        server.getUserManager().getUserByEmail("bank@localhost").deliver(mail);
    }

    /** The mail transport of the network, connected for the bank to the servers' ports. */
    private static JavaMailTransport connect(TransportNetwork network, LocalOrg bank, ExternalOrg client, int smtp, int pop3,
            boolean byCorrespondent) throws Exception {
        // The network's transport is cast to JavaMailTransport; its default context holds the
        // server addresses and the login that connect uses.
        JavaMailTransport transport = (JavaMailTransport) network.getTransport();
        JavaMailAccessContext ctx = (JavaMailAccessContext) transport.getDefaultContext();
        ctx.setServerAddressSMTP("127.0.0.1");
        ctx.setSmtpPort(smtp);
        ctx.setServerAddressPOP3("127.0.0.1");
        ctx.setPopPort(pop3);
        ctx.setUserName("bank");
        ctx.setPassword("secret");
        ctx.setAddress("bank@localhost");
        // With true the transport takes only mail from the correspondent's address, as the second
        // test shows; with false the first test receives the client's mail as well.
        ctx.setReceiveByCorrespondent(byCorrespondent);
        // The null indicator lets the transport report progress without any visible window.
        transport.setProgressIndicator(new NullProgressIndicator());
        transport.connect(network, bank, Arrays.asList(client), ctx, "");
        return transport;
    }

    @Test
    void filesGoBySmtpAndComeByPop3() throws Exception {
        // Starts the client home so the database and session exist before rows are inserted.
        CourierTestHome.start();
        int smtp = freePort();
        int pop3 = freePort();
        // One GreenMail instance serves both protocols on the two chosen ports, bound to the
        // loopback address.
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        // A copy of the system properties is kept and restored in finally, so any that the mail
        // connection sets do not carry into later tests.
        Properties system = (Properties) System.getProperties().clone();
        try {
            // The mailbox login matches the user name and password that connect puts in the
            // context.
            server.setUser("bank@localhost", "bank", "secret");
            // IDs 905 and 906 keep this test's rows apart from the other test's; the bank's
            // address belongs to organisation 1, the client's to the new organisation 905, both in
            // network 905.
            insert("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (?, ?, ?, 0)", 905, "MAILCLIENT", "Почтовый корреспондент");
            insert("INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (?, ?, ?)", 905, "Почта", "SMTP");
            insert("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (?, ?, ?, ?)", 905, 1, 905, "bank@localhost");
            insert("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (?, ?, ?, ?)", 906, 905, 905, "client@localhost");
            LocalOrg bank = LocalOrg.getLocalOrgBySystemName("ORG");
            ExternalOrg client = ExternalOrg.getExternalOrgBySystemName("MAILCLIENT");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 905);

            // The outgoing file is placed in the bank-to-client route folder, from which the
            // transport sends it.
            File outgoing = new File(Session.getRouteDirForExchange(bank, client), "out.xml");
            outgoing.getParentFile().mkdirs();
            Files.writeString(outgoing.toPath(), "<doc/>");
            // The incoming file is attached to a mail from the client's address, waiting in the
            // bank's mailbox before the exchange starts.
            File sent = new File(dir, "in.xml");
            Files.writeString(sent.toPath(), "<reply/>");
            deliver(server, "client@localhost", sent);

            JavaMailTransport transport = connect(network, bank, client, smtp, pop3, false);
            // With both flags true the exchange sends the outgoing file and receives the waiting
            // mail; the second test passes false first, and there only the Delivered reply goes
            // out.
            transport.exchange(new ArrayList<>(Arrays.asList(client)), true, true);
            transport.disconnect();

            // A file that has been sent is removed from the route folder.
            assertFalse(outgoing.exists(), "sent file removed");
            // Received attachments land in the client-to-bank route folder under their own file
            // names.
            File received = new File(Session.getRouteDirForExchange(client, bank), "in.xml");
            assertEquals("<reply/>", Files.readString(received.toPath()));
            List<String> toClient = new ArrayList<>();
            // Only mail addressed to the client is checked: the exchange mail must carry out.xml
            // as its first part, and the other one, the Delivered reply, names in.xml in its body.
            for (MimeMessage m : server.getReceivedMessages()) {
                if (m.getRecipients(Message.RecipientType.TO)[0].toString().equals("client@localhost")) {
                    toClient.add(m.getSubject());
                    if (m.getSubject().equals(EXCHANGE)) {
                        assertEquals("out.xml", ((MimeMultipart) m.getContent()).getBodyPart(0).getFileName());
                    } else {
                        assertEquals("in.xml", String.valueOf(m.getContent()).trim());
                    }
                }
            }
            // The list follows the server's order of arrival, so the file mail must come before
            // the reply.
            assertEquals(Arrays.asList(EXCHANGE, "Delivered"), toClient);
        } finally {
            // Restored and stopped even when an assertion fails, so the properties are back and
            // the ports are free for the next test.
            System.setProperties(system);
            server.stop();
        }
    }

    @Test
    void receivingByCorrespondentTakesOnlyTheirMail() throws Exception {
        CourierTestHome.start();
        int smtp = freePort();
        int pop3 = freePort();
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        Properties system = (Properties) System.getProperties().clone();
        try {
            server.setUser("bank@localhost", "bank", "secret");
            // IDs 907 and 908 and a second client keep this test's rows apart from the first
            // test's.
            insert("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (?, ?, ?, 0)", 907, "MAILCLIENT2", "Второй корреспондент");
            insert("INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (?, ?, ?)", 907, "Почта 2", "SMTP");
            insert("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (?, ?, ?, ?)", 907, 1, 907, "bank@localhost");
            insert("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (?, ?, ?, ?)", 908, 907, 907, "client2@localhost");
            LocalOrg bank = LocalOrg.getLocalOrgBySystemName("ORG");
            ExternalOrg client = ExternalOrg.getExternalOrgBySystemName("MAILCLIENT2");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 907);
            File mine = new File(dir, "mine.xml");
            Files.writeString(mine.toPath(), "<mine/>");
            File other = new File(dir, "other.xml");
            Files.writeString(other.toPath(), "<other/>");
            // Two attachment mails wait in the mailbox: one from the correspondent, one from an
            // address that no organisation has in this network.
            deliver(server, "client2@localhost", mine);
            deliver(server, "stranger@localhost", other);
            // no Content-Disposition header: the file name stands only in the Content-Type
            MimeBodyPart named = new MimeBodyPart();
            // The text is set first and the Content-Type header then replaced, so the name
            // parameter is the only place the file name appears.
            named.setText("<named/>");
            named.setHeader("Content-Type", "text/xml; name=named.xml");
            deliver(server, "client2@localhost", named);
            File route = Session.getRouteDirForExchange(client, bank);
            // Any named.xml left in the route folder by an earlier run is removed, so the check
            // below sees only what this exchange writes.
            new File(route, "named.xml").delete();

            // Receiving by correspondent is on, so only mail from the client's address is taken.
            JavaMailTransport transport = connect(network, bank, client, smtp, pop3, true);
            // Sending is off, so only receiving and its replies happen.
            transport.exchange(new ArrayList<>(Arrays.asList(client)), false, true);
            transport.disconnect();

            assertTrue(new File(route, "mine.xml").isFile());
            assertEquals("<named/>", Files.readString(new File(route, "named.xml").toPath()));
            // The stranger's attachment must not be stored.
            assertFalse(new File(route, "other.xml").exists());
            List<String> left = new ArrayList<>();
            // Each message becomes a "sender -> recipient: subject" line; sorting makes the check
            // independent of arrival order.
            for (MimeMessage m : server.getReceivedMessages()) {
                left.add(m.getFrom()[0] + " -> " + m.getRecipients(Message.RecipientType.TO)[0] + ": " + m.getSubject());
            }
            left.sort(null);
            // Both of the correspondent's mails are gone from the server, while the stranger's
            // stays, and a single Delivered reply goes back to the correspondent.
            assertEquals(Arrays.asList("bank@localhost -> client2@localhost: Delivered",
                    "stranger@localhost -> bank@localhost: " + EXCHANGE), left, "the stranger's mail is left");
        } finally {
            System.setProperties(system);
            server.stop();
        }
    }
}
