/*
 * Sends a bug report end to end into an in-process GreenMail SMTP server. setUp picks a free port,
 * starts the server, copies mail.cfg and emailreport.xml from the test classpath into the temp
 * directory, and sets the mail port. It then installs the settings both as ConfigFactory's default
 * and in EMailConfig. The test confirms the dialog with OK, sends the report, and checks the one
 * message received: the sender, the recipient, a text body, and the debug file zipped as the
 * second part.
 */
package ru.priretec.bugreport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipInputStream;

import javax.mail.Message;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.AbstractButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.notify.transport.EMailConfig;

/**
 * Bug report: the dialog takes the report, which is sent through JavaMail (settings of mail.cfg)
 * to the first target of emailreport.xml, with the debug file zipped as an attachment.
 */
class EMailBugReportTest {
    @TempDir
    File dir;

    /**
     * Created and started anew in setUp and stopped in tearDown, so each test sees only its own
     * messages.
     */
    GreenMail server;

    @BeforeEach
    void setUp() throws Exception {
        int port;
        // Binding port 0 asks the system for a free port; the socket is closed in finally so
        // GreenMail can bind that port next.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        server = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        server.start();

        // The resource is copied to a file, loaded, and given the chosen port, then saved as
        // mail-test.cfg, which JavaMail.Config points to.
        ConfigProp mail = new ConfigProp(copy("dict/mail.cfg", "mail.cfg"));
        mail.setProperty("mail.smtp.port", Integer.toString(port));
        File mailCfg = new File(dir, "mail-test.cfg");
        mail.save(mailCfg.getPath(), "test");

        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("JavaMail.Config", mailCfg.getPath());
        cfg.setProperty("BugReport.EmailConfigFileName", copy("dict/emailreport.xml", "emailreport.xml").getPath());
        // The same properties go to ConfigFactory as the default and to EMailConfig, so the
        // report's target lookup and the mail settings both see the test files.
        ConfigFactory.setDefaultConfig(cfg);
        EMailConfig.configure(cfg);
    }

    @AfterEach
    void tearDown() {
        server.stop();
    }

    @Test
    void dialogBuildsReportThatIsMailedWithTheDebugFile() throws Exception {
        File debug = new File(dir, "failure.txt");
        FileWriter w = new FileWriter(debug);
        w.write("debug information");
        w.close();

        EMailBugReport report = new EMailBugReport("Ошибка при отправке", new IllegalStateException("boom"));
        report.setDebugFile(debug);
        // The first target of the copied emailreport.xml; by the assertions below, it sends to
        // support@localhost.
        report.setTarget(EMailSendBook.getEMailSendBook().getFirstTarget());

        // The dialog has no owner and is never shown; clicking its OK button programmatically is
        // enough to get return status 1.
        EMailBugReportDlg dlg = new EMailBugReportDlg(null, report);
        findButton(dlg.getContentPane(), "OK").doClick();
        assertEquals(1, dlg.getReturnStatus());
        // The dialog only confirms the report; the mail goes out only when send is called.
        report.send();

        MimeMessage[] received = server.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("support@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("courier@localhost", received[0].getFrom()[0].toString());
        MimeMultipart mp = (MimeMultipart) received[0].getContent();
        // Line endings are normalised so the checks below do not depend on CRLF in the received
        // text.
        String text = ((String) mp.getBodyPart(0).getContent()).replace("\r\n", "\n");
        // The body opens with the description, then a line of "---", and goes on to details that
        // include the exception message.
        assertTrue(text.startsWith("Ошибка при отправке\n---\n"));
        assertTrue(text.contains("boom"));
        MimeBodyPart attach = (MimeBodyPart) mp.getBodyPart(1);
        assertEquals("failure.txt.zip", attach.getFileName());
        ZipInputStream zip = new ZipInputStream(attach.getInputStream());
        assertEquals("failure.txt", zip.getNextEntry().getName());
        assertEquals("debug information", new String(zip.readAllBytes(), "UTF-8"));
    }

    /**
     * Copies a test-classpath resource into the temp directory under the given name, replacing any
     * file already there, and closes the resource stream even if the copy fails.
     */
    private File copy(String resource, String name) throws Exception {
        File file = new File(dir, name);
        InputStream is = getClass().getClassLoader().getResourceAsStream(resource);
        try {
            Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            is.close();
        }
        return file;
    }

    /**
     * Searches the component tree depth first and returns the first button whose text equals the
     * given text exactly, or null if there is none.
     */
    static AbstractButton findButton(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = findButton((Container) c, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
