/*
 * Opens the filter list through the Вид → Фильтры... menu item, creates a filter in its editor and
 * checks where the filter ends up. It must be a file in config/filter, an entry in the list and an
 * item in the main window's filter box. The second test occupies candidate file names with folders
 * so that the save on close fails. It then checks that the editor survives the error, and closes
 * it without saving. createFilter finds the editor, which opens as its own ObjectEdit frame, by
 * scanning the open frames.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.filterui.editor.FilterEditDialog;
import com.priretec.courier.filterui.editor.ObjectEdit;
import com.priretec.ui.MsgBox;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A filter made in the filter editor of the view menu is written to the Filters folder and
 * offered in the main window's filter box.
 */
class FilterEditorTest {
    @BeforeAll
    static void start() throws Exception {
        // The frame is kept in MainMenuJobsTest's static field, which the first test reads back.
        MainMenuJobsTest.frame = CourierTestHome.start();
    }

    @Test
    void newFilterIsSavedAndOffered() throws Exception {
        MainFrame frame = MainMenuJobsTest.frame;
        // The item is clicked later on the event thread, so the test thread is free to wait for
        // the dialog.
        SwingUtilities.invokeLater(MainMenuJobsTest.item("Вид", "Фильтры...")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof FilterEditDialog, "filter list");
        AtomicReference<ObjectEdit> editor = createFilter(dlg);
        JTextField name = onEdt(() -> findAll(editor.get(), JTextField.class).get(0));
        onEdt(() -> {
            name.setText("Мои письма");
            // postActionEvent commits the typed name as Enter would, before Сохранить is pressed.
            name.postActionEvent();
        });
        click(editor.get(), "Сохранить");
        click(editor.get(), "Закрыть");
        waitFor(() -> !editor.get().isShowing() && dlg.isShowing(), "back to the filter list");

        JList<?> list = onEdt(() -> findAll(dlg, JList.class).get(0));
        assertTrue(onEdt(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                if ("Мои письма".equals(String.valueOf(list.getModel().getElementAt(i)))) {
                    return true;
                }
            }
            return false;
        }), "listed in the filter list");
        click(dlg, "Закрыть");
        waitFor(() -> !dlg.isShowing(), "filter list closed");

        // Exactly one .filter file is expected, which holds only while config/filter has no other
        // filters.
        File[] files = new File(CourierTestHome.dir(), "config/filter").listFiles((d, n) -> n.endsWith(".filter"));
        assertEquals(1, files.length);
        JComboBox<?> box = onEdt(() -> findAll(frame.getFilterListPane(), JComboBox.class).get(0));
        assertTrue(onEdt(() -> {
            for (int i = 0; i < box.getItemCount(); i++) {
                if ("Мои письма".equals(String.valueOf(box.getItemAt(i)))) {
                    return true;
                }
            }
            return false;
        }), "offered in the filter box");
    }

    /** A save that fails when the editor is closed keeps the editor open with its edits. */
    @Test
    void failedSaveOnCloseKeepsTheEditor() throws Exception {
        SwingUtilities.invokeLater(MainMenuJobsTest.item("Вид", "Фильтры...")::doClick);
        Dialog dlg = waitDialog(d -> d instanceof FilterEditDialog, "filter list");
        AtomicReference<ObjectEdit> editor = createFilter(dlg);
        // The new filter's file is chosen before the editor opens; a folder in its place can't be written.
        List<File> blocked = new ArrayList<>();
        // Folders take the names 0.filter to 9.filter. mkdirs returns false for any name already
        // present, so finally removes only the folders made here.
        for (int i = 0; i < 10; i++) {
            File f = new File(CourierTestHome.dir(), "config/filter/" + i + ".filter");
            if (f.mkdirs()) {
                blocked.add(f);
            }
        }
        try {
            JTextField name = onEdt(() -> findAll(editor.get(), JTextField.class).get(0));
            onEdt(() -> {
                name.setText("Не сохранится");
                name.postActionEvent();
            });
            click(editor.get(), "Закрыть");
            // Answering the save question starts the save, which fails on the folder and shows a
            // MsgBox.
            answerOptionPane("Сохранить изменения?");
            Dialog box = waitDialog(d -> d instanceof MsgBox, "save error");
            click(box, "OK");
            waitFor(() -> !box.isShowing(), "save error closed");
            assertTrue(onEdt(editor.get()::isShowing), "the editor stays open");
        } finally {
            blocked.forEach(File::delete);
        }
        // With the folders gone, the editor is closed again. This time the second button of the
        // question is pressed, so nothing is written.
        click(editor.get(), "Закрыть");
        Dialog ask = waitDialog(d -> !findAll(d, javax.swing.JOptionPane.class).isEmpty(), "save question");
        AbstractButton no = onEdt(() -> findAll(ask, AbstractButton.class).get(1));
        SwingUtilities.invokeLater(no::doClick);
        waitFor(() -> !editor.get().isShowing() && dlg.isShowing(), "back to the filter list");
        click(dlg, "Закрыть");
        waitFor(() -> !dlg.isShowing(), "filter list closed");
    }

    /** Presses Создать in the filter list and waits for the new filter's editor. */
    private static AtomicReference<ObjectEdit> createFilter(Dialog dlg) throws Exception {
        // Создать is pressed later on the event thread, so the wait below can run in the meantime.
        SwingUtilities.invokeLater(() -> button(dlg, "Создать").doClick());
        AtomicReference<ObjectEdit> editor = new AtomicReference<>();
        // Every showing ObjectEdit frame is stored. If several are showing, the last one returned
        // by Frame.getFrames is kept.
        waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ObjectEdit && f.isShowing()) {
                    editor.set((ObjectEdit) f);
                }
            }
            return editor.get() != null;
        }, "filter editor");
        return editor;
    }
}
