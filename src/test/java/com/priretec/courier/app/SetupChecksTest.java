package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.SetupCheckHandler;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.CheckGroupRootNode;
import com.priretec.courier.proc.check.CheckGroupTreeTableModel;
import com.priretec.courier.proc.check.CheckGroupTreeTable;
import com.priretec.courier.proc.check.SetupCheckGroupDlg;

import java.awt.Dialog;
import java.lang.reflect.Constructor;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The checks of a document type are switched off in the check setup (Настройки → Контроли →
 * the type) and saved; the type's check then passes what the switched-off check would have failed.
 */
class SetupChecksTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        // the state file in the working folder made from home/ (the tests run elsewhere)
        com.priretec.util.ConfigProp.getDefaultConfig().setProperty(CheckGroup.CHECKGROUP_CONFIGFILENAME,
                new java.io.File(CourierTestHome.dir(), CheckGroup.DEFAULT_CONFIGFILENAME).getPath());
    }

    static boolean subjectCheckFails(DocType letter) throws Exception {
        DocContent empty = DocumentFactory.getInstance().createDocument(letter, false).getContent();
        return CheckGroup.getCheckGroup(letter).checkDoc(empty).hasError();
    }

    /** Sets the "Использовать" column of the type's check in the setup dialog and saves. */
    static void use(DocType letter, boolean use) throws Exception {
        DocumentJobsTest.run(new SetupCheckHandler(DocumentJobsTest.frame, letter));
        Dialog dlg = waitDialog(d -> d instanceof SetupCheckGroupDlg, "check setup");
        CheckGroupTreeTable table = onEdt(() -> findAll(dlg, CheckGroupTreeTable.class).get(0));
        onEdt(() -> {
            table.getTree().expandRow(0);
            for (int row = 0; row < table.getRowCount(); row++) {
                if (table.getValueAt(row, 1) instanceof Boolean) { // the check's row (the group's has none)
                    table.setValueAt(use, row, 1);
                }
            }
        });
        click(dlg, "Сохранить");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "check setup closed");
    }

    @Test
    void switchedOffCheckIsSavedAndSkipped() throws Exception {
        DocType letter = DocType.getTypeForSystem("LETTER");
        assertTrue(subjectCheckFails(letter));
        use(letter, false);
        try {
            assertFalse(subjectCheckFails(letter));
            java.util.Properties saved = new java.util.Properties();
            try (java.io.Reader in = new java.io.FileReader(com.priretec.util.ConfigProp.getDefaultConfig()
                    .getProperty(CheckGroup.CHECKGROUP_CONFIGFILENAME, CheckGroup.DEFAULT_CONFIGFILENAME))) {
                saved.load(in);
            }
            assertTrue(saved.entrySet().stream().anyMatch(e -> e.getKey().toString().endsWith("Тема письма")
                    && e.getValue().equals("false")), "state file: " + saved);
        } finally {
            use(letter, true);
        }
        assertTrue(subjectCheckFails(letter));
    }

    /** In the setup tree the "Использовать" box of a check that is always called cannot be cleared. */
    @Test
    void alwaysCalledCheckCannotBeSwitchedOff() throws Exception {
        Element group = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("checkgroup");
        group.setAttribute("package", "com.priretec.courier.stdproc.check");
        Element check = (Element) group.appendChild(group.getOwnerDocument().createElement("check"));
        check.setAttribute("proc", "EmptyField");
        check.setAttribute("field", "Subject");
        check.setAttribute("callAlways", "true");
        Constructor<CheckGroup> c = CheckGroup.class.getDeclaredConstructor(DocType.class, Element.class);
        c.setAccessible(true); // built from its descriptor element as getCheckGroup does
        CheckGroupRootNode root = new CheckGroupRootNode(c.newInstance(DocType.getTypeForSystem("LETTER"), group));
        assertFalse(new CheckGroupTreeTableModel(root).isCellEditable(root.getChildAt(0), 1));
    }
}
