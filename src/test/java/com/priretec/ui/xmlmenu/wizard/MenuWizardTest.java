/*
 * Drives the menu customisation panel, SubTreePanel, with a default menu tree on one side and a
 * user menu tree on the other. Both trees are built from copies of the test menu.xml. The user
 * tree is emptied and refilled with the default File menu through the panel's buttons. It is then
 * converted back to an XMLMenuBar, written and read again. The items of the saved menu are
 * compared with the default menu's. A second test checks that an action node added after a menu's
 * sub-menus reaches that menu's action list.
 */
package com.priretec.ui.xmlmenu.wizard;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.ui.xmlmenu.main.IXMLActionFinder;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.ui.xmlmenu.main.XMLMenu;
import com.priretec.ui.xmlmenu.main.XMLMenuBar;
import com.priretec.ui.xmlmenu.wizard.tree.MenuTreeModel;
import com.priretec.ui.xmlmenu.wizard.tree.MenuTreeView;
import com.priretec.ui.xmlmenu.wizard.tree.SubTreePanel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** F12-05: the menu customisation wizard opens, takes a default menu over and saves it. */
class MenuWizardTest {
    @TempDir
    Path dir;

    @Test
    void userMenuIsRebuiltFromTheDefaultOne() throws Exception {
        File defFile = dir.resolve("menu.xml").toFile();
        File userFile = dir.resolve("usermenu.xml").toFile();
        Files.copy(getClass().getResourceAsStream("/ui/menu.xml"), defFile.toPath());
        // The user menu starts as an exact copy of the default one.
        Files.copy(defFile.toPath(), userFile.toPath());
        // The written XML refers to xmlmenu.dtd, and rereading looks for it in the working folder.
        Path dtd = Path.of(System.getProperty("user.dir"), "xmlmenu.dtd");
        if (!Files.exists(dtd)) {
            Files.copy(getClass().getResourceAsStream("/com/priretec/ui/xmlmenu/xmlmenu.dtd"), dtd);
        }
        MenuCreator def = MenuCreator.getInstance(defFile, "com/priretec/ui/image/");
        MenuCreator user = MenuCreator.getInstance(userFile, "com/priretec/ui/image/");
        MenuTreeModel avail = onEdt(() -> new MenuTreeModel(def.getXmlMenuBar("MainMenu"), def.getActionFinder()));
        MenuTreeModel selected = onEdt(() -> new MenuTreeModel(user.getXmlMenuBar("MainMenu"), user.getActionFinder()));

        JDialog dlg = onEdt(() -> {
            JDialog d = new JDialog((java.awt.Frame) null, "Настройка меню");
            // Default tree first and user tree second; the test takes trees.get(0) as the default
            // tree, so it depends on this order.
            d.getContentPane().add(new SubTreePanel("По умолчанию", avail, false, "Выбранные", selected, false));
            d.pack();
            return d;
        });
        showLater(dlg);
        List<MenuTreeView> trees = onEdt(() -> findAll(dlg, MenuTreeView.class));
        MenuTreeView availTree = trees.get(0);

        // Removes every menu from the user tree.
        click(dlg, "Удалить все");
        assertEquals(0, onEdt(() -> selected.getChildCount(selected.getRoot())));

        onEdt(() -> {
            DefaultMutableTreeNode root = (DefaultMutableTreeNode) avail.getRoot();
            // Selects the default tree's first menu, the File menu, which Добавить then copies
            // into the user tree.
            availTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
        });
        click(dlg, "Добавить");
        assertEquals(1, onEdt(() -> selected.getChildCount(selected.getRoot())));
        onEdt(() -> dlg.dispose());

        // Converts the edited tree back with the user's action finder before writing.
        XMLMenuBar bar = onEdt(() -> selected.getXMLMenuBar(user.getActionFinder()));
        user.setMenuBar(bar);
        user.writeXML();
        MenuCreator reread = MenuCreator.getInstance(userFile, "com/priretec/ui/image/");
        XMLMenu file = (XMLMenu) reread.getXmlMenuBar("MainMenu").getChildList().get(0);
        assertEquals("Файл", file.getLabel());
        // the saved menu shows the same items as the default one
        assertEquals(items(def), items(reread));
    }

    @Test
    void actionAddedAfterTheSubmenusIsSaved() throws Exception {
        File file = dir.resolve("menu.xml").toFile();
        Files.copy(getClass().getResourceAsStream("/ui/menu.xml"), file.toPath());
        MenuCreator creator = MenuCreator.getInstance(file, "com/priretec/ui/image/");
        IXMLActionFinder finder = creator.getActionFinder();
        MenuTreeModel model = onEdt(() -> new MenuTreeModel(creator.getXmlMenuBar("MainMenu"), finder));
        // "Добавить" appends the action to the menu, after its submenu and groups
        onEdt(() -> ((DefaultMutableTreeNode) ((DefaultMutableTreeNode) model.getRoot()).getChildAt(0))
                .add(new DefaultMutableTreeNode(finder.findXMLAction("Right"), false)));
        // The returned bar is not used; the call updates the finder's action lists, which the next
        // line reads.
        onEdt(() -> model.getXMLMenuBar(finder));
        // A null entry, read by the menu as a separator, comes before the appended Right.
        assertEquals("Open,null,Save,null,Right", finder.findXMLActionList("FileActions").getStringList());
    }

    private static List<String> items(MenuCreator creator) throws Exception {
        MenuComponentsHolder holder = creator.getMenuComponentsHolder();
        // No handler argument types or values, since only item texts are compared.
        holder.initComponents(new Class<?>[0]);
        return onEdt(() -> {
            List<String> result = new java.util.ArrayList<>();
            for (java.awt.Component c : holder.getMenuBar("MainMenu").getMenu(0).getMenuComponents()) {
                // Separators and other components without text are recorded as "---".
                result.add(c instanceof javax.swing.JMenuItem ? ((javax.swing.JMenuItem) c).getText() : "---");
            }
            return result;
        });
    }
}
