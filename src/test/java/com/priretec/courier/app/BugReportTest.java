/*
 * Drives the running client's error box through its two report actions and checks where each
 * report ends up. The mail test starts a GreenMail SMTP server on a free local port, rewrites
 * config/mail.cfg to point at it and sets the report configuration path to the working folder's
 * emailreport.xml, restoring all three in finally. The document test opens the report in the
 * editor, saves it and reads the stored type and stack trace back through SQL. Both tests get the
 * main window from CourierTestHome.start and find and press dialogs through the SwingDriver
 * helpers.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigFactory;

import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import ru.priretec.bugreport.EMailBugReportDlg;

/**
 * An error box of the main client offers the report actions that its start registers; the
 * report by e-mail goes, after its dialog, to the first target of config/emailreport.xml through
 * the server of config/mail.cfg; the report as a document opens in the editor as a BugReport.
 */
class BugReportTest {

    @Test
    void errorIsReportedByMailFromTheErrorBox() throws Exception {
        MainFrame frame = CourierTestHome.start();
        int port;
        // Binding port 0 makes the system pick a free port; the socket is closed at once so
        // GreenMail can bind the same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        GreenMail server = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.start();
        File mailCfg = new File(CourierTestHome.dir(), "config/mail.cfg");
        // The original bytes are kept so finally can write the file back unchanged.
        byte[] settings = Files.readAllBytes(mailCfg.toPath());
        // the send book of the working folder (the tests run in another folder)
        ConfigFactory.getDefaultConfig().setProperty("BugReport.EmailConfigFileName",
                new File(CourierTestHome.dir(), "config/emailreport.xml").getPath());
        try {
            // The written text replaces the whole file until finally restores it; the host and
            // port entries send the client's mail to the local server.
            Files.writeString(mailCfg.toPath(), "mail.from=courier@localhost\nmail.host=127.0.0.1\nmail.smtp.host=127.0.0.1\n"
                    + "mail.smtp.port=" + port + "\n", StandardCharsets.ISO_8859_1);
            // The box is shown through invokeLater, so the test thread stays free to find and
            // drive the box once it appears.
            SwingUtilities.invokeLater(() -> MsgBox.showErrorMessage(frame.getContentPane(), "Не удалось сохранить",
                    new IOException("нет места на диске")));
            MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
            click(box, "Отправить по EMail");
            Dialog dlg = waitDialog(d -> d instanceof EMailBugReportDlg, "report dialog");
            click(dlg, "OK");
            // The success message appears only after sending, so the wait for it also waits for
            // the mail to reach the server.
            answerOptionPane("Отчёт об ошибке успешно отправлен");
            click(box, "OK");

            // Exactly one message is expected, so a duplicate send fails the test.
            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("support@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
            // Body part 0 holds the report text, which starts with the box title and includes the
            // exception message.
            String text = (String) ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent();
            assertTrue(text.startsWith("Не удалось сохранить"), text);
            assertTrue(text.contains("нет места на диске"), text);
        } finally {
            // Runs even when an assertion fails, so later tests see the original configuration.
            ConfigFactory.getDefaultConfig().remove("BugReport.EmailConfigFileName");
            Files.write(mailCfg.toPath(), settings);
            server.stop();
        }
    }

    @Test
    void errorIsReportedAsADocumentFromTheErrorBox() throws Exception {
        MainFrame frame = CourierTestHome.start();
        SwingUtilities.invokeLater(() -> MsgBox.showErrorMessage(frame.getContentPane(), "Не удалось открыть",
                new IOException("файл занят")));
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        click(box, "Создать отчёт");
        DocEditDlg dlg = (DocEditDlg) waitDialog(d -> d instanceof DocEditDlg, "report document");
        // The editor's document is read on the event thread.
        Doc doc = onEdt(() -> dlg.getEditPanel().getCurrentDoc());
        assertEquals("BugReport", doc.getType().getSystemName());
        assertEquals("Не удалось открыть", text(dlg, "Desc"));
        assertEquals(1, doc.getContent().getAttachList().size(), "the failure file attached");
        click(dlg, "Сохранить");
        // Saving finishes asynchronously; isContentActual turning true marks the save as done.
        DocumentJobsTest.waitShowing(dlg::isContentActual, "report saved");
        // The database ID exists only after the save, so it is read here.
        int id = doc.getDBID();
        SwingUtilities.invokeLater(dlg::closeWindow);
        waitFor(() -> !dlg.isShowing(), "editor closed");
        click(box, "OK");
        // Both sides are row lists, so equality means the saved document's DocType is the
        // BugReport type's ID.
        assertEquals(CourierTestHome.rows("SELECT ID FROM DocType WHERE SystemName = ?", "BugReport"),
                CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", id));
        // The whole row list is turned into one string so contains finds the trace in any
        // StackTrace row.
        String stack = String.valueOf(CourierTestHome.rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = ?",
                id, "StackTrace"));
        assertTrue(stack.contains("java.io.IOException: файл занят"), stack);
    }

    /**
     * Returns the field view's component if it is a text component, or else the first text
     * component inside it; it fails with an index error if there is none.
     */
    private static String text(DocEditDlg dlg, String field) throws Exception {
        return onEdt(() -> {
            Container c = dlg.getEditPanel().getFieldView(field).getComponent();
            return (c instanceof JTextComponent ? (JTextComponent) c : findAll(c, JTextComponent.class).get(0)).getText();
        });
    }
}
