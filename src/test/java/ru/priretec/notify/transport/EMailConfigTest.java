/*
 * Opens the mail settings dialog through EditEmailConfigAction on a separate thread, which the
 * test joins after OK. The test thread polls Window.getWindows for a showing EMailConfigDlg. On
 * the event thread it then waits for the tabbed pane, records the tab count and the second tab's
 * title, and clicks OK. Finally it reloads mail.cfg from disk to check that the three settings
 * were written back with the same values.
 */
package ru.priretec.notify.transport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.priretec.ui.action.IActionAccess;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Mail settings screen: the settings of mail.cfg are shown with a tab for each transport that a
 * provider settings factory is registered for, and OK writes them back to mail.cfg.
 */
class EMailConfigTest {
    @TempDir
    File dir;

    @Test
    void settingsScreenShowsSmtpTabAndSavesMailCfg() throws Exception {
        // The settings are written to mail.cfg in the temp directory, and EMailConfig is pointed
        // at that file through JavaMail.Config; the dialog shows this file and OK writes back to
        // it.
        ConfigProp mail = new ConfigProp();
        mail.setProperty("mail.from", "courier@localhost");
        mail.setProperty("mail.smtp.host", "localhost");
        mail.setProperty("mail.smtp.port", "2525");
        File mailCfg = new File(dir, "mail.cfg");
        mail.save(mailCfg.getPath(), "test");
        ConfigProp cfg = new ConfigProp();
        cfg.setProperty("JavaMail.Config", mailCfg.getPath());
        EMailConfig.configure(cfg);

        // The dialog gets no parent component, and each call for the state holder returns a new
        // empty Properties.
        final EditEmailConfigAction action = new EditEmailConfigAction(new IActionAccess() {
            public Component getParentComponent() {
                return null;
            }

            public Properties getStateHolder() {
                return new Properties();
            }
        });
        // The action runs off the test thread, which leaves the test thread free to find the
        // dialog and close it.
        Thread runner = new Thread(new Runnable() {
            public void run() {
                action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "edit"));
            }
        });
        runner.start();

        EMailConfigDlg dlg = null;
        // Up to 200 checks 50 ms apart, about ten seconds, for the dialog to show.
        for (int i = 0; i < 200 && dlg == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof EMailConfigDlg && w.isShowing()) {
                    dlg = (EMailConfigDlg) w;
                }
            }
        }
        assertNotNull(dlg);
        // the dialog is made on the action's thread: its panes are read on the event thread, and it is closed
        // before the checks so that a failed check leaves no dialog behind
        final EMailConfigDlg shown = dlg;
        // tabs[0] holds the tab count as text and tabs[1] holds the title of the tab at index 1;
        // an array lets the anonymous Runnable write them, and a null tabs[0] means they have not
        // been read yet.
        final String[] tabs = new String[2];
        // (once seen: the event thread found the showing dialog before its root pane or its tabs, so it waits for them)
        for (int i = 0; i < 200 && tabs[0] == null; i++) {
            // invokeAndWait returns only after the Runnable has run on the event thread, so values
            // it wrote are visible here; each try returns early, without writing, until the root
            // pane and the tabbed pane exist.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (shown.getRootPane() == null) {
                        return;
                    }
                    JTabbedPane pane = find(shown.getContentPane(), JTabbedPane.class);
                    if (pane == null) {
                        return;
                    }
                    tabs[0] = String.valueOf(pane.getTabCount());
                    tabs[1] = pane.getTitleAt(1);
                    // OK is clicked in the same event-thread run, after the values are recorded,
                    // so the dialog is closed by the time the assertions run.
                    findOk(shown.getContentPane()).doClick();
                }
            });
            if (tabs[0] == null) {
                Thread.sleep(50);
            }
        }
        // Waits up to ten seconds for actionPerformed to return once the dialog has closed.
        runner.join(10000);
        assertEquals("2", tabs[0]);
        // The smtp tab is the second one; index 0 holds a tab other than the transport settings.
        assertEquals("Настройки протокола smtp", tabs[1]);

        ConfigProp saved = new ConfigProp(mailCfg);
        assertEquals("2525", saved.getProperty("mail.smtp.port"));
        assertEquals("localhost", saved.getProperty("mail.smtp.host"));
        assertEquals("courier@localhost", saved.getProperty("mail.from"));
    }

    private static AbstractButton findOk(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
            if (c instanceof Container) {
                AbstractButton b = findOk((Container) c);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /**
     * Searches depth first and returns the first component of the given type, or null if there is
     * none; a matching container is returned without searching inside it.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T t = find((Container) c, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
