package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.handlers.CommonExchangeHandler;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.action.multiaction.communic.CommunicListDlg;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.process.CommonErrorDocDocsProcess;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.awt.Dialog;
import java.io.File;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * CM-01: the common exchange shows the documents it took in; CM-03: a document of the selected one's
 * type and the selected one's history from the module menu; CM-09: the common process that
 * accepts erroneous documents.
 */
class CommonModuleJobsTest {
    static MainFrame frame;

    @BeforeAll
    static void start() throws Exception {
        SignJobsTest.start();
        frame = SignJobsTest.frame;
    }

    @Test
    void exchangeListsTheDocumentsItTookIn() throws Exception {
        File shared = SignJobsTest.sharedFolder();
        // the program's saved state, which incoming processing reads, as a first exit leaves it
        File state = new File(CourierTestHome.dir(), "prgstate.cfg");
        state.createNewFile();
        try {
            SignJobsTest.fromCorrespondent(9, "Общий обмен: входящее", new File(shared, "CLIENT" + File.separator + "ORG" + File.separator + "client.009"));

            DocumentJobsTest.run(new CommonExchangeHandler(frame));
            click(waitDialog(d -> d instanceof CommunicListDlg, "connections"), "OK");
            SignJobsTest.passwordsUntil(() -> SignJobsTest.folderOf("Общий обмен: входящее").size() == 1, "letter taken in");
            Dialog received = waitDialog(d -> d.getTitle().startsWith("Полученные документы"), "received documents");
            JTable table = onEdt(() -> findAll(received, JTable.class).get(0));
            assertEquals(1, (int) onEdt(table::getRowCount));
            onEdt(() -> ((com.priretec.ui.OKCancelDlg) received).closeWindow());
        } finally {
            state.delete();
        }
    }

    @Test
    void erroneousDocumentIsAccepted() throws Exception {
        int id = DocumentJobsTest.newLetter("Ошибочный");
        Doc doc = DocumentFactory.getInstance().getDocument(id);
        CommonErrorDocDocsProcess process = new CommonErrorDocDocsProcess();
        ProcessResultCollector collector = new ProcessResultCollector("Ошибки");
        process.addProcessListener(collector);

        assertTrue(process.execute(new NullProgressIndicator(), List.of(doc)).isEmpty());
        assertEquals(List.of(List.of(5)), CourierTestHome.rows("SELECT State FROM Doc WHERE ID = ?", id));
        assertFalse(collector.hasErrors());
    }

    @Test
    void sameTypeDocumentIsCreatedAndHistoryListsTheSelectedOnesEvents() throws Exception {
        int id = DocumentJobsTest.newLetter("Образец");
        DocumentJobsTest.select("Подготовка", id);

        CommonDocCommandsTest.perform("CommonNewDocAction");
        int copy = DocumentJobsTest.saveNew("Такой же");
        assertEquals(CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", id),
                CourierTestHome.rows("SELECT DocType FROM Doc WHERE ID = ?", copy));

        DocumentJobsTest.select("Подготовка", id);
        CommonDocCommandsTest.perform("ShowDocHistoryAction");
        Dialog history = waitDialog(d -> d.getTitle().startsWith("История документа"), "history");
        JTable table = onEdt(() -> findAll(history, JTable.class).get(0));
        assertEquals(DocumentJobsTest.events(id).size(), (int) onEdt(table::getRowCount));
        onEdt(history::dispose);
    }
}
