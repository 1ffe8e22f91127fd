/*
 * Tests Notifier delivery through the methods enabled for a user. With EMAIL enabled in the user's
 * properties, the message goes over SMTP to a GreenMail server on a free port, set up through
 * mail.cfg and EMailConfig. NotifyByExec runs a command template with the address in place of {0}.
 * A failing command comes back from send as ESendFailed. The exec tests rely on the "touch" and
 * "false" commands being on the path.
 */
package ru.priretec.notify.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.notify.NotifyMethod;
import ru.priretec.notify.Notifier;

/**
 * Users are notified through the methods enabled in their notifier settings: by mail (mail.cfg)
 * and by running a command.
 */
class NotifierTest {
    @TempDir
    File dir;

    @Test
    void enabledMailMethodSendsTheMessage() throws Exception {
        int port;
        // Port 0 gets a free port from the system; the socket is closed at once so GreenMail can
        // bind it.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        GreenMail server = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        server.start();
        // The server is stopped in finally, so a failed assertion does not leave it running.
        try {
            ConfigProp mail = new ConfigProp();
            mail.setProperty("mail.from", "courier@localhost");
            mail.setProperty("mail.smtp.host", "localhost");
            mail.setProperty("mail.smtp.port", Integer.toString(port));
            File mailCfg = new File(dir, "mail.cfg");
            mail.save(mailCfg.getPath(), "test");
            ConfigProp cfg = new ConfigProp();
            cfg.setProperty("JavaMail.Config", mailCfg.getPath());
            EMailConfig.configure(cfg);

            // The user's settings use the method name as a key prefix: EMAIL.enabled turns the
            // method on and EMAIL.address gives the recipient.
            ConfigProp user = new ConfigProp();
            user.setProperty("EMAIL.enabled", "true");
            user.setProperty("EMAIL.address", "operator@localhost");
            new Notifier(user).sendNotifyMessage("Получены новые документы");

            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("operator@localhost", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
            // The content is plain text; trim removes the line ending added in transit.
            assertEquals("Получены новые документы", ((String) received[0].getContent()).trim());
        } finally {
            server.stop();
        }
    }

    @Test
    void execMethodRunsTheCommandForTheAddress() throws Exception {
        File marker = new File(dir, "notified");
        // The last argument is the command template; {0} is replaced by the address, here the
        // marker's absolute path, so the file appears only if the command ran with it.
        NotifyTransport exec = new NotifyByExec("EXEC", "Exec", "touch {0}");
        // The method list is given directly: the transport, an enabled flag and the address.
        new Notifier(Collections.singletonList(new NotifyMethod(exec, true, marker.getAbsolutePath())))
                .sendNotifyMessage("message");
        assertTrue(marker.exists());
    }

    @Test
    void failingCommandIsReportedAsSendFailure() {
        NotifyTransport exec = new NotifyByExec("EXEC", "Exec", "false {0}");
        // "false" exits with a non-zero status, which send reports as ESendFailed.
        assertThrows(ESendFailed.class, () -> exec.send("address", "message"));
    }
}
