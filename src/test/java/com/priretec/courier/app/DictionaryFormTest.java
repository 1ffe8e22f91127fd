/*
 * Opens Сервис → Таблицы → Справочник банков from the main menu and finds the window that shows a
 * table. It adds a record through the DictDocAddDlg form, then waits until the table lists exactly
 * one row with the typed name before closing the window.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A bank record is added through the table's document form (DictForm/BNKSEEK). */
class DictionaryFormTest {
    @BeforeAll
    static void start() throws Exception {
        // The menu lookup in MainMenuJobsTest.item reads this frame; CourierTestHome.start()
        // returns the frame it already started, if there is one.
        MainMenuJobsTest.frame = CourierTestHome.start();
    }

    @Test
    void recordIsAddedThroughTheDocumentForm() throws Exception {
        // invokeLater lets the test thread go on waiting while the click opens the window.
        SwingUtilities.invokeLater(MainMenuJobsTest.item("Сервис", "Таблицы", "Справочник банков")::doClick);
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Any showing window other than the main frame that holds a JTable counts, and the
                // last one found wins.
                if (w.isShowing() && !(w instanceof MainFrame) && !findAll(w, JTable.class).isEmpty()) {
                    found.set(w);
                }
            }
            return found.get() != null;
        }, "bank table");
        Window table = found.get();
        SwingUtilities.invokeLater(() -> button(table, "Добавить").doClick());
        // The form is matched by its simple class name only.
        Dialog form = waitDialog(d -> d.getClass().getSimpleName().equals("DictDocAddDlg"), "bank record form");
        List<JTextField> fields = onEdt(() -> findAll(form, JTextField.class));
        type(fields.get(0), "044525225");
        type(fields.get(1), "Банк");
        type(fields.get(2), "1");
        click(form, "OK");
        waitFor(() -> !form.isShowing(), "record form closed");

        JTable rows = onEdt(() -> findAll(table, JTable.class).get(0));
        // Column 1 is expected to hold the text typed into the second field.
        waitFor(() -> rows.getRowCount() == 1 && "Банк".equals(String.valueOf(rows.getValueAt(0, 1))), "record listed");
        click(table, "Закрыть");
    }
}
