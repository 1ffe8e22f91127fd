/*
 * Tests of pension actions on payment statements. The first drives the Rules menu through the UI
 * helpers of RuleJobsTest and DocumentJobsTest and polls on the event thread for the copy's
 * editor. The archive and sending tests switch the session to the pension organisation, link a
 * VEDUPL head document to a PACHADV statement and run the route process or MoveToSendForlder
 * directly. The last sends an error description through SendToCorr and answers its option pane
 * from the test thread. Each test restores the session or configuration it changed and deletes its
 * documents in finally.
 */
package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.legacy.xml.jaxb.AnswerError;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.MoveToSendForlder;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.SendToCorr;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.priretec.core.xml.Jaxb;
import ru.priretec.pens.PensUtil;

/**
 * The pension document actions of the Rules menu run their route executors on the
 * selected payment statement: a copy with its attachments, the move to the Archive.
 */
class PensionDocActionsTest {

    @Test
    void copyWithAttachmentsOpensInTheEditorOfTheFrameManager() throws Exception {
        // This test selects a document in the main window and runs a rule from its menu, so the
        // home is started through RuleJobsTest.
        RuleJobsTest.start();
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        // nanoTime makes the subject unique, so the unsaved copy, which still has DBID 0, can be
        // told apart from other open editors by subject.
        String subject = "Ведомость " + System.nanoTime();
        doc.getField("Subject").setValue(subject);
        File f = File.createTempFile("vedupl", ".xml");
        Files.writeString(f.toPath(), "<ФайлПФР/>");
        DocAttach attach = DocAttach.createDocAttach("BinaryFile");
        attach.setParamFromText("FileName", "vedupl.xml");
        attach.setDataFile(f);
        doc.getContent().getAttaches().addAttach(attach);
        // Saving gives the original a DBID, used to select it in the Подготовка folder and to
        // delete it in finally.
        DocumentFactory.getInstance().saveDocument(doc, false);
        try {
            DocumentJobsTest.select("Подготовка", doc.getDBID());
            // The folder view before the rule runs, compared with the one after the copy opens.
            Object view = DocEditController.getFolderView();
            RuleJobsTest.rule("Копировать с приложениями");
            AtomicReference<DocEditController> copy = new AtomicReference<>();
            // found once the rule's progress dialog has closed: the editor outlives it
            DocumentJobsTest.waitShowing(() -> onEdt(() -> {
                // While any progress dialog is still showing, the check returns false and
                // waitShowing polls again, so the copy's editor is only taken once the rule has
                // finished.
                for (Window w : Window.getWindows()) {
                    if (w instanceof ProgressDialog && w.isShowing()) {
                        return false;
                    }
                }
                // An editor qualifies when its document is unsaved, has the unique subject, its
                // window is showing and the frame manager reports showing that document; if
                // several matched, the last one wins.
                for (Object c : Collections.list(DocEditController.getFrameList())) {
                    Doc d = ((DocEditController) c).getDoc();
                    if (d.getDBID() == 0 && subject.equals(d.getField("Subject").getValue())
                            && ((DocEditController) c).getWindow().isShowing() && FrameManager.getInstance().isShowDoc(d)) {
                        copy.set((DocEditController) c);
                    }
                }
                return copy.get() != null;
            }), "editor of the copy, opened by the frame manager");
            DocEditController ec = copy.get();
            // The copy must carry exactly one attachment, the statement file of the original.
            assertEquals(1, ec.getDoc().getContent().getAttachList().size(), "the statement file is copied");
            assertSame(view, DocEditController.getFolderView(), "the editors keep the main window's document list");
            // The copy's editor is disposed on the event thread; the copy is never saved, so only
            // the original is deleted in finally.
            onEdt(() -> {
                ec.dispose();
                return null;
            });
        } finally {
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }

    @Test
    void headDocumentGoesToTheArchiveWithItsStatement() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        // The highest Doc ID before the test (0 on an empty table through ISNULL); finally deletes
        // every Org 400 document above it, which covers the head, the statement and any document
        // the route creates.
        int last = ((Number) CourierTestHome.rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        try {
            // Documents created from here belong to the pension organisation; the previous
            // organisation is put back in finally.
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            Doc head = DocumentFactory.getInstance().createDocument("VEDUPL", true);
            Doc pack = DocumentFactory.getInstance().createDocument("PACHADV", true);
            // The statement is saved before the link is made and before the head is saved, so it
            // already has an ID when the head is stored.
            DocumentFactory.getInstance().saveDocument(pack, false);
            PensUtil.createLink(head, pack);
            DocumentFactory.getInstance().saveDocument(head, false);

            // Finds the executor class of the route behind the 'В архив' rule of DocType 11 and
            // builds it by reflection, so the test runs the rule's process without the menu.
            String executor = (String) CourierTestHome.rows("SELECT T.Executor FROM RuleRoute R JOIN RouteType T ON T.ID = R.RouteType"
                    + " JOIN Rule U ON U.ID = R.Rule JOIN RuleTitle N ON N.ID = U.RuleTitle WHERE U.DocType = 11 AND N.Name = 'В архив'").get(0).get(0);
            DocListProcess process = (DocListProcess) Class.forName(executor).getDeclaredConstructor().newInstance();
            List<Doc> docs = new ArrayList<>(List.of(head));
            // The process runs on another thread because it shows an option pane that this thread
            // answers next; checked exceptions are wrapped since supplyAsync takes no throwing
            // supplier.
            CompletableFuture<Object> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return process.execute(new NullProgressIndicator(), docs);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            answerOptionPane("без обработки");
            // The process must return an empty list, and both the head and its statement must end
            // in folder 404.
            assertEquals(List.of(), run.get(60, TimeUnit.SECONDS));
            assertEquals(List.of(List.of(404), List.of(404)), CourierTestHome.rows(
                    "SELECT Folder FROM Doc WHERE ID IN (?, ?)", head.getDBID(), pack.getDBID()), "both in the Archive");
        } finally {
            Session.getSession().setCurrentOrg(before);
            CourierTestHome.sql("DELETE FROM Doc WHERE ID > " + last + " AND Org = 400");
        }
    }

    @Test
    void headDocumentGoesToSendingPastItsArchivedStatement() throws Exception {
        CourierTestHome.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        int last = ((Number) CourierTestHome.rows("SELECT ISNULL(MAX(ID), 0) FROM Doc").get(0).get(0)).intValue();
        try {
            Session.getSession().setCurrentOrg(PensionModuleTest.pfrOrg());
            Doc head = DocumentFactory.getInstance().createDocument("VEDUPL", true);
            Doc pack = DocumentFactory.getInstance().createDocument("PACHADV", true);
            // The statement is put into the organisation's Archive folder before saving and stays
            // unsigned; the head document must still move to ToSend.
            pack.setFolder(PensionModuleTest.pfrOrg().getRootFolder().getSubFolder(FolderType.getFolderTypeBySystemName("Archive")));
            DocumentFactory.getInstance().saveDocument(pack, false);
            PensUtil.createLink(head, pack);
            DocumentFactory.getInstance().saveDocument(head, false);
            assertFalse(pack.isAllSigned());

            assertTrue(new MoveToSendForlder().execute(head));
            // ORDER BY D.ID DESC puts the head first, as it was saved after the statement and so
            // got the larger ID; the statement must stay in Archive.
            assertEquals(List.of(List.of("ToSend"), List.of("Archive")), CourierTestHome.rows("SELECT T.SystemName FROM Doc D JOIN Folder F ON F.ID = D.Folder"
                    + " JOIN FolderType T ON T.ID = F.FolderType WHERE D.ID IN (?, ?) ORDER BY D.ID DESC", head.getDBID(), pack.getDBID()));
        } finally {
            Session.getSession().setCurrentOrg(before);
            CourierTestHome.sql("DELETE FROM Doc WHERE ID > " + last + " AND Org = 400");
        }
    }

    /** Sending an error description to its insurer: a description that names no insurer is refused with its reason. */
    @Test
    void errorDescriptionWithoutInsurerIsRefused(@TempDir File dir) throws Exception {
        CourierTestHome.start();
        File config = new File(dir, "errorProperty.xml");
        Files.writeString(config.toPath(), "<errorPropertys/>");
        // Points the error-property setting at an empty config file in the temp folder; the
        // previous value returned here is restored in finally, or the key removed when there was
        // none.
        Object before = Session.getSession().getConfig().setProperty("ErrorProperty.config.file", config.getPath());
        AnswerError error = new AnswerError();
        // An empty description names no insurer, the case SendToCorr must refuse.
        error.setDescription("");
        File f = new File(dir, "error.xml");
        Jaxb.write(error, f);
        Doc doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
        DocAttach attach = PensUtil.createDocAttach("PFR");
        attach.setDataFile(f);
        PensUtil.setPFRAttachParams(attach, f.getName(), null, "9547-error", "9547-packet");
        doc.getContent().getAttaches().addAttach(attach);
        DocumentFactory.getInstance().saveDocument(doc, false);
        try {
            // SendToCorr runs on another thread because it shows an option pane that this thread
            // answers.
            CompletableFuture<List<ProcessResult>> run = CompletableFuture.supplyAsync(() -> {
                try {
                    return new SendToCorr().execute(new NullProgressIndicator(), new ArrayList<>(List.of(doc)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            // Choosing the insurer as recipient leads to the refusal, which comes back as the
            // resume text of the first result.
            answerOptionPane("Страхователю");
            assertEquals("В описании ошибки не указан Страхователь, документ не отправлен!", run.get(60, TimeUnit.SECONDS).get(0).getResume());
        } finally {
            if (before == null) {
                Session.getSession().getConfig().remove("ErrorProperty.config.file");
            } else {
                Session.getSession().getConfig().setProperty("ErrorProperty.config.file", (String) before);
            }
            CourierTestHome.sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
        }
    }
}
