/*
 * Drives the pension menu of the running main window. item() looks up a menu item on the event
 * thread by menu text and item label. Each test then seeds Config/check_xml.cfg under the working
 * folder, clicks the item without blocking, finds the settings dialog by its title and closes it
 * with OK or Cancel. Only after the dialog has gone is the file read back: OK must keep the seeded
 * pairs, and Cancel must leave the file exactly as written.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The pension menu of the main window (Config/menu.xml): its checker settings item shows the
 * settings of Config/check_xml.cfg in the program's working folder and writes them back on OK.
 */
class PensionMenuTest {

    /**
     * Returns the first item whose text equals label in the first-found menu whose text equals
     * menu, or null when there is no such menu or item. The whole walk runs inside onEdt, so the
     * menu components are read on the event thread and the result is handed back to the test
     * thread.
     */
    static JMenuItem item(MainFrame frame, String menu, String label) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu m = frame.getJMenuBar().getMenu(i);
                if (m != null && menu.equals(m.getText())) {
                    for (int j = 0; j < m.getItemCount(); j++) {
                        // JMenu.getItem yields null for separators, so those entries are skipped
                        // instead of being dereferenced.
                        if (m.getItem(j) != null && label.equals(m.getItem(j).getText())) {
                            return m.getItem(j);
                        }
                    }
                }
            }
            return null;
        });
    }

    @Test
    void checkerSettingsAreShownAndSaved() throws Exception {
        MainFrame frame = CourierTestHome.start();
        JMenuItem setup = item(frame, "ПФР", "Проверка XML ПФР");
        assertNotNull(setup, "pension menu item");
        // The path is relative, so it resolves against the process working folder, where the menu
        // action is expected to look for the file.
        File cfg = new File("Config/check_xml.cfg");
        // Creates the Config folder first so that writeString cannot fail on a missing parent in a
        // fresh working folder.
        cfg.getParentFile().mkdirs();
        Files.writeString(cfg.toPath(), "PathCheckPSN=/opt/psn\nFlagCheckPSN=true\n");

        // The click is queued with invokeLater, not run through onEdt. The action opens a dialog,
        // and this thread must stay free to find and press that dialog instead of waiting for the
        // action to finish.
        SwingUtilities.invokeLater(setup::doClick);
        Dialog dlg = waitDialog(d -> "Настройка параметров добазовой проверки".equals(d.getTitle()), "checker settings");
        click(dlg, "OK");
        // The saved file is read only after the dialog has gone, so the OK handling has finished
        // before the contents are checked.
        waitFor(() -> !dlg.isShowing(), "settings closed");

        String saved = new String(Files.readAllBytes(cfg.toPath()));
        // Each seeded pair is checked with contains rather than comparing the whole file. Extra
        // keys, or another order in the rewritten file, therefore still pass.
        assertTrue(saved.contains("PathCheckPSN=/opt/psn"), saved);
        assertTrue(saved.contains("FlagCheckPSN=true"), saved);
    }

    @Test
    void checkerSettingsAreKeptOnCancel() throws Exception {
        MainFrame frame = CourierTestHome.start();
        JMenuItem setup = item(frame, "ПФР", "Проверка XML ПФР");
        File cfg = new File("Config/check_xml.cfg");
        cfg.getParentFile().mkdirs();
        // A third key is added that the OK test does not seed. The exact comparison at the end
        // then proves that no key is dropped or rewritten.
        String settings = "PathCheckPSN=/opt/psn\nFlagCheckPSN=true\nPathCheckXML=/opt/xml\n";
        Files.writeString(cfg.toPath(), settings);

        SwingUtilities.invokeLater(setup::doClick);
        Dialog dlg = waitDialog(d -> "Настройка параметров добазовой проверки".equals(d.getTitle()), "checker settings");
        click(dlg, "Отмена");
        waitFor(() -> !dlg.isShowing(), "settings closed");

        // The file must match the seeded text character for character, so Cancel must not write
        // the file at all.
        assertEquals(settings, Files.readString(cfg.toPath()));
    }
}
