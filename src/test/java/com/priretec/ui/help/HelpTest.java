/*
 * Registers JavaHelp sets through HelpManager under a name and runs the help commands against
 * them. The .hs file and its map and page are copied from test resources into a temporary folder
 * before each registration. HelpHandler opens the registered broker, or reports through a message
 * box when the file is absent. ContextHelpListener shows the topic bound to an item that receives
 * a queued mouse press. Each test that opens the help window hides it again.
 */
package com.priretec.ui.help;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.action.HelpHandler;
import com.priretec.ui.action.IActionAccess;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-07: the help command opens a registered help set and says so when there is none. */
class HelpTest {
    /**
     * JUnit gives every test its own empty folder, so help files copied by one test are not seen
     * by another.
     */
    @TempDir
    Path dir;

    /** The main window is the commands' access, as in the program. */
    static class MainWindow extends JFrame implements IActionAccess {
        /**
         * The frame itself serves as the parent component for dialogs the commands open.
         */
        public Component getParentComponent() {
            return this;
        }

        public Properties getStateHolder() {
            // A new Properties object on each call, so nothing stored through it is kept between
            // calls.
            return new Properties();
        }
    }

    @Test
    void helpCommandShowsTheRegisteredHelpSet() throws Exception {
        for (String name : new String[] {"test.hs", "map.jhm", "start.html"}) {
            Files.copy(getClass().getResourceAsStream("/ui/help/" + name), dir.resolve(name));
        }
        File hs = dir.resolve("test.hs").toFile();
        // The name given here is the key that getHelpBroker, getHelpSet and HelpHandler use to
        // find this help set.
        HelpManager.setHelpBroker("TestHelp", hs.getPath(), "Main window");
        HelpBroker broker = HelpManager.getHelpBroker("TestHelp");
        assertNotNull(broker);
        // The title is read from the copied test.hs.
        assertEquals("Справка", HelpManager.getHelpSet("TestHelp").getTitle());

        MainWindow frame = onEdt(() -> new MainWindow());
        HelpHandler handler = new HelpHandler(frame, "TestHelp");
        onEdt(handler::execute);
        waitFor(broker::isDisplayed, "help window");
        // Hides the help window so later tests start without it showing.
        onEdt(() -> broker.setDisplayed(false));
    }

    @Test
    void missingHelpSetIsReported() throws Exception {
        HelpManager.setHelpBroker("NoHelp", dir.resolve("absent.hs").toString(), "Main window");
        // Registering a path that does not exist yields no broker under that name.
        assertNull(HelpManager.getHelpBroker("NoHelp"));
        MainWindow frame = onEdt(() -> new MainWindow());
        // Posted rather than run through onEdt, so the test thread is free to answer the message
        // box the handler shows.
        SwingUtilities.invokeLater(new HelpHandler(frame, "NoHelp")::execute);
        assertTrue(answerOptionPane("Файлы помощи не найдены!").contains("Файлы помощи не найдены!"));
    }

    @Test
    void clickedItemShowsItsHelpTopic() throws Exception {
        for (String name : new String[] {"test.hs", "map.jhm", "start.html"}) {
            Files.copy(getClass().getResourceAsStream("/ui/help/" + name), dir.resolve(name));
        }
        HelpManager.setHelpBroker("ItemHelp", dir.resolve("test.hs").toString(), "Main window");
        HelpBroker broker = HelpManager.getHelpBroker("ItemHelp");
        MainWindow frame = onEdt(() -> new MainWindow());
        JLabel item = onEdt(() -> new JLabel("item"));
        // Binds the item to the "start" topic, which broker.getCurrentID must report once the help
        // window opens.
        HelpManager.setHelpIDString(item, "start");
        UIManager.put("HelpOnItemCursor", Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        ContextHelpListener listener = new ContextHelpListener(frame, "ItemHelp");
        // The click on the item is waiting in the queue when the listener starts tracking.
        SwingUtilities.invokeLater(() -> {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(item, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 1, 1, 1, false, MouseEvent.BUTTON1));
            // A null event is passed, so the listener gets its target only from the press already
            // waiting in the queue.
            listener.actionPerformed(null);
        });
        waitFor(broker::isDisplayed, "help window");
        assertEquals("start", onEdt(() -> broker.getCurrentID().id));
        onEdt(() -> broker.setDisplayed(false));
    }
}
