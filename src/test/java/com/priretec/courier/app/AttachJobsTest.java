package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.handlers.NewDocHandler;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.attach.AddAttachDlg;

import com.priretec.courier.proc.process.ProcessGroup;
import com.priretec.courier.proc.process.UnknownProcessGroupException;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A text attachment is added to a letter in the editor's attachment pane, through the
 * attachment types the letter names, and is saved with it; an empty text is refused. The saved
 * attachment goes through a processing group of config/process.xml.
 */
class AttachJobsTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        frame = CourierTestHome.start();
        DocumentJobsTest.frame = frame;
    }

    /** Opens the add dialog of the attachment pane and picks the text type. */
    static Dialog addText(DocEditController ec) throws Exception {
        onEdt(() -> {
            for (JTabbedPane tabs : findAll(ec.getWindow(), JTabbedPane.class)) {
                if (tabs.indexOfTab("Вложения") >= 0) {
                    tabs.setSelectedIndex(tabs.indexOfTab("Вложения"));
                }
            }
        });
        SwingUtilities.invokeLater(() -> button(ec.getWindow(), "Добавить").doClick());
        Dialog dlg = waitDialog(d -> d instanceof AddAttachDlg, "add attachment");
        JComboBox<?> types = onEdt(() -> findAll(dlg, JComboBox.class).get(0));
        onEdt(() -> {
            for (int i = 0; i < types.getItemCount(); i++) {
                if ("Текст".equals(String.valueOf(types.getItemAt(i)))) {
                    types.setSelectedIndex(i);
                }
            }
        });
        return dlg;
    }

    @Test
    void textAttachmentIsSavedWithTheLetterAndAnEmptyOneIsRefused() throws Exception {
        DocumentJobsTest.run(new NewDocHandler(frame, DocType.getTypeForSystem("LETTER")));
        DocEditController ec = DocumentJobsTest.editor(doc -> doc.getDBID() == 0);
        type(DocumentJobsTest.field(ec, "Subject"), "Письмо с вложением");

        Dialog empty = addText(ec);
        click(empty, "OK");
        answerOptionPane("Недостаточно параметров");
        assertTrue(empty.isShowing(), "the dialog stays open");
        click(empty, "Отмена");
        waitFor(() -> !empty.isShowing(), "add attachment cancelled");

        Dialog dlg = addText(ec);
        type(onEdt(() -> findAll(dlg, JTextArea.class).get(0)), "Текст вложения");
        click(dlg, "OK");
        waitFor(() -> !dlg.isShowing(), "attachment added");

        click(ec.getWindow(), "Сохранить");
        DocumentJobsTest.waitShowing(ec::isContentActual, "letter saved");
        int id = ec.getEditPanel().getCurrentDoc().getDBID();
        assertEquals(List.of(List.of(1)), CourierTestHome.rows("SELECT AttachType FROM Attach WHERE Doc = ?", id));

        // The processing group of config/process.xml saves the attachment into a dated folder
        ProcessGroup.getProcessGroup("SaveAttaches").processDoc(ec.getEditPanel().getCurrentDoc());
        File saved = new File("Received/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "textMessage.txt");
        // a text attachment is handed out in Windows-1251, as it was typed
        assertEquals("Текст вложения", Files.readString(saved.toPath(), Charset.forName("Windows-1251")));
        DocumentJobsTest.close(ec);
    }

    /** A processing group that config/process.xml does not name is reported as unknown. */
    @Test
    void unknownProcessingGroupIsReported() {
        assertThrows(UnknownProcessGroupException.class, () -> ProcessGroup.getProcessGroup("NoSuchGroup"));
    }
}
