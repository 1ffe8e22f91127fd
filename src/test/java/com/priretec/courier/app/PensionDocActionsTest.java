package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

/**
 * PF-05: the pension document actions of the Rules menu run their route executors on the
 * selected payment statement.
 */
class PensionDocActionsTest {

    @Test
    void copyWithAttachmentsOpensInTheEditorOfTheFrameManager() throws Exception {
        RuleJobsTest.start();
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        String subject = "Ведомость " + System.nanoTime();
        doc.getField("Subject").setValue(subject);
        File f = File.createTempFile("vedupl", ".xml");
        Files.writeString(f.toPath(), "<ФайлПФР/>");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "vedupl.xml");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        try {
            DocumentJobsTest.select("Подготовка", doc.getDBID());
            RuleJobsTest.rule("Копировать с приложениями");
            AtomicReference<DocEditController> copy = new AtomicReference<>();
            // the editor is owned by the rule's progress dialog and hides with it: found among the open editors
            DocumentJobsTest.waitShowing(() -> {
                for (Object c : Collections.list(DocEditController.getFrameList())) {
                    Doc d = ((DocEditController) c).getDoc();
                    if (d.getDBID() == 0 && subject.equals(d.getField("Subject").getValue())
                            && FrameManager.getInstance().isShowDoc(d)) {
                        copy.set((DocEditController) c);
                    }
                }
                return copy.get() != null;
            }, "editor of the copy, opened by the frame manager");
            DocEditController ec = copy.get();
            assertEquals(1, ec.getDoc().getContent().getAttachList().size(), "the statement file is copied");
            onEdt(() -> {
                ec.dispose();
                return null;
            });
        } finally {
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }
}
