/*
 * Tests generic menu handlers against a minimal main window that hands out itself as the parent
 * component and a Properties object as the state holder. The memory and calendar commands must
 * open dialogs owned by that window; the memory dialog must leave state behind when disposed, and
 * the calendar must close with status 0 when its close label is clicked. A third test checks that
 * building an edit handler copies the editor's shortcut for its action onto the menu action.
 */
package com.priretec.ui.action;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.CalendarDialog;
import com.priretec.ui.MemoryInfoDlg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

import org.junit.jupiter.api.Test;

/** F12-06: generic menu commands open their windows over the main window and keep their state. */
class GenericHandlersTest {

    /**
     * Stands in for the application window: handlers take it as their parent and keep window state
     * in its Properties.
     */
    static class MainWindow extends JFrame implements IActionAccess {
        final Properties state = new Properties();

        public Component getParentComponent() {
            return this;
        }

        public Properties getStateHolder() {
            return state;
        }
    }

    @Test
    void memoryAndCalendarCommandsOpenTheirWindows() throws Exception {
        MainWindow main = onEdt(() -> {
            MainWindow w = new MainWindow();
            w.setVisible(true);
            return w;
        });

        onEdt(() -> new MemoryInfoHandler(main).execute());
        Dialog memory = waitDialog(d -> d instanceof MemoryInfoDlg, "memory window");
        assertSame(main, memory.getOwner());
        onEdt(memory::dispose);
        // Disposing the memory dialog is enough for it to write its state into the holder.
        assertFalse(main.state.isEmpty(), "window state kept on close");

        onEdt(() -> new CalendarHandler(main).execute());
        CalendarDialog calendar = (CalendarDialog) waitDialog(d -> d instanceof CalendarDialog, "calendar");
        JLabel close = onEdt(() -> {
            for (JLabel l : findAll(calendar, JLabel.class)) {
                if ("Закрыть".equals(l.getText())) {
                    return l;
                }
            }
            return null;
        });
        // The close control is a JLabel, not a button, so a single MOUSE_CLICKED at (1,1) with
        // click count 1 is dispatched to it directly.
        onEdt(() -> close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 1, 1, 1, false)));
        waitFor(() -> !calendar.isShowing(), "calendar closed");
        // Closing through the label is expected to leave return status 0.
        assertEquals(0, calendar.getReturnStatus());
        onEdt(main::dispose);
    }

    @Test
    void editHandlerGivesTheMenuActionTheEditorShortcutOfItsAction() throws Exception {
        Action menu = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            }
        };
        // Takes copyAction from a text editor's own action map, so its binding can be compared
        // with a fresh editor's input map.
        Action copy = onEdt(() -> new JEditorPane().getActionMap().get(DefaultEditorKit.copyAction));
        // execute is never called: constructing the handler alone must set the accelerator on the
        // menu action.
        onEdt(() -> new EditHandler(new MainWindow()) {
            protected Action getParentAction() {
                return menu;
            }

            protected Action getAction() {
                return copy;
            }
        });
        KeyStroke key = (KeyStroke) menu.getValue(Action.ACCELERATOR_KEY);
        assertNotNull(key, "shortcut copied to the menu action");
        // The input map gives back the action key bound to the stroke, which must be the copy
        // action's name.
        assertEquals(DefaultEditorKit.copyAction, onEdt(() -> new JEditorPane().getInputMap().get(key)));
    }
}
