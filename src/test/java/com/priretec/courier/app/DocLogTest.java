package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.results.DocLog;
import com.priretec.util.ConfigProp;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * IO-08: with CreateDocLog on, a state change of a document that came from a correspondent who takes
 * journals, of a type that keeps them, is written to one journal document (DOCLOG) of the local
 * organisation addressed to that correspondent: a row per change, a link to the document and the results
 * attachment.
 */
class DocLogTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
    }

    @Test
    void stateChangesOfAnIncomingDocumentAreJournalledForItsSender() throws Exception {
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, SendDocLog) VALUES (9380, 'DOCLOG_9380', 'Отправитель описи', 1, 0, 1)");
        int id = DocumentJobsTest.newLetter("Опись " + System.nanoTime());
        Doc doc = DocumentFactory.getInstance().getDocument(id);
        ConfigProp cfg = ConfigProp.getDefaultConfig();
        DocType letter = DocType.getTypeForSystem("LETTER");
        Object global = cfg.setProperty("CreateDocLog", "true");
        letter.setCreateDocLog(true);
        List<List<Object>> log = List.of();
        try {
            doc.setOrg(ExternalOrg.getExternalOrg(9380));
            doc.setDBCreatorID(77);
            DocLog.registerNewState(doc, "Принят");
            DocLog.registerNewState(doc, "Исполнен");

            // the journal names the document by its id at the sender
            log = rows("SELECT DocLog, ChangeComment FROM ResultsLog WHERE Correspondent = 9380 AND Doc = 77 ORDER BY ID");
            assertEquals(2, log.size(), "one row a change: " + log);
            Object logDoc = log.get(0).get(0);
            assertEquals(List.of(logDoc, "Исполнен"), log.get(1), "the second change goes to the same journal");
            assertEquals(List.of(List.of("DOCLOG", 2, 9380)), rows("SELECT DocType.SystemName, Doc.Folder, Destination.TargetOrg"
                    + " FROM Doc JOIN DocType ON DocType.ID = Doc.DocType JOIN Destination ON Destination.Doc = Doc.ID WHERE Doc.ID = ?", logDoc));
            assertEquals(List.of(List.of(id)), rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", logDoc));
            assertEquals(List.of(List.of("Results")), rows("SELECT AttachType.SystemName FROM Attach JOIN AttachType"
                    + " ON AttachType.ID = Attach.AttachType WHERE Attach.Doc = ?", logDoc));
            // read, the results attachment takes the changes in from the log
            Doc journal = DocumentFactory.getInstance().getDocument((Integer) logDoc);
            ByteArrayOutputStream results = new ByteArrayOutputStream();
            journal.getContent().getAttachList().get(0).getData().readData(results);
            assertTrue(results.toString("UTF-8").contains("Исполнен"), results.toString("UTF-8"));
            assertEquals(List.of(), rows("SELECT ID FROM ResultsLog WHERE Correspondent = 9380"));
        } finally {
            letter.setCreateDocLog(false);
            if (global == null) cfg.remove("CreateDocLog"); else cfg.setProperty("CreateDocLog", (String) global);
            for (List<Object> row : log) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + row.get(0), "DELETE FROM Attach WHERE Doc = " + row.get(0),
                        "DELETE FROM Doc WHERE ID = " + row.get(0));
            }
            sql("DELETE FROM ResultsLog WHERE Correspondent = 9380", "DELETE FROM Doc WHERE ID = " + id, "DELETE FROM Org WHERE ID = 9380");
            DocumentFactory.getInstance().removeDocumentFromCache(doc);
        }
    }
}
