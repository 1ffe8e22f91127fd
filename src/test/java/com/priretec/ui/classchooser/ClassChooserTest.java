/*
 * Drives the class editor's chooser dialog the way a user would, from the test thread. The editor
 * gets a class loader over the test classes only, so the chooser lists this test tree's packages.
 * It is opened from the editor's first button and its list is checked after navigating Up and
 * Home. It is then closed without OK, reopened, and closed with OK after a list selection. All
 * Swing access goes through onEdt, and dialogs are found with waitDialog because they open
 * asynchronously.
 */
package com.priretec.ui.classchooser;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.beans.editors.ClassEditor;
import com.priretec.util.ClassExplorer;

import java.awt.Dialog;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** F12-17: a procedure class is picked from the class path through the class editor's chooser. */
class ClassChooserTest {

    /**
     * Copies the list model's names on the event thread, in model order; each element must be a
     * ClassExplorer.Node or the cast fails.
     */
    private static List<String> names(JList<?> list) throws Exception {
        return onEdt(() -> {
            List<String> result = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                result.add(((ClassExplorer.Node) list.getModel().getElementAt(i)).getName());
            }
            return result;
        });
    }

    @Test
    void classIsChosenFromThePackageTree() throws Exception {
        // The folder or jar this test class was loaded from; the chooser's listing is built only
        // from this location.
        URL testClasses = getClass().getProtectionDomain().getCodeSource().getLocation();
        ClassEditor editor = new ClassEditor();
        // A null parent leaves only the bootstrap loader behind the URL loader, so application
        // classes outside the test output are not visible to the chooser.
        editor.setClassLoader(new URLClassLoader(new URL[] {testClasses}, null));
        // The chooser opens at the package of the class named in the field, here
        // com.priretec.ui.xmlmenu.
        editor.setValue("com.priretec.ui.xmlmenu.RecordingHandler");
        JFrame frame = onEdt(() -> {
            JFrame f = new JFrame("Процедура");
            f.getContentPane().add(editor.getCustomEditor());
            f.pack();
            f.setVisible(true);
            return f;
        });
        // Takes the first JButton found in the custom editor as the button that opens the chooser,
        // so this depends on the editor's component order.
        JButton dots = onEdt(() -> findAll((JComponent) editor.getCustomEditor(), JButton.class).get(0));
        // Posted rather than run through onEdt, so the test thread does not wait on the click and
        // can go on to look for the dialog it opens.
        SwingUtilities.invokeLater(dots::doClick);

        Dialog chooser = waitDialog(d -> "Выбор класса".equals(d.getTitle()), "class chooser");
        JList<?> list = onEdt(() -> findAll(chooser, JList.class).get(0));
        // opened at the package of the class in the field: sub-packages, then the classes the filter takes
        List<String> shown = names(list);
        // wizard is a sub-package of xmlmenu, and RecordingHandler is a public class there.
        assertTrue(shown.contains("wizard"), shown.toString());
        assertTrue(shown.contains("RecordingHandler"), shown.toString());
        // MenuCreatorTest is package-private, so the chooser's filter must leave it out even
        // though it sits in the same package.
        assertFalse(shown.contains("MenuCreatorTest"), "not public: filtered out");

        // Up moves to the parent package com.priretec.ui, whose listing holds xmlmenu.
        click(chooser, "Вверх");
        assertTrue(names(list).contains("xmlmenu"));
        click(chooser, "Домой");
        assertTrue(names(list).contains("com"), "home is the default (root) package");

        // The field text is changed while the chooser is open, and the chooser is then disposed
        // without OK; the value must still be that text.
        editor.setValue("com.priretec.ui.xmlmenu.wizard.MenuWizardTest");
        onEdt(() -> chooser.dispose());
        waitFor(() -> !chooser.isShowing(), "chooser closed");
        assertEquals("com.priretec.ui.xmlmenu.wizard.MenuWizardTest", editor.getValue(), "cancel keeps the text");

        // Resetting the value before reopening makes the second chooser open at the xmlmenu
        // package again.
        editor.setValue("com.priretec.ui.xmlmenu.RecordingHandler");
        SwingUtilities.invokeLater(dots::doClick);
        Dialog again = waitDialog(d -> "Выбор класса".equals(d.getTitle()), "class chooser");
        JList<?> list2 = onEdt(() -> findAll(again, JList.class).get(0));
        int index = names(list2).indexOf("RecordingHandler");
        onEdt(() -> list2.setSelectedIndex(index));
        // Clearing the field before OK shows that the value written back comes from the list
        // selection and not from the old text.
        editor.setValue("");
        click(again, "OK");
        waitFor(() -> !again.isShowing(), "chooser closed");
        assertEquals("com.priretec.ui.xmlmenu.RecordingHandler", editor.getValue());
        onEdt(frame::dispose);
    }
}
