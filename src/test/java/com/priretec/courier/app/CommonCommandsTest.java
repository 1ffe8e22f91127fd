/*
 * Checks that the menu titled «Модуль» has «Информация о системе» at index 2, and that firing
 * SystemInfoAction opens a SystemInfoDlg, which the test then disposes.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.SystemInfoDlg;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The common modules' commands are in the main window's menu; system information opens. */
class CommonCommandsTest {

    @Test
    void systemInformationOpensFromModuleMenu() throws Exception {
        MainFrame frame = CourierTestHome.start();
        // Looks up the menu by its text on the event thread and returns null when no menu matches,
        // which the assertion below reports.
        JMenu menu = onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                if ("Модуль".equals(bar.getMenu(i).getText())) {
                    return bar.getMenu(i);
                }
            }
            return null;
        });
        assertNotNull(menu, "module menu");
        assertEquals("Информация о системе", onEdt(() -> menu.getItem(2).getText()));

        Action action = onEdt(() -> frame.getAction("SystemInfoAction"));
        // The action is fired later on the event thread, so the test thread can wait for the
        // dialog it opens.
        SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, "SystemInfoAction")));
        Dialog dlg = waitDialog(d -> d instanceof SystemInfoDlg, "system information");
        onEdt(() -> dlg.dispose());
    }
}
