/*
 * Checks menus of the main window that the test home configures, walking the menu bar by label
 * with item and then clicking entries or reading their state. Clicks are posted to the event
 * thread with invokeLater, so the dialogs they open can be found with waitDialog and answered from
 * the test thread. Reads of Swing state go through onEdt. The tests cover grouping sets, a tools
 * script, a report entry, the fill setup of letters, password change, VAT defaults and the
 * disabled message command. One more checks that a failed grouping query leaves the database
 * connection free. All tests share one started frame.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.grouping.GroupingListSetupDlg;
import com.priretec.courier.proc.fill.SetupFillGroupDlg;
import com.priretec.ui.PasswordPromptDlg;
import com.priretec.ui.SetPasswordDlg;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Menus of the main window that home/ fills: archive grouping sets (config/archgrouping.xml),
 * the tools menu (Config/tools.xml) and the reports menu (Config/reports.xml); the fill
 * setup of a type that fills on create, the change of one's password and the VAT
 * defaults; without the lock and message server, messages to other users are off.
 */
class MainMenuJobsTest {
    /**
     * Started once for all tests, which reach the menus through its menu bar.
     */
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    /** The menu item reached through the labels, from the menu bar. */
    static JMenuItem item(String... path) throws Exception {
        // The whole walk runs on the event thread. Each label is matched among the children of the
        // current element, and if several match the last one wins; a missing label fails the test
        // with the labels that were there.
        return onEdt(() -> {
            MenuElement at = frame.getJMenuBar();
            for (String label : path) {
                MenuElement next = null;
                for (MenuElement e : children(at)) {
                    if (e instanceof JMenuItem && label.equals(((JMenuItem) e).getText())) {
                        next = e;
                    }
                }
                assertNotNull(next, "menu item " + label + " in " + labels(at));
                at = next;
            }
            return (JMenuItem) at;
        });
    }

    /**
     * A JMenu's only sub-element is its popup, so its items are read from the popup menu instead;
     * other elements, such as the menu bar, give their children directly.
     */
    private static List<MenuElement> children(MenuElement e) {
        List<MenuElement> result = new ArrayList<>();
        for (MenuElement c : e instanceof JMenu ? ((JMenu) e).getPopupMenu().getSubElements() : e.getSubElements()) {
            result.add(c);
        }
        return result;
    }

    /**
     * Texts of the JMenuItem children only; separators and other elements are skipped.
     */
    static List<String> labels(MenuElement e) {
        List<String> result = new ArrayList<>();
        for (MenuElement c : children(e)) {
            if (c instanceof JMenuItem) {
                result.add(((JMenuItem) c).getText());
            }
        }
        return result;
    }

    @Test
    void groupingMenuOffersTheSetsOfTheFileAndItsSetupListsThem() throws Exception {
        // The grouping menu lists its setup entry followed by the sets from the file, while the
        // setup dialog lists just the two sets.
        JMenuItem menu = item("Группировка");
        assertEquals(List.of("Настройка группировок...", "По году", "По году и типу документа"),
                onEdt(() -> labels(menu)));

        // The click is posted so the dialog it opens does not block the test thread.
        SwingUtilities.invokeLater(item("Группировка", "Настройка группировок...")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof GroupingListSetupDlg, "grouping setup");
        JList<?> list = onEdt(() -> findAll(dlg, JList.class).get(0));
        // Two sets, with the second one's text checked by index.
        assertEquals(2, onEdt(() -> list.getModel().getSize()));
        assertEquals("По году и типу документа", onEdt(() -> String.valueOf(list.getModel().getElementAt(1))));
        click(dlg, "Закрыть");
        waitFor(() -> !dlg.isShowing(), "grouping setup closed");
    }

    @Test
    void toolsMenuRunsTheScriptOfTheToolsFile() throws Exception {
        // answerOptionPane waits for an option pane holding the canonical path of the current
        // folder, which the tool's script shows, and answers it.
        SwingUtilities.invokeLater(item("Сервис", "Программы", "Рабочая папка")::doClick);
        answerOptionPane(new File(".").getCanonicalPath());
    }

    @Test
    void reportsMenuHoldsTheReportsOfTheReportsFile() throws Exception {
        JMenuItem report = item("Отчеты", "Документы", "Документы за период");
        // Only the path to the report entry and its enabled state are checked; the report is not
        // run.
        assertTrue(onEdt(report::isEnabled));
    }

    @Test
    void fillSetupListsTheFillsOfTheType() throws Exception {
        // The path runs from the settings menu through the letter group to the letter type.
        SwingUtilities.invokeLater(item("Настройки", "Заполнение при создании", "Письма", "Письмо")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof SetupFillGroupDlg, "fill setup");
        JTable table = onEdt(() -> findAll(dlg, JTable.class).get(0));
        // One fill, with the field name in the first column and its on flag in the second.
        assertEquals(1, onEdt(() -> table.getRowCount()));
        assertEquals("Дата", onEdt(() -> table.getValueAt(0, 0)));
        assertEquals(Boolean.TRUE, onEdt(() -> table.getValueAt(0, 1)));
        click(dlg, "Отмена");
        waitFor(() -> !dlg.isShowing(), "fill setup closed");
    }

