/*
 * Drives the main client's admin command through Swing and checks the admin dialog, its tabs, its
 * rows and its property dialogs against database rows, and tests the admin login. Each test starts
 * the client through CourierTestHome.start. Most then post the admin action with invokeLater, wait
 * until a showing MainDialog appears among all windows, and close it with Закрыть. The tests that
 * build a user properties dialog or call the JAAS login directly never open the admin dialog. Rows
 * the tests insert and files they change are put back in finally blocks, so later tests see the
 * seeded state.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;
import com.priretec.courier.admin.UserPropertyDlg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.security.UserPassword;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The admin dialog from the main client's menu with its tabs; the admin login refuses other users. */
class AdminJobsTest {

    @Test
    void adminDialogFromMenuListsTabsAndRows() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // The command must be enabled for the seeded administrator before it is triggered; reading
        // it through onEdt keeps the Swing state access on the event thread.
        assertTrue(onEdt(() -> frame.getAction("AdminAction").isEnabled()), "administrator's menu command");
        // Posted with invokeLater so the test thread is not held while the action opens its
        // dialog; the dialog is then found by polling the window list.
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> adminDialog() != null, "admin dialog");
        MainDialog dlg = onEdt(() -> adminDialog());
        // The first tabbed pane found in the dialog is taken as the top tab strip; later lookups
        // of inner panes start from it.
        JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        List<String> titles = onEdt(() -> {
            List<String> t = new ArrayList<>();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                t.add(tabs.getTitleAt(i));
            }
            return t;
        });
        // Checked with at least rather than an exact count, so panels registered beyond the core
        // set do not break the test; the names below pin the tabs that must be present.
        assertTrue(titles.size() >= 16, titles.toString()); // the 16 admin tabs, and those other parts register
        assertTrue(titles.containsAll(List.of("Организации", "Корреспонденты", "Пользователи", "Группы", "Типы документов",
                "Ключи", "Операции", "График работы", "Выходные дни")), titles.toString());
        // the organisations tab lists the seeded organisation
        JTable orgs = onEdt(() -> findAll(dlg, JTable.class).get(0));
        // Polls because the table fills after the tab is built; cell (0,0) must read ORG, the
        // seeded organisation.
        waitFor(() -> orgs.getRowCount() > 0 && "ORG".equals(String.valueOf(orgs.getValueAt(0, 0))), "organisation row");
        // every tab opens without an error message
        for (int i = 0; i < titles.size(); i++) {
            // Copied into an effectively final local so the lambdas below can capture the index.
            int tab = i;
            onEdt(() -> tabs.setSelectedIndex(tab));
            // A fixed pause gives each tab time to load and show any error message before the
            // window scan; a message that appears later than this is not seen.
            Thread.sleep(300);
            for (Window w : Window.getWindows()) {
                // Any other showing dialog besides the admin dialog counts as an error message,
                // and the failure reports it with the tab's title.
                if (w instanceof java.awt.Dialog && w != dlg && w.isShowing()) {
                    fail(titles.get(tab) + ": " + text((java.awt.Dialog) w));
                }
            }
        }
        click(dlg, "Закрыть");
        waitFor(() -> adminDialog() == null, "admin dialog closed");
    }

    @Test
    void adminPanelFilterKeepsOnlyListedTabs() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // The filter file is located through ConfigHelper under the same key and default name that
        // the admin panel reads.
        java.nio.file.Path file = com.priretec.courier.util.ConfigHelper.getInstance()
                .getConfigFile("AdminPanelFilter.ConfigFileName", "adminPanelFilters.xml").toPath();
        // The original content is kept so the finally block can restore it; without that, later
        // tests would see only two tabs.
        String all = java.nio.file.Files.readString(file);
        // Only the two listed panel factories stay; the asserts below expect Группы first although
        // the link types factory is listed first, so the tab order does not follow this file's
        // order.
        java.nio.file.Files.writeString(file, "<adminPanelConfig><filter>com.priretec.courier.admin.LinkTypePanelFactory</filter>"
                + "<filter>com.priretec.courier.admin.UserGroupPanelFactory</filter></adminPanelConfig>");
        try {
            SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
            waitFor(() -> adminDialog() != null, "admin dialog");
            MainDialog dlg = onEdt(() -> adminDialog());
            JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
            // The cast unboxes the generic result so that assertEquals compares two ints.
            assertEquals(2, (int) onEdt(tabs::getTabCount));
            assertEquals("Группы", onEdt(() -> tabs.getTitleAt(0)));
            assertTrue(onEdt(() -> tabs.getTitleAt(1)).endsWith("ипы связей")); // the title begins with a Latin T
            click(dlg, "Закрыть");
            waitFor(() -> adminDialog() == null, "admin dialog closed");
        } finally {
            // The file is restored even when an assert fails.
            java.nio.file.Files.writeString(file, all);
        }
    }

    @Test
    void adminLoginRefusesNonAdministrator() throws Exception {
        CourierTestHome.start();
        // A char array because PasswordCallback takes one; the same array is hashed into the row
        // and given back at login.
        char[] pw = "user1".toCharArray();
        // The user row is inserted only when it is missing, so a rerun on the same database reuses
        // the existing row.
        if (CourierTestHome.rows("SELECT ID FROM UserInfo WHERE LoginName = ?", "user1").isEmpty()) {
            // IsAdmin 0 makes this a non-administrator, the case the admin login must refuse; the
            // Password column takes the hash bound below.
            try (var con = CourierTestHome.db(); var st = con.prepareStatement("INSERT INTO UserInfo (ID, LoginName, UserGroup, Name,"
                    + " IsAdmin, Locked, Markant, Password) VALUES (77, 'user1', 1, 'Пользователь', 0, 0, '', ?)")) {
                // The stored value is the hash that UserPassword makes from the login name, an
                // empty string and the password, so the login module can check the same password
                // against it.
                st.setString(1, UserPassword.hashPassword("user1", "", pw));
                st.executeUpdate();
            }
        }
        // The JAAS configuration file comes from the test classpath; a missing resource gives a
        // null URL and fails at toURI.
        URL config = AdminJobsTest.class.getClassLoader().getResource("com/priretec/courier/admin/auth/login.config");
        // JavaLoginConfig is the standard file-based JAAS configuration type; passing the instance
        // to LoginContext leaves the JVM-wide configuration untouched.
        Configuration jaas = Configuration.getInstance("JavaLoginConfig", new java.security.URIParameter(config.toURI()));
        // The login must fail with FailedLoginException, and its message must be the refusal text
        // for non-administrators.
        FailedLoginException ex = assertThrows(FailedLoginException.class,
                () -> new LoginContext("CourierAdmin", null, answer("user1", pw), jaas).login());
        assertEquals("У Вас нет полномочий для запуска модуля \"Администратор\"", ex.getMessage());
        // The seeded administrator must log in through the same entry, which shows that the
        // refusal comes from the admin check and not from a broken configuration.
        new LoginContext("CourierAdmin", null, answer(CourierTestHome.USER, CourierTestHome.PASSWORD.toCharArray()), jaas).login();
    }

    @Test
    void correspondentRenamedInItsTab() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // a correspondent under the default agreement, with the cipher key its encryption format asks for
        CourierTestHome.sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9360, 'EDIT_9360', 'Корреспондент 9360', 1, 0)",
                "INSERT INTO CryptoKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, SystemName) VALUES (9360, 'edit-9360', 1, 'edit-9360', 'edit-9360', 'edit-9360')",
                "INSERT INTO OrgCryptoKeys (CryptoKey, Org) VALUES (9360, 9360)");
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> adminDialog() != null, "admin dialog");
        MainDialog dlg = onEdt(() -> adminDialog());
        try {
            JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
            onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("Корреспонденты")));
            // The correspondents tab builds its table after it is selected, so the test waits for
            // a JTable inside the selected component.
            waitFor(() -> !findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).isEmpty(), "correspondents");
            com.priretec.courier.admin.ExternalOrgListView list = onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(),
                    com.priretec.courier.admin.ExternalOrgListView.class).get(0));
            JTable table = onEdt(() -> findAll(list, JTable.class).get(0));
            // the tab lists the correspondents that the filter typed above the list finds
            onEdt(() -> {
                javax.swing.JComboBox<?> filter = findAll(list.getFilterPanel(), javax.swing.JComboBox.class).get(0);
                // EDIT_93 is a prefix of the inserted system name EDIT_9360; the row is expected
                // only after Отобрать applies the filter.
                filter.setSelectedItem("EDIT_93");
                button(list.getFilterPanel(), "Отобрать").doClick();
            });
            // row returns -1 until some cell of the table reads EDIT_9360.
            waitFor(() -> row(table, "EDIT_9360") >= 0, "correspondent row");
            // The single matching row is selected, because Свойства acts on the selection.
            onEdt(() -> table.setRowSelectionInterval(row(table, "EDIT_9360"), row(table, "EDIT_9360")));
            click(dlg, "Свойства");
            // The properties dialog is told apart from the admin dialog by its title prefix;
            // String.valueOf turns a null title into text instead of throwing.
            java.awt.Dialog d = waitDialog(w -> w != dlg && w.isShowing() && String.valueOf(w.getTitle()).startsWith("Свойства корреспондента"), "properties");
            onEdt(() -> {
                // The name field is found by its current text rather than by its position among
                // the dialog's fields.
                for (javax.swing.JTextField f : findAll(d, javax.swing.JTextField.class)) {
                    if ("Корреспондент 9360".equals(f.getText())) {
                        f.setText("Корреспондент переименован");
                        // postActionEvent fires the field's action as Enter would, so any listener
                        // that commits the typed value runs before OK is pressed.
                        f.postActionEvent();
                    }
                }
            });
            click(d, "OK");
            waitFor(() -> !d.isShowing(), "properties closed");
            // The Name column is read straight from the database, which shows that OK wrote the
            // edit through.
            assertEquals(List.of(List.of("Корреспондент переименован")), CourierTestHome.rows("SELECT Name FROM Org WHERE ID = 9360"));
        } finally {
            click(dlg, "Закрыть");
            waitFor(() -> adminDialog() == null, "admin dialog closed");
            // Rows are deleted in dependency order: the key link, then the key, then the
            // organisation.
            CourierTestHome.sql("DELETE FROM OrgCryptoKeys WHERE Org = 9360", "DELETE FROM CryptoKey WHERE ID = 9360", "DELETE FROM Org WHERE ID = 9360");
        }
    }

    /** The user dialog keeps a group read before the Корреспонденты tab emptied the object cache. */
    @Test
    void userDialogKeepsGroupReadBeforeTheCacheWasEmptied() throws Exception {
        MainFrame frame = CourierTestHome.start();
        User user = User.getUser(400); // pfr, whose group is not the first of the list
        // The original group object is kept so that the finally block can put it back on the
        // cached user.
        UserGroup group = user.getUserGroup();
        // after the cache is emptied the group editor lists other group objects than the one the loaded user holds
        user.setUserGroup(CourierTestHome.readAgain(UserGroup.class, 400));
        try {
            // The dialog constructor can throw a checked exception; it is rethrown unchecked
            // because a Runnable cannot declare it.
            SwingUtilities.invokeLater(() -> {
                try {
                    new UserPropertyDlg(frame, user, false, UserPropertyDlg.DEFAULT_HELP_ID, null).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog d = waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
            click(d, "OK");
            waitFor(() -> !d.isShowing(), "user saved");
            // Group 400 must still be stored after OK, meaning the dialog kept the group that was
            // read before and did not swap in another entry of its list.
            assertEquals(List.of(List.of(400)), CourierTestHome.rows("SELECT UserGroup FROM UserInfo WHERE ID = 400"));
        } finally {
            user.setUserGroup(group);
            // Removes the profile file that saving this user may leave in the working folder.
            new File(CourierTestHome.dir(), "Config/Profiles/pfr/incomdocprocess.cfg").delete();
        }
    }

    /** A print route to a printer this machine does not have stays stored when the user dialog is saved. */
    @Test
    void userDialogKeepsAPrintRouteToAPrinterNotInstalledHere() throws Exception {
        MainFrame frame = CourierTestHome.start();
        User user = User.getUser(400);
        // A route to a printer name that this machine does not have; after OK the same row must
        // still be stored.
        CourierTestHome.sql("INSERT INTO PrinterRoute (UserID, PrinterName, DocTypeID) VALUES (400, 'Принтер 9624', 1)");
        try {
            SwingUtilities.invokeLater(() -> {
                try {
                    new UserPropertyDlg(frame, user, false, UserPropertyDlg.DEFAULT_HELP_ID, null).setVisible(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            Dialog d = waitDialog(w -> w instanceof UserPropertyDlg, "user properties");
            click(d, "OK");
            waitFor(() -> !d.isShowing(), "user saved");
            assertEquals(List.of(List.of("Принтер 9624")), CourierTestHome.rows("SELECT PrinterName FROM PrinterRoute WHERE UserID = 400"));
        } finally {
            CourierTestHome.sql("DELETE FROM PrinterRoute WHERE UserID = 400");
            new File(CourierTestHome.dir(), "Config/Profiles/pfr/incomdocprocess.cfg").delete();
        }
    }

    /**
     * Returns the first row in which any cell's text equals key, scanning row by row, or -1 when
     * none does; a null cell reads as the text null.
     */
    private static int row(JTable table, String key) {
        for (int r = 0; r < table.getRowCount(); r++) {
            for (int c = 0; c < table.getColumnCount(); c++) {
                if (key.equals(String.valueOf(table.getValueAt(r, c)))) {
                    return r;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a JAAS handler that answers name and password callbacks with the given values and
     * passes over any other callback type without throwing.
     */
    private static CallbackHandler answer(String name, char[] password) {
        return callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback) {
                    ((NameCallback) c).setName(name);
                } else if (c instanceof PasswordCallback) {
                    ((PasswordCallback) c).setPassword(password);
                }
            }
        };
    }

    /**
     * Scans all windows for a showing MainDialog and returns the first one found; null means the
     * admin dialog is closed or not yet shown, which the waits on both sides rely on.
     */
    private static MainDialog adminDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }
}
