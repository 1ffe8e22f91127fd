/*
 * Opens the login, password prompt and set-password dialogs and drives them through SwingDriver:
 * typing into fields, clicking buttons and answering message boxes. Each dialog is modal, so it is
 * shown with showLater or inside an event and the test thread waits for it to close. Checks cover
 * typed and default credentials, a cancel, a key reader supplying the password, and the mismatch
 * and minimum-length checks of the set-password dialog.
 */
package com.priretec.ui;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.util.tm.ITouchReaderProvider;

import java.io.IOException;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** F12-09: login, password prompt and set-password dialogs, driven like a user would. */
class LoginDialogsTest {

    /** A Touch Memory reader with a key already touched. */
    static class KeyReader implements ITouchReaderProvider {
        /**
         * Holds what setPassword was given; none of these tests reads it back.
         */
        char[] written;

        public void createTouchReader(String portName, String appName) {
        }

        public void close() {
        }

        /**
         * Always returns the same password, as if a key were touched.
         */
        public String getPassword() throws IOException {
            return "fromkey";
        }

        /**
         * Records the password and reports success.
         */
        public boolean setPassword(char[] password) throws IOException {
            written = password;
            return true;
        }

        public boolean reset() throws IOException {
            return true;
        }
    }

    @Test
    void loginDialogReturnsTypedNameAndPassword() throws Exception {
        // No owner and no key reader.
        LoginPromptDlg dlg = onEdt(() -> new LoginPromptDlg(null, null, LoginPromptDlg.DEFAULT_HELP_ID, null));
        // The dialog is modal, so it is shown later on the event thread instead of blocking this
        // one.
        showLater(dlg);
        JTextField user = onEdt(() -> findAll(dlg, JTextField.class).get(0));
        JPasswordField pass = onEdt(() -> findAll(dlg, JPasswordField.class).get(0));
        type(user, "ivanov");
        type(pass, "qwerty");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "login closed");
        LoginInfo info = dlg.getLoginInfo();
        assertEquals("ivanov", info.getLogin());
        assertArrayEquals("qwerty".toCharArray(), info.getPassword());

        LoginPromptDlg cancelled = onEdt(() -> new LoginPromptDlg(null, null, LoginPromptDlg.DEFAULT_HELP_ID, null));
        showLater(cancelled);
        click(cancelled, "Отмена");
        waitFor(() -> !cancelled.isShowing(), "login cancelled");
        // A cancelled login gives no info at all, not empty fields.
        assertNull(cancelled.getLoginInfo());
    }

    @Test
    void defaultLoginIsAcceptedUnlessEdited() throws Exception {
        LoginPromptDlg dlg = onEdt(() -> new LoginPromptDlg(null, null, LoginPromptDlg.DEFAULT_HELP_ID, null));
        // Set before showing so the fields start with the defaults.
        onEdt(() -> dlg.setDefaultLoginInfo(new LoginInfo("admin", "pw".toCharArray())));
        showLater(dlg);
        // nobody touches the fields: the dialog accepts the defaults by itself after 5 s
        waitFor(() -> !dlg.isShowing(), "auto close");
        assertEquals("admin", dlg.getLoginInfo().getLogin());
        assertArrayEquals("pw".toCharArray(), dlg.getLoginInfo().getPassword());
    }

    @Test
    void touchMemoryKeyLogsIn() throws Exception {
        // Carries the dialog out of the event-thread lambda so the test thread can poll it.
        java.util.concurrent.atomic.AtomicReference<LoginPromptDlg> ref = new java.util.concurrent.atomic.AtomicReference<>();
        // built, filled and shown in one event, as the program does, so the reader's timer finds it open
        javax.swing.SwingUtilities.invokeLater(() -> {
            LoginPromptDlg dlg = new LoginPromptDlg(null, new KeyReader(), LoginPromptDlg.DEFAULT_HELP_ID, null);
            // The name is filled in before showing; the reader supplies only the password.
            findAll(dlg, JTextField.class).get(0).setText("petrov");
            ref.set(dlg);
            dlg.setVisible(true);
        });
        // Waits for the dialog to close with return status 1.
        waitFor(() -> ref.get() != null && !ref.get().isShowing() && ref.get().getReturnStatus() == 1, "closed by the key");
        assertEquals("petrov", ref.get().getLoginInfo().getLogin());
        // The password comes from the reader, not from typing.
        assertArrayEquals("fromkey".toCharArray(), ref.get().getLoginInfo().getPassword());
    }

    @Test
    void setPasswordChecksConfirmationAndLength() throws Exception {
        // The 6 is the minimum length quoted in the error text.
        SetPasswordDlg dlg = onEdt(() -> new SetPasswordDlg(null, 6, SetPasswordDlg.DEFAULT_HELP_ID, null));
        showLater(dlg);
        JPasswordField first = onEdt(() -> findAll(dlg, JPasswordField.class).get(0));
        JPasswordField second = onEdt(() -> findAll(dlg, JPasswordField.class).get(1));

        type(first, "secret1");
        type(second, "secret2");
        click(dlg, "OK");
        // The mismatch box is answered and the dialog stays open for new input.
        answerOptionPane("Несовпадение паролей");
        assertTrue(onEdt(() -> dlg.isShowing()), "stays open on a mismatch");

        type(first, "abc");
        type(second, "abc");
        click(dlg, "OK");
        // "abc" matches but has 3 characters, under the minimum of 6.
        assertTrue(answerOptionPane("Длина пароля").contains("меньше 6 символов"));
        assertTrue(onEdt(() -> dlg.isShowing()));

        type(first, "secret1");
        type(second, "secret1");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "accepted");
        assertEquals(OKCancelDlg.RET_OK, dlg.getReturnStatus());
        // The accepted password is the one last typed into both fields.
        assertArrayEquals("secret1".toCharArray(), dlg.getPassword());
    }

    @Test
    void passwordPromptReturnsPassword() throws Exception {
        // The text passed in is appended to the label, giving "Пароль ключа: ".
        PasswordPromptDlg dlg = onEdt(() -> new PasswordPromptDlg(null, " ключа", new String[] {"Ключ: 01"},
                PasswordPromptDlg.DEFAULT_HELP_ID, null));
        showLater(dlg);
        assertTrue(text(dlg).contains("Пароль ключа: "));
        type(onEdt(() -> findAll(dlg, JPasswordField.class).get(0)), "pin");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "prompt closed");
        assertEquals(OKCancelDlg.RET_OK, dlg.getReturnStatus());
        assertArrayEquals("pin".toCharArray(), dlg.getPassword());
    }
}