    /** Answers the password dialog of the kind with the passwords and OK. */
    static void enter(Class<? extends Dialog> kind, String... passwords) throws Exception {
        // Password fields are filled in the order findAll returns them, one password each; any
        // extra fields stay empty.
        Dialog dlg = waitDialog(kind::isInstance, kind.getSimpleName());
        List<JPasswordField> fields = onEdt(() -> findAll(dlg, JPasswordField.class));
        for (int i = 0; i < passwords.length; i++) {
            type(fields.get(i), passwords[i]);
        }
        click(dlg, "OK");
    }

    @Test
    void passwordChangeAsksTheCurrentOneFirst() throws Exception {
        // The stored password rows are kept to compare after each attempt.
        Object hash = CourierTestHome.rows("SELECT Password FROM UserInfo WHERE LoginName = ?", CourierTestHome.USER);
        SwingUtilities.invokeLater(item("Настройки", "Сменить пароль")::doClick);
        // A wrong current password is refused with a message and leaves the stored value as it
        // was.
        enter(PasswordPromptDlg.class, "wrong");
        answerOptionPane("Неверный пароль");
        assertEquals(hash, CourierTestHome.rows("SELECT Password FROM UserInfo WHERE LoginName = ?", CourierTestHome.USER));

        // The right current password opens the dialog for the new one, entered twice; the same
        // password is set again, yet the stored value must still change.
        SwingUtilities.invokeLater(item("Настройки", "Сменить пароль")::doClick);
        enter(PasswordPromptDlg.class, CourierTestHome.PASSWORD);
        enter(SetPasswordDlg.class, CourierTestHome.PASSWORD, CourierTestHome.PASSWORD);
        answerOptionPane("Пароль установлен");
        assertNotEquals(hash, CourierTestHome.rows("SELECT Password FROM UserInfo WHERE LoginName = ?", CourierTestHome.USER),
                "stored again with a new marker");
    }

    @Test
    void vatDefaultsAreStoredAndShownAgain() throws Exception {
        SwingUtilities.invokeLater(item("Настройки", "НДС по умолчанию")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof NDSDefaultsDlg, "VAT defaults");
        // The second text field holds the no-VAT text, whose seeded value is checked before it is
        // replaced.
        JTextField no = onEdt(() -> findAll(dlg, JTextField.class).get(1));
        assertEquals(", без НДС", onEdt(() -> no.getText()));
        type(no, ", без налога");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "VAT defaults closed");
        // The new text is stored in Defaults under NDS_NO.
        assertEquals(List.of(List.of(", без налога")),
                CourierTestHome.rows("SELECT Content FROM Defaults WHERE Name = 'NDS_NO'"));

        SwingUtilities.invokeLater(item("Настройки", "НДС по умолчанию")::doClick);
        // d != dlg makes sure a new dialog is found rather than the closed first one, and that new
        // dialog must show the stored text.
        Dialog again = waitDialog(d -> d instanceof NDSDefaultsDlg && d != dlg, "VAT defaults again");
        assertEquals(", без налога", onEdt(() -> findAll(again, JTextField.class).get(1).getText()));
        click(again, "Отмена");
        waitFor(() -> !again.isShowing(), "VAT defaults closed again");
    }

    @Test
    void messagesAreOffWithoutTheLockServer() throws Exception {
        // Without the lock and message server the command is present but disabled.
        JMenuItem send = item("Сервис", "Отправить сообщение");
        assertFalse(onEdt(() -> send.isEnabled()));
    }

    /** A grouping whose list query is not in the query set fails and leaves the database to other threads. */
    @Test
    void groupingWithoutItsListQueryReleasesTheDatabase() throws Exception {
        // The grouping is asked for its possibilities with a null argument and must throw
        // MissingResourceException because its query is missing.
        assertThrows(java.util.MissingResourceException.class,
                () -> new com.priretec.courier.grouping.ByDocType().getPossibilities(null));
        // Another thread then locks and releases the shared connection; if the failed call had
        // kept the lock, lockConnection would wait and the thread would still be alive after ten
        // seconds.
        com.priretec.util.DBMS db = com.priretec.util.DBMS.getSystemDBMS();
        Thread other = new Thread(() -> {
            try {
                db.lockConnection();
                db.releaseConnection();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // As a daemon, a thread left blocked cannot keep the JVM running after the tests.
        other.setDaemon(true);
        other.start();
        other.join(10000);
        assertFalse(other.isAlive(), "the connection is still locked");
    }
}
