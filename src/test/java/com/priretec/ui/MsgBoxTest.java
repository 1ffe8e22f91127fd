/*
 * Tests the error message box: one test plugs in a report-action factory, shows the box over a
 * frame, then checks its owner, title, message, the details toggle, the report action, the copy
 * action and closing with OK. The other test shows a plain message and checks that the details
 * button stays hidden and that the box, used as the report access, has no cause. The factory is
 * static state shared with every later box, so it is cleared after each test.
 */
package com.priretec.ui;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.action.ActionList;
import com.priretec.ui.bugreport.IReportAccess;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F12-08: the error box shows the error, its details, and the report actions plugged in. */
class MsgBoxTest {

    @AfterEach
    void noFactory() {
        // Clearing the factory keeps the report action from leaking into boxes opened by other
        // tests.
        MsgBox.setReportActionFactory(null);
    }

    @Test
    void errorBoxShowsDetailsAndRunsReportActions() throws Exception {
        AtomicReference<String> reported = new AtomicReference<>();
        // The factory gets the box's report access and returns the actions to add; this one
        // records description and cause message, so the test can check what the box passes in.
        MsgBox.setReportActionFactory(acc -> {
            ActionList list = new ActionList();
            list.addAction(new AbstractAction("Отправить отчёт") {
                public void actionPerformed(ActionEvent e) {
                    reported.set(acc.getDescription() + ": " + acc.getCause().getMessage());
                }
            });
            return list;
        });
        JFrame frame = onEdt(() -> new JFrame("main"));
        IOException error = new IOException("нет места на диске");
        // Shown with invokeLater so the test thread stays free to drive the box even if showing it
        // blocks the event thread.
        SwingUtilities.invokeLater(() -> MsgBox.showErrorMessage(frame.getContentPane(), "Не удалось сохранить", error));
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        // The content pane is passed as parent, yet the owner must be the frame that holds it.
        assertSame(frame, box.getOwner(), "owned by the window of the component");
        assertEquals(MsgBox.ERROR_TITLE, box.getTitle());
        assertTrue(text(box).contains("нет места на диске"));

        click(box, "Подробности >>");
        assertTrue(text(box).contains("java.io.IOException: нет места на диске"), "stack trace shown");

        click(box, "Отправить отчёт");
        // The description is the message given to showErrorMessage and the cause is the
        // IOException, joined by the action as "description: cause message".
        assertEquals("Не удалось сохранить: нет места на диске", reported.get());

        click(box, "Копировать");
        String copied = onEdt(() -> (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // The copied text is the message, a line break, then the stack trace, whose first line is
        // the exception's toString.
        assertTrue(copied.startsWith("Не удалось сохранить\njava.io.IOException: нет места на диске"));

        click(box, "OK");
        // Closing with OK disposes the box, which is what makes it stop being displayable.
        waitFor(() -> !box.isDisplayable(), "box closed");
    }

    @Test
    void messageWithoutErrorShowsOnlyTheText() throws Exception {
        SwingUtilities.invokeLater(() -> MsgBox.showErrorMessage("Справочник не найден"));
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        assertTrue(text(box).contains("Справочник не найден"));
        assertFalse(onEdt(() -> button(box, "Подробности >>").isVisible()), "no details without an error");
        // This assignment compiles only because MsgBox itself implements IReportAccess.
        IReportAccess acc = box;
        assertNull(acc.getCause());
        click(box, "OK");
        waitFor(() -> !box.isDisplayable(), "box closed");
    }
}
