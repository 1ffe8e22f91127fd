/*
 * Helpers that let a test thread drive live Swing windows: run code on the event thread and get
 * its result or exception back, poll a condition until it holds or a timeout fails the test,
 * search a component tree by type, click buttons by their text or action name, gather visible
 * text, and answer option panes. Clicks and window shows go through invokeLater so that a modal
 * dialog opened by them blocks only the event thread and never the test thread. Searches traverse
 * depth-first in child order, so "first" always means first in that traversal.
 */
package com.priretec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Test support: drives real Swing windows from the test thread (screens run under Xvfb). */
public final class SwingDriver {
    /**
     * Milliseconds that waitFor keeps polling before it fails.
     */
    private static final long TIMEOUT = 15000;

    private SwingDriver() {
    }

    /**
     * Runs the code inline when already on the event thread, since invokeAndWait called from that
     * thread throws an Error instead of running it.
     */
    public static void onEdt(Runnable r) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeAndWait(r);
        }
    }

    /**
     * A Runnable cannot throw checked exceptions, so the result and any exception are carried out
     * in holders and the exception is rethrown on the calling thread.
     */
    public static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        onEdt(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Shows a (modal) window from the EDT without blocking the test thread. */
    public static void showLater(Window w) throws Exception {
        SwingUtilities.invokeLater(() -> w.setVisible(true));
        waitFor(() -> w.isShowing(), "window shown: " + w.getName());
    }

    public static void waitFor(Callable<Boolean> condition, String what) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        // The condition runs on the event thread every 50 ms; a null result counts as false. With
        // a 15000 ms timeout that gives about 300 polls before the AssertionError.
        while (!Boolean.TRUE.equals(onEdt(condition))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
        // An empty round trip through the event thread lets events queued while the condition
        // turned true run before the caller goes on.
        onEdt(() -> { });
    }

    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        collect(root, type, result);
        return result;
    }

    /**
     * Pre-order: a container is added before its children, so outer matches come first in the
     * list.
     */
    private static <T extends Component> void collect(Component c, Class<T> type, List<T> result) {
        if (type.isInstance(c)) {
            result.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, result);
            }
        }
    }

    public static AbstractButton button(Container root, String text) {
        for (AbstractButton b : findAll(root, AbstractButton.class)) {
            // Matches either the button's own text or the NAME of its action, which covers buttons
            // whose label comes from an action.
            if (text.equals(b.getText()) || (b.getAction() != null
                    && text.equals(b.getAction().getValue(javax.swing.Action.NAME)))) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void click(Container root, String text) throws Exception {
        AbstractButton b = onEdt(() -> button(root, text));
        // doClick runs later so that a modal dialog opened by the click does not block this
        // thread. The empty onEdt after it returns once the click has run, or once a modal loop it
        // started picks up the empty task.
        SwingUtilities.invokeLater(b::doClick);
        onEdt(() -> { });
    }

    public static void type(JTextComponent field, String text) throws Exception {
        onEdt(() -> field.setText(text));
    }

    /** The showing dialog that satisfies the predicate. */
    public static Dialog waitDialog(Predicate<Dialog> p, String what) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && p.test((Dialog) w)) {
                    found.set((Dialog) w);
                    return true;
                }
            }
            return false;
        }, what);
        return found.get();
    }

    /** Text of every label and option-pane message in the window. */
    public static String text(Container root) throws Exception {
        // Text is gathered in a fixed order, option-pane messages, AWT labels, Swing labels and
        // then text components, each followed by a line break, so callers should test for
        // containment, not position.
        return onEdt(() -> {
            StringBuilder sb = new StringBuilder();
            for (JOptionPane p : findAll(root, JOptionPane.class)) {
                sb.append(p.getMessage()).append('\n');
            }
            for (java.awt.Label l : findAll(root, java.awt.Label.class)) {
                sb.append(l.getText()).append('\n');
            }
            for (JLabel l : findAll(root, JLabel.class)) {
                sb.append(l.getText()).append('\n');
            }
            for (JTextComponent t : findAll(root, JTextComponent.class)) {
                sb.append(t.getText()).append('\n');
            }
            return sb.toString();
        });
    }

    /** Waits for an option pane with the message and closes it with its first button. */
    public static String answerOptionPane(String messagePart) throws Exception {
        // Only the first option pane in the dialog is checked, and its message goes through
        // String.valueOf because it need not be a string.
        Dialog d = waitDialog(w -> !findAll(w, JOptionPane.class).isEmpty()
                && String.valueOf(findAll(w, JOptionPane.class).get(0).getMessage()).contains(messagePart),
                "message " + messagePart);
        // Text is captured before the click, since the pane is gone once the dialog closes.
        String text = text(d);
        // Closes with the first button in traversal order, whatever its label.
        AbstractButton b = onEdt(() -> findAll(d, AbstractButton.class).get(0));
        SwingUtilities.invokeLater(b::doClick);
        waitFor(() -> !d.isShowing(), "message closed");
        return text;
    }
}
