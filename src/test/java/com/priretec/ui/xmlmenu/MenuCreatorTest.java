/*
 * Builds menus and toolbars with MenuCreator from a copy of the test menu.xml and checks them as
 * Swing components. The holder is given IActionAccess as the handler argument type and the test
 * access object as its value. The handlers named in the XML are RecordingHandler, so each run
 * appends that access to its static list, and the tests count and compare those entries. Unknown
 * names are checked to give usable empty results instead of failures. The menu is written back and
 * read again to compare the XML model.
 */
package com.priretec.ui.xmlmenu;

import static com.priretec.ui.SwingDriver.onEdt;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLMenu;
import com.priretec.ui.xmlmenu.main.XMLMenuGroup;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-04: menus and toolbars built from menu.xml run the handlers named there. */
class MenuCreatorTest {
    /**
     * A new empty folder per test, so each test works on its own copy of menu.xml.
     */
    @TempDir
    Path dir;
    File menuFile;
    JFrame frame;
    IActionAccess acc;

    @BeforeEach
    void setUp() throws Exception {
        // The file is copied first so writeXML writes into the temporary folder and not into the
        // test resources.
        menuFile = dir.resolve("menu.xml").toFile();
        Files.copy(getClass().getResourceAsStream("/ui/menu.xml"), menuFile.toPath());
        // RUNS is static and shared by every test, so it is cleared before each one.
        RecordingHandler.RUNS.clear();
        frame = onEdt(() -> new JFrame("menu"));
        // One Properties object for all calls, so state a handler stores is kept for the whole
        // test.
        Properties state = new Properties();
        acc = new IActionAccess() {
            public Component getParentComponent() {
                return frame;
            }

            public Properties getStateHolder() {
                return state;
            }
        };
    }

    /**
     * initComponents gets the handler constructor's parameter types and the values to pass;
     * RecordingHandler has a constructor taking IActionAccess.
     */
    private MenuComponentsHolder holder(MenuCreator creator) {
        MenuComponentsHolder holder = creator.getMenuComponentsHolder();
        holder.initComponents(new Class<?>[] {IActionAccess.class}, acc);
        return holder;
    }

