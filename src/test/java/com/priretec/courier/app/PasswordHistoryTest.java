/*
 * Tests that a password change refuses a recent password and keeps earlier ones in
 * PasswordChangeLog, through three paths: the main client's menu, the admin client's user
 * properties and the renewal of an expired password at login. `start` opens the test home once,
 * hands its frame to MainMenuJobsTest and sets a policy that keeps two former passwords;
 * `policyOff` removes that policy after the class. The helpers `user` and `update` seed users with
 * plain JDBC, `history` reads the log back, and `answer` closes the message that ends each
 * attempt. Each test uses its own user ID and login, so the logs of different tests never mix.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.UserPropertyDlg;
import com.priretec.courier.auth.CourierLoginModule;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.security.SecurityParams;
import com.priretec.courier.doc.security.UserPassword;
import com.priretec.ui.LoginPromptDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.PasswordPromptDlg;
import com.priretec.ui.SetPasswordDlg;
import com.priretec.ui.waitpls.SplashFrame;
import com.priretec.util.ConfigProp;
import com.priretec.util.startup.JAASAppStartup;

import java.awt.Dialog;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A stored user's password change keeps the user's former passwords (table
 * PasswordChangeLog, as many as the SecurityParams setting's history limit) and refuses a recent one:
 * the main client's own change (Настройки → Сменить пароль), the admin client's «Сменить пароль»
 * (UserManager.setNewPassword) and an expired password at login.
 */
class PasswordHistoryTest {
    /**
     * The running test home's main window, set once in start.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        // MainMenuJobsTest's item and enter helpers read this field, so they act on the same
        // window as this class.
        MainMenuJobsTest.frame = frame;
        // ./start securityparams 4 30 2: length 4, 30 days, two former passwords kept
        ConfigProp.getDefaultConfig().setProperty("SecurityParams", new SecurityParams(4, 30, 2).encode());
    }

    @AfterAll
    static void policyOff() {
        // Removing the setting lets classes run after this one start without a password policy.
        ConfigProp.getDefaultConfig().remove("SecurityParams");
    }

    /** A stored user with a 30-day password policy and its password. */
    static void user(int id, String login, String password) throws Exception {
        // The stored hash is UserPassword.hashPassword(login, "", password), the same form the
        // history assertions expect. The expiry is ten days ahead, so login asks for no renewal
        // unless a test moves it back.
        update("INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, Markant, Password, DayLimit, ExpirePasswordDay)"
                + " VALUES (?, ?, 1, ?, '', ?, 30, DATEADD(DAY, 10, CURRENT_DATE))",
                id, login, login, UserPassword.hashPassword(login, "", password.toCharArray()));
        // Gives the user access to the organisation with ID 1.
        update("INSERT INTO LocalOrgAccess (UserInfo, Org) VALUES (?, 1)", id);
    }

