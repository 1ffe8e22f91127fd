package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.admin.MainDialog;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** AC-03..AC-19: rows added, edited and deleted through the admin dialog's tabs, as the administrator does it. */
class AdminTabsTest {
    private MainDialog dlg;

    @BeforeEach
    void open() throws Exception {
        MainFrame frame = CourierTestHome.start();
        SwingUtilities.invokeLater(() -> frame.getAction("AdminAction").actionPerformed(null));
        waitFor(() -> dialog() != null, "admin dialog");
        dlg = onEdt(AdminTabsTest::dialog);
    }

    @AfterEach
    void close() throws Exception {
        click(dlg, "Закрыть");
        waitFor(() -> dialog() == null, "admin dialog closed");
    }

    @Test
    void linkTypeAddedEditedDeleted() throws Exception {
        JTable table = tab("ипы связей"); // the tab title begins with a Latin T
        add(table, "Ответ", "Запрос", "ANSWER");
        assertEquals(List.of(List.of("Ответ", "Запрос")),
                CourierTestHome.rows("SELECT ItemName, OwnerName FROM LinkType WHERE SystemName = ?", "ANSWER"));
        edit(table, "ANSWER", 0, "Ответное письмо");
        assertEquals("Ответное письмо", CourierTestHome.rows("SELECT ItemName FROM LinkType WHERE SystemName = ?", "ANSWER").get(0).get(0));
        delete(table, "ANSWER");
        assertTrue(CourierTestHome.rows("SELECT ID FROM LinkType WHERE SystemName = ?", "ANSWER").isEmpty());
    }

    private JTable tab(String title) throws Exception {
        JTabbedPane tabs = onEdt(() -> findAll(dlg, JTabbedPane.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabs.getTitleAt(i).endsWith(title)) {
                    tabs.setSelectedIndex(i);
                }
            }
        });
        waitFor(() -> !findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).isEmpty(), title);
        return onEdt(() -> findAll((java.awt.Container) tabs.getSelectedComponent(), JTable.class).get(0));
    }

    /** Add on the toolbar, the values typed into the property dialog's text fields in order, OK. */
    private void add(JTable table, String... values) throws Exception {
        int rows = onEdt(table::getRowCount);
        click(dlg, "Добавить");
        fill(values);
        waitFor(() -> table.getRowCount() == rows + 1, "row added");
    }

    private void edit(JTable table, String key, int field, String value) throws Exception {
        select(table, key);
        click(dlg, "Свойства");
        Dialog d = propertyDialog();
        JTextField f = onEdt(() -> findAll(d, JTextField.class).get(field));
        type(f, value);
        click(d, "OK");
        closed(d);
    }

    private void delete(JTable table, String key) throws Exception {
        int rows = onEdt(table::getRowCount);
        select(table, key);
        click(dlg, "Удалить");
        Dialog ask = waitDialog(w -> !findAll(w, JOptionPane.class).isEmpty(), "delete question");
        click(ask, onEdt(() -> findAll(ask, javax.swing.JButton.class).get(0).getText()));
        waitFor(() -> table.getRowCount() == rows - 1, "row deleted");
    }

    private void fill(String... values) throws Exception {
        Dialog d = propertyDialog();
        List<JTextField> fields = onEdt(() -> findAll(d, JTextField.class));
        for (int i = 0; i < values.length; i++) {
            type(fields.get(i), values[i]);
        }
        click(d, "OK");
        closed(d);
    }

    /** Waits for the dialog to close; a message shown instead fails with its text. */
    private void closed(Dialog d) throws Exception {
        try {
            waitFor(() -> !d.isShowing(), "property dialog closed");
        } catch (AssertionError e) {
            noMessage(d);
            throw e;
        }
        noMessage(null);
    }

    private static void select(JTable table, String key) throws Exception {
        onEdt(() -> {
            for (int r = 0; r < table.getRowCount(); r++) {
                for (int c = 0; c < table.getColumnCount(); c++) {
                    if (key.equals(String.valueOf(table.getValueAt(r, c)))) {
                        table.setRowSelectionInterval(r, r);
                        return;
                    }
                }
            }
            fail("no row " + key);
        });
    }

    private Dialog propertyDialog() throws Exception {
        return waitDialog(w -> w != dlg && !(w instanceof MainDialog) && !findAll(w, JTextField.class).isEmpty(), "property dialog");
    }

    private void noMessage(Dialog open) throws Exception {
        Thread.sleep(300);
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w != dlg && w != open && w.isShowing()) {
                fail(text((Dialog) w));
            }
        }
    }

    private static MainDialog dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof MainDialog && w.isShowing()) {
                return (MainDialog) w;
            }
        }
        return null;
    }
}
