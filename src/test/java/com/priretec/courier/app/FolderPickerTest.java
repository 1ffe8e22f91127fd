/*
 * Drives the main window's Document → Move → Choose folder menu item on a fresh letter and checks
 * that the letter lands in the folder selected in the picker's tree. Both job test classes keep
 * their own static frame, and their helpers read it, so start points both at the running window
 * before any helper is called.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.view.foldertree.FolderSelectionDlg;

import java.awt.Dialog;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** "Move - choose folder" picks the target folder in the folder picker. */
class FolderPickerTest {
    @BeforeAll
    static void start() throws Exception {
        MainMenuJobsTest.frame = CourierTestHome.start();
        DocumentJobsTest.frame = MainMenuJobsTest.frame;
    }

    @Test
    void letterMovesToTheFolderPickedInTheDialog() throws Exception {
        int id = DocumentJobsTest.newLetter("Выбрать папку");
        DocumentJobsTest.select("Подготовка", id);

        // The click goes through invokeLater because it opens a modal dialog, which would block
        // the test thread until closed; waitDialog then finds the dialog by its type.
        SwingUtilities.invokeLater(MainMenuJobsTest.item("Документ", "Переместить", "Выбрать папку")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof FolderSelectionDlg, "folder picker");
        JTree tree = onEdt(() -> findAll(dlg, JTree.class).get(0));
        // The rows are expanded first because getRowCount counts only visible rows, and the
        // condition is rechecked on each pass, so newly revealed children are expanded too. The
        // second loop selects every row whose label starts with "Хранилище", so the last matching
        // row stays selected.
        onEdt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                if (String.valueOf(path.getLastPathComponent()).startsWith("Хранилище")) {
                    tree.setSelectionPath(path);
                }
            }
        });
        // OK is checked for being enabled first, so a selection the dialog did not accept fails
        // here with a message instead of ending in a timeout.
        assertTrue(onEdt(() -> button(dlg, "OK").isEnabled()), "a folder is chosen");
        click(dlg, "OK");
        DocumentJobsTest.waitShowing(() -> CourierTestHome.rows("SELECT ID FROM Doc WHERE ID = ? AND Folder = 3", id)
                .size() == 1, "moved to the chosen folder");
    }
}
