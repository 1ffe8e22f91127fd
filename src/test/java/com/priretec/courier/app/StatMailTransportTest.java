/*
 * Runs the statistics mail transport against an in-process GreenMail server and checks that a
 * packet in the route folder from our org to the office goes out as exactly one SMTP message. The
 * test opens SMTP and POP3 on free local ports and registers mail network 9320 with addresses for
 * org 1 and office 9320. It then builds a zip packet whose description carries an exchange
 * identifier, and calls connect, exchange and disconnect. System properties are cloned beforehand
 * and restored afterwards; the server is stopped and the inserted rows deleted.
 */
package com.priretec.courier.app;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.smtp.StatJavaMailAccessContext;
import com.priretec.courier.si.transport.smtp.StatJavaMailTransport;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.DBMSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The statistics mail transport of a mail network (transports.xml), to GreenMail: a report
 * packet of the route folder goes by SMTP to the statistics office's address of the network, one
 * packet a message, with the packet's exchange identifier in the X-Stat-Message-ID header.
 */
class StatMailTransportTest {
    @TempDir
    File dir;

    private static int freePort() throws Exception {
        // Binding port 0 lets the operating system pick an unused port; the socket is closed at
        // once so GreenMail can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void packetGoesByMailToTheOffice() throws Exception {
        CourierTestHome.start();
        int smtp = freePort();
        int pop3 = freePort();
        GreenMail server = new GreenMail(new ServerSetup[] {new ServerSetup(smtp, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
            new ServerSetup(pop3, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        server.start();
        Properties system = (Properties) System.getProperties().clone();
        try {
            // Creates the mailbox org@localhost, so the transport can log in with the user name
            // set on the context.
            server.setUser("org@localhost", "org", "secret");
            try (Connection con = CourierTestHome.db(); Statement st = con.createStatement()) {
                st.executeUpdate("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9320, '4500', 'ТОГС', 0)");
                st.executeUpdate("INSERT INTO TransportNetwork (ID, Name, TypeName) VALUES (9320, 'Почта статистики', 'StatJavaMailTransport')");
                // Org 1's address is the sender. Org 9320, system name '4500', receives at
                // togs@localhost, which is asserted below.
                st.executeUpdate("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9320, 1, 9320, 'org@localhost')");
                st.executeUpdate("INSERT INTO NetworkAddress (ID, Org, Network, Address) VALUES (9321, 9320, 9320, 'togs@localhost')");
            }
            LocalOrg org = LocalOrg.getLocalOrgBySystemName("ORG");
            ExternalOrg togs = ExternalOrg.getExternalOrgBySystemName("4500");
            TransportNetwork network = (TransportNetwork) DBMSObject.getDBMSObject(TransportNetwork.class, 9320);
            // The packet goes into Session's route directory for org to togs, which is where the
            // transport picks up outgoing files.
            File packet = new File(Session.getRouteDirForExchange(org, togs), "0601001_ORG_4500_1.zip");
            packet.getParentFile().mkdirs();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(packet))) {
                zip.putNextEntry(new ZipEntry("packageDescription.xml"));
                // Only the description entry is written. Its идентификаторДокументооборота
                // 4f2a-0001 must reappear as the header value <4f2a-0001@STAT>.
                zip.write("<пакет идентификаторДокументооборота=\"4f2a-0001\"/>".getBytes(StandardCharsets.UTF_8));
            }

            StatJavaMailTransport transport = (StatJavaMailTransport) network.getTransport();
            StatJavaMailAccessContext ctx = transport.getDefaultContext();
            ctx.setServerAddressSMTP("127.0.0.1");
            ctx.setSmtpPort(smtp);
            ctx.setServerAddressPOP3("127.0.0.1");
            ctx.setPopPort(pop3);
            ctx.setUserName("org");
            ctx.setPassword("secret");
            ctx.setAddress("org@localhost");
            ctx.setMailOut(new File(dir, "out"));
            transport.setProgressIndicator(new NullProgressIndicator());
            transport.connect(network, org, Arrays.asList(togs), ctx, "");
            transport.exchange(new ArrayList<>(Arrays.asList(togs)), true, false);
            transport.disconnect();

            // The sent packet is removed from the route folder. The one mail goes to the office's
            // address, carries the identifier header and names the packet as the file of its first
            // body part.
            assertFalse(packet.exists());
            MimeMessage[] mails = server.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("togs@localhost", mails[0].getRecipients(Message.RecipientType.TO)[0].toString());
            assertEquals("<4f2a-0001@STAT>", mails[0].getHeader("X-Stat-Message-ID")[0]);
            assertEquals(packet.getName(), ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getFileName());
        } finally {
            try (Connection con = CourierTestHome.db(); Statement st = con.createStatement()) {
                st.executeUpdate("DELETE FROM NetworkAddress WHERE Network = 9320");
                st.executeUpdate("DELETE FROM TransportNetwork WHERE ID = 9320");
                st.executeUpdate("DELETE FROM Org WHERE ID = 9320");
            }
            // Restores the cloned system properties, undoing any mail settings made during the
            // run.
            System.setProperties(system);
            server.stop();
            // other tests count the correspondents
            try (Connection con = CourierTestHome.db(); Statement st = con.createStatement()) {
                st.executeUpdate("DELETE FROM NetworkAddress WHERE ID IN (9320, 9321)");
                st.executeUpdate("DELETE FROM TransportNetwork WHERE ID = 9320");
                st.executeUpdate("DELETE FROM Org WHERE ID = 9320");
            }
        }
    }
}