    static void update(String sql, Object... args) throws Exception {
        try (Connection con = CourierTestHome.db(); PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args[0] binds the first "?".
                st.setObject(i + 1, args[i]);
            }
            st.executeUpdate();
        }
    }

    static List<List<Object>> history(int id) throws Exception {
        // Ordered by ID, oldest first. Each row is [Markant, Password], so a user's entry is
        // expected as List.of("", hash).
        return CourierTestHome.rows("SELECT Markant, Password FROM PasswordChangeLog WHERE UserInfo = ? ORDER BY ID", id);
    }

    /** The answer of the dialog that follows: its text, closed with OK. */
    static String answer() throws Exception {
        // Waits for either a MsgBox or any dialog that holds a JOptionPane, because the outcome
        // may come in either form.
        Dialog d = waitDialog(w -> w instanceof MsgBox || !findAll(w, JOptionPane.class).isEmpty(), "answer");
        // For a MsgBox the cause is appended as text, so a reason carried only by the cause still
        // matches the contains checks.
        String text = text(d) + (d instanceof MsgBox ? onEdt(() -> String.valueOf(((MsgBox) d).getCause())) : "");
        click(d, "OK");
        // Waiting until the dialog closes keeps the next waitDialog from finding this same one
        // again.
        waitFor(() -> !d.isShowing(), "answer closed");
        return text;
    }

    static String change(String current, String next) throws Exception {
        // Runs the menu item on the event thread without waiting, because it opens modal dialogs
        // that would block the test thread.
        SwingUtilities.invokeLater(MainMenuJobsTest.item("Настройки", "Сменить пароль")::doClick);
        // The prompt takes the current password; SetPasswordDlg takes the new one twice, as entry
        // and as confirmation.
        MainMenuJobsTest.enter(PasswordPromptDlg.class, current);
        MainMenuJobsTest.enter(SetPasswordDlg.class, next, next);
        return answer();
    }

    @Test
    void ownPasswordChangeRefusesARecentOne() throws Exception {
        // Kept so the finally block can restore it, since registerUser makes hist1 the current
        // user.
        User admin = User.getCurrentUser();
        user(9291, "hist1", "first1");
        try {
            assertTrue(User.registerUser("hist1", "first1".toCharArray()));
            // A password equal to the present one is already refused, before any history exists.
            assertTrue(change("first1", "first1").contains("Пароль ранее использовался"), "the present password");
            assertTrue(change("first1", "second2").contains("Пароль установлен"));
            // After one change the log holds exactly the replaced password, first1.
            assertEquals(List.of(List.of("", UserPassword.hashPassword("hist1", "", "first1".toCharArray()))), history(9291));
            assertTrue(change("second2", "first1").contains("Пароль ранее использовался"), "a former password");
            assertTrue(change("second2", "third3").contains("Пароль установлен"));
            assertTrue(change("third3", "fourth4").contains("Пароль установлен"));
            // Changes first1→second2→third3→fourth4 replace three passwords, but the limit of two
            // keeps only the last two replaced.
            assertEquals(2, history(9291).size(), "the policy keeps two");
            // first1 was the oldest replaced password, so it has dropped out of the history and is
            // accepted again.
            assertTrue(change("fourth4", "first1").contains("Пароль установлен"), "out of the history");
        } finally {
            CommonModuleJobsTest.setUser(admin);
        }
    }

    @Test
    void administratorsChangeRefusesARecentOne() throws Exception {
        user(9292, "hist2", "first1");
        // The admin action runs on the event thread without waiting; waitFor polls until its
        // MainDialog is showing.
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> admin() != null, "admin dialog");
        MainDialog dlg = onEdt(PasswordHistoryTest::admin);
        try {
            Dialog d = properties(dlg, "hist2");
            click(d, "Сменить пароль");
            MainMenuJobsTest.enter(SetPasswordDlg.class, "first1", "first1");
            // The present password is refused as soon as it is entered in the admin client.
            assertTrue(answer().contains("Пароль ранее использовался"), "the present password");
            click(d, "Сменить пароль");
            MainMenuJobsTest.enter(SetPasswordDlg.class, "second2", "second2");
            // The success message appears only after OK, so the change takes effect when the
            // properties are saved.
            click(d, "OK");
            assertTrue(answer().contains("Пароль установлен"));
            waitFor(() -> !d.isShowing(), "user saved");
            assertEquals(List.of(List.of("", UserPassword.hashPassword("hist2", "", "first1".toCharArray()))), history(9292));

            // Reopened so the check runs against the history just stored.
            Dialog again = properties(dlg, "hist2");
            click(again, "Сменить пароль");
            MainMenuJobsTest.enter(SetPasswordDlg.class, "first1", "first1");
            assertTrue(answer().contains("Пароль ранее использовался"), "a former password");
            // Cancel leaves the user as saved.
            click(again, "Отмена");
            waitFor(() -> !again.isShowing(), "user properties closed");
        } finally {
            // Runs even when an assertion fails, so later tests never find the admin dialog still
            // open.
            click(dlg, "Закрыть");
            waitFor(() -> admin() == null, "admin dialog closed");
        }
    }

    @Test
    void expiredPasswordIsRenewedAtLogin() throws Exception {
        user(9293, "hist3", "first1");
        // An expiry of yesterday makes the login require a new password.
        update("UPDATE UserInfo SET ExpirePasswordDay = DATEADD(DAY, -1, CURRENT_DATE) WHERE ID = ?", 9293);
        User admin = User.getCurrentUser();
        // Saved because this second login sets its own session ID; it is put back in finally.
        int session = Session.getSessionID();
        ConfigProp prop = ConfigProp.getDefaultConfig();
        // the main client's JAAS entry after its database login, which the running test home has done
        Configuration.setConfiguration(new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {new AppConfigurationEntry(CourierLoginModule.class.getName(),
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, Map.of())};
            }
        });
        CourierTestHome.TestMain app = onEdt(() -> new CourierTestHome.TestMain(prop));
        try {
            Field context = JAASAppStartup.class.getDeclaredField("context");
            context.setAccessible(true);
            // Reads the private `context` field of the startup sequence by reflection, so the
            // login can be driven directly without the rest of the startup.
            LoginContext login = (LoginContext) context.get(app.createStartupSequence());
            // The login runs off the test thread because it shows modal dialogs and blocks until
            // they close. Checked exceptions are wrapped so that run.get rethrows them.
            CompletableFuture<Void> run = CompletableFuture.runAsync(() -> {
                try {
                    login.login();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Dialog dlg = waitDialog(d -> d instanceof LoginPromptDlg, "login dialog");
            type(onEdt(() -> findAll(dlg, JTextField.class).get(0)), "hist3");
            type(onEdt(() -> findAll(dlg, JPasswordField.class).get(0)), "first1");
            click(dlg, "OK");
            // Renewing with the expired password itself is refused as a recent one.
            MainMenuJobsTest.enter(SetPasswordDlg.class, "first1", "first1");
            assertTrue(answer().contains("Пароль ранее использовался"));
            MainMenuJobsTest.enter(SetPasswordDlg.class, "second2", "second2");
            assertTrue(answer().contains("Пароль установлен"));
            // Waits at most 60 seconds; a failure inside login surfaces here as an
            // ExecutionException.
            run.get(60, TimeUnit.SECONDS);
            assertEquals(List.of(List.of("", UserPassword.hashPassword("hist3", "", "first1".toCharArray()))), history(9293));
            // The renewal moved the expiry into the future.
            assertEquals(List.of(List.of(true)), CourierTestHome.rows("SELECT ExpirePasswordDay > CURRENT_TIMESTAMP FROM UserInfo WHERE ID = 9293"));
        } finally {
            Configuration.setConfiguration(null);
            // Points CurrentUserDir back at the administrator and stores the properties, undoing
            // the hist3 login.
            prop.put("CurrentUserDir", admin.getLoginName());
            prop.updateProperties();
            Session.setSessionID(session);
            CommonModuleJobsTest.setUser(admin);
            // Disposes the start window this login opened, so it does not outlive the test.
            onEdt(() -> { // the start window of this login
                for (java.awt.Frame f : java.awt.Frame.getFrames()) {
                    if (f instanceof SplashFrame && f.isShowing()) {
                        f.dispose();
                    }
                }
            });
        }
    }

    /** The user's properties from the admin dialog's users tab. */
    static Dialog properties(MainDialog dlg, String login) throws Exception {
        onEdt(() -> {
            // Selects the tab whose title ends with "Пользователи"; the loop does not stop, so the
            // last such tab would win.
            JTabbedPane tabs = findAll(dlg, JTabbedPane.class).get(0);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).endsWith("Пользователи")) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        // Polls until a showing table lists the login in column 0, so rows that appear after the
        // tab switch are still found.
        waitFor(() -> findAll(dlg, JTable.class).stream().anyMatch(t -> t.isShowing() && rowOf(t, login) >= 0), "user " + login);
        onEdt(() -> {
            JTable users = findAll(dlg, JTable.class).stream().filter(t -> t.isShowing() && rowOf(t, login) >= 0).findFirst().get();
            // Selects just that one row before "Свойства" is pressed.
            users.setRowSelectionInterval(rowOf(users, login), rowOf(users, login));
        });
        click(dlg, "Свойства");
        return waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
    }

    private static int rowOf(JTable table, String key) {
        for (int r = 0; r < table.getRowCount(); r++) {
            // Compares String.valueOf of the cell, so cells that are not strings still match;
            // returns -1 when no row matches.
            if (key.equals(String.valueOf(table.getValueAt(r, 0)))) {
                return r;
            }
        }
        return -1;
    }

    private static MainDialog admin() {
        for (Window w : Window.getWindows()) {
            // Returns the first showing MainDialog or null; waitFor uses this to detect both
            // opening and closing.
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }
}
