/*
 * Runs work through ProgressDialog, WaitPleaseDlg and TaskQueueProgressDlg, calling each from the
 * event thread with invokeLater. Meanwhile the test thread polls flags that are set only when
 * those calls return. Through the same flags it checks normal completion, cancellation without an
 * error box, and a failure shown in a MsgBox that must be answered. For the task queue it checks
 * per-task states after a failure and after Stop. Buttons are pressed by their labels through
 * SwingDriver.
 */
package com.priretec.ui.waitpls;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.EUserCancelled;
import com.priretec.ui.MsgBox;
import com.priretec.ui.waitpls.task.Task;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.ui.waitpls.task.TaskQueueProgressDlg;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-10: progress, wait and task-queue dialogs run their work and close. */
class ProgressDialogsTest {

    @Test
    void progressDialogRunsTheWorkAndCloses() throws Exception {
        // returned is set only after runWork comes back, so waiting on it waits for the whole work
        // to end.
        List<Integer> seen = new ArrayList<>();
        AtomicBoolean returned = new AtomicBoolean();
        AtomicReference<ProgressDialog> ref = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            ProgressDialog dlg = new ProgressDialog(null, "Экспорт", "Экспорт документов");
            ref.set(dlg);
            dlg.runWork(pi -> {
                // Sets the total to 3 and reports progress 1, 2, 3, checking for a cancel before
                // each step.
                pi.setSize(3);
                for (int i = 1; i <= 3; i++) {
                    pi.checkCancelled();
                    pi.setProcessedInfo("Документ " + i);
                    pi.setProgress(i);
                    seen.add(i);
                }
            });
            returned.set(true);
        });
        waitFor(returned::get, "runWork returns when the work is done");
        assertEquals(Arrays.asList(1, 2, 3), seen);
        // No longer displayable means the dialog was disposed once the work ended.
        assertFalse(ref.get().isDisplayable(), "dialog disposed");
    }

    @Test
    void cancelStopsTheWorkQuietly() throws Exception {
        AtomicBoolean returned = new AtomicBoolean();
        AtomicBoolean stopped = new AtomicBoolean();
        AtomicReference<ProgressDialog> ref = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            ProgressDialog dlg = new ProgressDialog(null, "Экспорт", "Экспорт документов");
            ref.set(dlg);
            dlg.runWork(pi -> {
                try {
                    while (true) {
                        // Loops until checkCancelled raises EUserCancelled, sleeping 20 ms between
                        // checks.
                        pi.checkCancelled();
                        Thread.sleep(20);
                    }
                } catch (EUserCancelled e) {
                    stopped.set(true);
                    // Rethrown so the dialog receives the cancel itself; the loop records that it
                    // saw it first.
                    throw e;
                }
            });
            returned.set(true);
        });
        // ref is set inside the posted task, so it is checked for null before the dialog is used.
        waitFor(() -> ref.get() != null && ref.get().isShowing(), "progress shown");
        click(ref.get(), "Отмена");
        waitFor(returned::get, "cancelled work ends the dialog");
        assertTrue(stopped.get());
        assertTrue(ref.get().isCancelled());
        // Any MsgBox still showing after the cancel would mean the cancel was reported as an
        // error.
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            assertFalse(w instanceof MsgBox && w.isShowing(), "a cancel is no error");
        }
    }

    @Test
    void failedWorkIsReported() throws Exception {
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            new ProgressDialog(null, "Экспорт", "Экспорт документов").runWork(pi -> {
                throw new IllegalStateException("диск заполнен");
            });
            returned.set(true);
        });
        MsgBox box = (MsgBox) waitDialog(d -> d instanceof MsgBox, "error box");
        // The box's description is fixed, and the exception message "диск заполнен" appears in its
        // text.
        assertEquals("Ошибка при выполнении операции", box.getDescription());
        assertTrue(text(box).contains("диск заполнен"));
        // runWork does not return until this box is answered, so returned is waited on only after
        // the click.
        click(box, "OK");
        waitFor(returned::get, "dialog closed after the error");
    }

    @Test
    void waitDialogRunsTheWork() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            new WaitPleaseDlg(null, "Подождите", "Идёт работа").runWork(runs::incrementAndGet);
            returned.set(true);
        });
        waitFor(returned::get, "wait dialog done");
        // The work ran exactly once.
        assertEquals(1, runs.get());
    }

    /**
     * A one-step task that reports progress 1 of 1 through the inherited indicator and, when fail
     * is set, ends with TaskFailed.
     */
    static class Step extends Task {
        private final boolean fail;

        Step(String info, boolean fail) {
            super(info);
            this.fail = fail;
        }

        @Override
        public void run() {
            indicator.setSize(1);
            indicator.setProgress(1);
            if (fail) {
                // The wrapped exception is what the queue keeps; its message is read back through
                // getFailDescription.
                throw new TaskFailed(new IllegalStateException("нет связи"));
            }
        }
    }

    @Test
    void taskQueueRunsEveryTaskAndKeepsFailures() throws Exception {
        Step first = new Step("Шифрование", false);
        Step second = new Step("Отправка", true);
        // The third task follows the failing one, so its COMPLETED state shows the queue goes on
        // after a failure.
        Step third = new Step("Архивирование", false);
        JFrame owner = onEdt(() -> new JFrame());
        AtomicReference<TaskQueueProgressDlg> ref = new AtomicReference<>();
        AtomicBoolean returned = new AtomicBoolean();
        SwingUtilities.invokeLater(() -> {
            // The cast to Frame picks the Frame-owner constructor.
            TaskQueueProgressDlg dlg = new TaskQueueProgressDlg((Frame) owner, "Задания");
            ref.set(dlg);
            dlg.processQueue(Arrays.asList(first, second, third));
            returned.set(true);
        });
        // a failure leaves the dialog open with "Закрыть" enabled
        waitFor(() -> ref.get() != null && third.getState() == Task.COMPLETED
                && button(ref.get(), "Закрыть").isEnabled(), "queue finished");
        assertEquals(Task.COMPLETED, first.getState());
        assertEquals(Task.FAILED, second.getState());
        // The failure keeps the message of the exception wrapped in TaskFailed.
        assertEquals("нет связи", second.getFailDescription().getMessage());
        click(ref.get(), "Закрыть");
        waitFor(returned::get, "closed");
        // One failed task is enough for isAllFine to be false.
        assertFalse(ref.get().isAllFine());
    }

    @Test
    void stopSkipsTheTasksNotYetStarted() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Stays inside run until the latch is released, so Stop is pressed while this task is
        // running.
        Task first = new Task("Шифрование") {
            @Override
            public void run() {
                // busy past its last checkCancelled when Stop is pressed
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Step second = new Step("Отправка", false);
        JFrame owner = onEdt(() -> new JFrame());
        AtomicReference<TaskQueueProgressDlg> ref = new AtomicReference<>();
        SwingUtilities.invokeLater(() -> {
            ref.set(new TaskQueueProgressDlg((Frame) owner, "Задания"));
            ref.get().processQueue(Arrays.asList(first, second));
        });
        // Stop is pressed only once the first task is running and the dialog is on screen.
        waitFor(() -> first.getState() == Task.RUNNING && ref.get().isShowing(), "first task running");
        click(ref.get(), "Остановить");
        // Releasing after Stop lets the first task finish with the stop already requested.
        release.countDown();
        // Waiting for either end state means a wrong outcome fails on the assertion below, not on
        // a timeout.
        waitFor(() -> second.getState() == Task.CANCELLED || second.getState() == Task.COMPLETED, "queue ended");
        assertEquals(Task.CANCELLED, second.getState());
        // A stopped queue leaves the dialog open until Закрыть is pressed.
        waitFor(() -> button(ref.get(), "Закрыть").isEnabled(), "a stopped queue stays open");
        click(ref.get(), "Закрыть");
    }
}
