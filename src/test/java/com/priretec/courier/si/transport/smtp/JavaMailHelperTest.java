/*
 * Runs a local GreenMail server on a free port for each test and delivers two messages to the bank
 * user: one with the exchange subject and one without. Each test builds a JavaMailAccessContext
 * for POP3 and constructs a JavaMailHelper. The helper connects inside its constructor: a refused
 * login throws from the constructor itself. tearDown restores the system properties and stops the
 * server.
 */
package com.priretec.courier.si.transport.smtp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mail transport, receiving side: the helper opens the POP3 inbox of the access context,
 * over a plain or an SSL connection as its strategy (031's SSL options) says, and finds the
 * exchange messages there.
 */
class JavaMailHelperTest {
    /**
     * The subject the helper treats as an exchange message; the other message, with subject
     * "Hello", is not matched.
     */
    private static final String EXCHANGE = "Parcel Relay SMTP/POP3 file exchange";

    @TempDir
    File dir;

    private GreenMail server;
    private GreenMailUser user;
    private int port;
    /**
     * A copy taken when the test instance is built, before any test changes the system properties;
     * tearDown puts it back.
     */
    private final Properties system = (Properties) System.getProperties().clone();

    /**
     * Binding a ServerSocket to port 0 gets a free port, which is closed again so GreenMail can
     * bind it. The protocol argument selects plain POP3 or POP3S. After delivery the mailbox holds
     * exactly two messages.
     */
    private void start(String protocol) throws Exception {
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        server = new GreenMail(new ServerSetup(port, "127.0.0.1", protocol));
        server.start();
        user = server.setUser("bank@localhost", "bank", "secret");
        deliver(EXCHANGE);
        deliver("Hello");
    }

    /**
     * Delivers straight into the user's mailbox through GreenMail, with no SMTP hop.
     */
    private void deliver(String subject) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setFrom(new InternetAddress("client@localhost"));
        msg.setRecipient(Message.RecipientType.TO, new InternetAddress("bank@localhost"));
        msg.setSubject(subject);
        msg.setText("file");
        user.deliver(msg);
    }

    /**
     * setDefaults runs first so the host, port and user set afterwards override it. The password
     * parameter lets the refused-login test pass a wrong one.
     */
    private JavaMailAccessContext context(String password) {
        JavaMailAccessContext ctx = new JavaMailAccessContext();
        ctx.setDefaults();
        ctx.setServerAddressPOP3("127.0.0.1");
        ctx.setPopPort(port);
        ctx.setUserName("bank");
        ctx.setPassword(password);
        return ctx;
    }

    @AfterEach
    void tearDown() {
        // the SSL test writes its trust store settings into the system properties
        System.setProperties(system);
        // Every test calls start, so server is always set here.
        server.stop();
    }

    @Test
    void exchangeMessagesAreReadFromThePop3Inbox() throws Exception {
        start(ServerSetup.PROTOCOL_POP3);
        JavaMailHelper helper = new JavaMailHelper(context("secret"), null, "");
        try {
            // getAllMessages returns both delivered messages; getMessages keeps only the one with
            // the exchange subject.
            assertEquals(2, helper.getAllMessages().length);
            Message[] found = helper.getMessages();
            assertEquals(1, found.length);
            assertEquals(EXCHANGE, found[0].getSubject());
        } finally {
            helper.disconnect();
        }
    }

    @Test
    void sslStrategyReadsThroughPop3sAndSendsThroughSmtps() throws Exception {
        File trust = new File(dir, "greenmail.p12");
        // GreenMail's bundled PKCS12 store is copied to a file because the
        // javax.net.ssl.trustStore property takes a file path. With it as the trust store, the
        // client accepts the POP3S server's certificate.
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            Files.copy(in, trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Set before the server starts and before the helper opens its first SSL connection.
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        start(ServerSetup.PROTOCOL_POP3S);
        JavaMailAccessContext ctx = context("secret");
        // The SSL strategy switches POP3 to POP3S. The SMTP side is only configured here, so
        // nothing listens on port 2465.
        ctx.setStrategyName(TransportStrategyNames.SSL);
        ctx.setSmtpPort(2465);

        JavaMailHelper helper = new JavaMailHelper(ctx, null, "");
        try {
            assertEquals(1, helper.getMessages().length);
            // The helper's custom properties show SMTP switched to smtps, with the port stored as
            // the string "2465".
            assertEquals("smtps", helper.getCustomProperties().getProperty("mail.transport.protocol"));
            assertEquals("2465", helper.getCustomProperties().getProperty("mail.smtps.port"));
        } finally {
            helper.disconnect();
        }
    }

    @Test
    void refusedLoginNamesTheServerAndPort() throws Exception {
        start(ServerSetup.PROTOCOL_POP3);
        // The constructor tries to log in and fails with RusMailException.
        RusMailException ex = assertThrows(RusMailException.class, () -> new JavaMailHelper(context("wrong"), null, ""));
        // The message must contain the host, the Russian word for "port" and the port number. The
        // second argument prints the actual message if the check fails.
        assertTrue(ex.getMessage().contains("127.0.0.1 порт " + port), ex.getMessage());
    }
}