    @Test
    void menuBarAndToolBarRunTheirHandlers() throws Exception {
        // The icon folder is a resource path prefix; the Open item's icon must be found under it.
        MenuComponentsHolder holder = holder(MenuCreator.getInstance(menuFile, "com/priretec/ui/image/"));
        JMenuBar bar = onEdt(() -> holder.getMenuBar("MainMenu"));
        JMenu file = bar.getMenu(0);
        assertEquals("Файл", file.getText());
        assertEquals('Ф', file.getMnemonic());

        Component[] items = file.getMenuComponents();
        // Open, separator, Save from the action list; the menu's own separator, sub-menu and group
        assertEquals("Открыть", ((JMenuItem) items[0]).getText());
        // The accelerator "ctrl O" comes from the Open action.
        assertEquals(KeyStroke.getKeyStroke("ctrl O"), ((JMenuItem) items[0]).getAccelerator());
        assertNotNull(((JMenuItem) items[0]).getIcon(), "icon from the icon dir");
        assertTrue(items[1] instanceof JPopupMenu.Separator);
        assertEquals("Сохранить", ((JMenuItem) items[2]).getText());
        assertTrue(items[3] instanceof JPopupMenu.Separator);
        assertEquals("Ещё", ((JMenu) items[4]).getText());
        JRadioButtonMenuItem left = (JRadioButtonMenuItem) items[5];
        JRadioButtonMenuItem right = (JRadioButtonMenuItem) items[6];
        assertFalse(left.isSelected());
        // Of the two radio items, only the one whose action id is marked selected starts selected.
        assertTrue(right.isSelected(), "selected by action id");
        JCheckBoxMenuItem checkTop = (JCheckBoxMenuItem) items[7];
        JCheckBoxMenuItem checkBottom = (JCheckBoxMenuItem) items[8];
        assertEquals("Сверху", checkTop.getText());
        assertTrue(checkTop.isSelected(), "checked by action id");
        assertFalse(checkBottom.isSelected());
        assertEquals("Слева", ((JCheckBoxMenuItem) items[9]).getText());
        assertTrue(((JCheckBoxMenuItem) items[9]).isSelected());
        // Eleven components in all, counting both separators and the sub-menu.
        assertEquals(11, items.length);
        assertSame(file, holder.findMenu("FileMenu"));

        // Open and the left radio item each run RecordingHandler once, giving two entries.
        onEdt(() -> ((JMenuItem) items[0]).doClick());
        onEdt(() -> left.doClick());
        assertEquals(2, RecordingHandler.RUNS.size());
        // The first entry is the very access object passed to initComponents.
        assertSame(acc, RecordingHandler.RUNS.get(0), "handler built with the holder's arguments");

        JToolBar toolBar = onEdt(() -> holder.getToolBar("MainToolBar"));
        AbstractButton save = null;
        // The Save button is found by its action's "ActionName" value and not by its position in
        // the toolbar.
        for (Component c : toolBar.getComponents()) {
            if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null
                    && "Save".equals(((AbstractButton) c).getAction().getValue("ActionName"))) {
                save = (AbstractButton) c;
            }
        }
        assertNotNull(save, "toolbar button for Save");
        // A final copy is needed to use the found button inside the lambda.
        AbstractButton saveButton = save;
        onEdt(() -> saveButton.doClick());
        // The toolbar button runs the same handler, adding a third entry.
        assertEquals(3, RecordingHandler.RUNS.size());
    }

    @Test
    void unknownNamesGiveStandIns() throws Exception {
        MenuComponentsHolder holder = holder(MenuCreator.getInstance(menuFile, "com/priretec/ui/image/"));
        // a handler class that does not exist: the item still works, nothing runs
        Action lost = holder.getAction(acc, "Lost");
        onEdt(() -> lost.actionPerformed(null));
        assertTrue(RecordingHandler.RUNS.isEmpty());
        // unregistered names: empty stand-ins instead of failures
        assertNotNull(holder.getAction(acc, "NoSuchAction"));
        // An unknown bar name gives a menu bar with no menus.
        assertEquals(0, onEdt(() -> holder.getMenuBar("NoSuchBar")).getMenuCount());
        assertTrue(holder.getActionList("NoSuchList").isEmpty());
    }

    @Test
    void writtenMenuReadsBackTheSame() throws Exception {
        MenuCreator creator = MenuCreator.getInstance(menuFile, "com/priretec/ui/image/");
        // Writes the parsed menu back over the copied menu.xml.
        creator.writeXML();
        // the written file names "xmlmenu.dtd", found in the working folder as the program ships it
        Path dtd = Path.of(System.getProperty("user.dir"), "xmlmenu.dtd");
        // Copied only when absent; the DTD stays in the working folder and MenuWizardTest looks
        // for it there too.
        if (!Files.exists(dtd)) {
            Files.copy(getClass().getResourceAsStream("/com/priretec/ui/xmlmenu/xmlmenu.dtd"), dtd);
        }
        MenuCreator reread = MenuCreator.getInstance(menuFile, "com/priretec/ui/image/");
        XMLMenu file = (XMLMenu) reread.getXmlMenuBar("MainMenu").getChildList().get(0);
        assertEquals("Файл", file.getLabel());
        assertEquals("FileActions", file.getActionListName());
        // Counts entries of the XML File menu itself, not the 11 built components.
        assertEquals(4, file.getChildList().size());
        XMLMenuGroup group = (XMLMenuGroup) file.getChildList().get(3);
        assertEquals(2, group.getChildList().size(), "both check menus of the group");
        // The null entry is where the built menu shows the separator between Open and Save.
        assertEquals("Open,null,Save", reread.getXMLActionList("FileActions").getStringList());
        assertEquals("FileActions", reread.getXMLToolBar("MainToolBar").getActionListName());
    }
}
