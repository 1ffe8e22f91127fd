package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.grouping.GroupingListSetupDlg;

import java.awt.Dialog;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Menus of the main window that home/ fills: archive grouping sets (SC-08, config/archgrouping.xml),
 * the tools menu (MC-15, Config/tools.xml) and the reports menu (SC-16, Config/reports.xml).
 */
class MainMenuJobsTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
    }

    /** The menu item reached through the labels, from the menu bar. */
    static JMenuItem item(String... path) throws Exception {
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

    private static List<MenuElement> children(MenuElement e) {
        List<MenuElement> result = new ArrayList<>();
        for (MenuElement c : e instanceof JMenu ? ((JMenu) e).getPopupMenu().getSubElements() : e.getSubElements()) {
            result.add(c);
        }
        return result;
    }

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
        JMenuItem menu = item("Группировка");
        assertEquals(List.of("Настройка группировок...", "По году", "По году и типу документа"),
                onEdt(() -> labels(menu)));

        SwingUtilities.invokeLater(item("Группировка", "Настройка группировок...")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof GroupingListSetupDlg, "grouping setup");
        JList<?> list = onEdt(() -> findAll(dlg, JList.class).get(0));
        assertEquals(2, onEdt(() -> list.getModel().getSize()));
        assertEquals("По году и типу документа", onEdt(() -> String.valueOf(list.getModel().getElementAt(1))));
        click(dlg, "Закрыть");
        waitFor(() -> !dlg.isShowing(), "grouping setup closed");
    }

    @Test
    void toolsMenuRunsTheScriptOfTheToolsFile() throws Exception {
        SwingUtilities.invokeLater(item("Сервис", "Программы", "Рабочая папка")::doClick);
        answerOptionPane(new File(".").getCanonicalPath());
    }

    @Test
    void reportsMenuHoldsTheReportsOfTheReportsFile() throws Exception {
        JMenuItem report = item("Отчеты", "Документы", "Документы за период");
        assertTrue(onEdt(report::isEnabled));
    }
}
