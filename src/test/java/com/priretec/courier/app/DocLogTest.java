package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.multiaction.ProcessIncomingTask;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.IncomeDocProcess;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With CreateDocLog on, incoming processing that accepts a document which came from a
 * correspondent who takes journals, of a type that keeps them, writes the change to a journal document
 * (DOCLOG) of the local organisation addressed to that correspondent: a row, a link to the document and
 * the results attachment.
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
        ConfigProp cfg = ConfigProp.getDefaultConfig();
        DocType letter = DocType.getTypeForSystem("LETTER");
        Object global = cfg.setProperty("CreateDocLog", "true");
        List<List<Object>> log = List.of();
        // the user's incoming processing runs at any time (the time table of the setup panel)
        IncomeDocProcess setup = new IncomeDocProcess("IncomeDocProcess");
        for (int day = 1; day <= 7; day++) {
            for (int slot = 0; slot < setup.getTimeTable().getSlotCount(); slot++) setup.getTimeTable().setSelected(day, slot, true);
        }
        File profile = new File(CourierTestHome.dir(), "Config/Profiles/" + User.getCurrentUser().getLoginName() + "/incomdocprocess.cfg");
        assertFalse(profile.exists());
        try {
            profile.getParentFile().mkdirs();
            setup.saveConfiguration();
            // the type's journal flag as the admin client saves it
            letter.setCreateDocLog(true);
            letter.save();
            // the letter came signed from the correspondent (its id there 77) and waits in our incoming folder
            sql("UPDATE Doc SET Org = 9380, DBCreator = 77, Folder = 22, State = 12, AllSigned = 1 WHERE ID = " + id);
            DocumentFactory.getInstance().removeDocumentFromCache(DocumentFactory.getInstance().getDocument(id));
            ProcessIncomingTask task = new ProcessIncomingTask();
            task.setLocalOrg((LocalOrg) LocalOrg.getLocalOrg(1));
            task.run();

            // the journal names the document by its id at the sender
            log = rows("SELECT DocLog, ChangeComment FROM ResultsLog WHERE Correspondent = 9380 AND Doc = 77 ORDER BY ID");
            assertEquals(1, log.size(), "one row for the acceptance: " + log);
            Object logDoc = log.get(0).get(0);
            assertEquals(List.of(List.of("DOCLOG", 5, 9380)), rows("SELECT DocType.SystemName, Doc.Folder, Destination.TargetOrg"
                    + " FROM Doc JOIN DocType ON DocType.ID = Doc.DocType JOIN Destination ON Destination.Doc = Doc.ID WHERE Doc.ID = ?", logDoc));
            assertEquals(List.of(List.of(id)), rows("SELECT ItemDoc FROM Link WHERE OwnerDoc = ?", logDoc));
            assertEquals(List.of(List.of("Results")), rows("SELECT AttachType.SystemName FROM Attach JOIN AttachType"
                    + " ON AttachType.ID = Attach.AttachType WHERE Attach.Doc = ?", logDoc));
        } finally {
            profile.delete();
            letter.setCreateDocLog(false);
            letter.save();
            if (global == null) cfg.remove("CreateDocLog"); else cfg.setProperty("CreateDocLog", (String) global);
            for (List<Object> row : log) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + row.get(0), "DELETE FROM Attach WHERE Doc = " + row.get(0),
                        "DELETE FROM Doc WHERE ID = " + row.get(0));
            }
            Doc doc = DocumentFactory.getInstance().getDocument(id);
            sql("DELETE FROM ResultsLog WHERE Correspondent = 9380", "DELETE FROM Doc WHERE ID = " + id, "DELETE FROM Org WHERE ID = 9380");
            if (doc != null) DocumentFactory.getInstance().removeDocumentFromCache(doc);
        }
    }
}
