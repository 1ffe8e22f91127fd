/*
 * Checks that ThinClientCondition, added to a folder selection, keeps a letter addressed to an org
 * flagged UsesThinClient=1 and drops one addressed to an org flagged 0. Both orgs are inserted
 * once for the class and removed with their Destination rows afterwards.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.exchange.ccwe.ThinClientCondition;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The selection of the thin-client exchange (WEExchangeTask) keeps the documents of a folder that
 * are addressed to a correspondent using the thin client.
 */
class ThinClientConditionTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        // The two orgs differ only in UsesThinClient, so that flag alone separates the two
        // letters.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal, UsesThinClient) VALUES"
                + " (9560, 'THIN_9560', 'Тонкий клиент', 0, 1), (9561, 'THICK_9561', 'Толстый клиент', 0, 0)");
    }

    @AfterAll
    static void end() throws Exception {
        // Destination rows referring to the orgs are deleted before the orgs themselves.
        sql("DELETE FROM Destination WHERE TargetOrg IN (9560, 9561)", "DELETE FROM Org WHERE ID IN (9560, 9561)");
    }

    @Test
    void onlyDocumentsForThinClientsAreSelected() throws Exception {
        // nanoTime makes each subject unique, so repeated runs create distinct letters.
        Doc thin = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Тонкому " + System.nanoTime()));
        Doc thick = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Толстому " + System.nanoTime()));
        Session.getCoreManager().getDocDestinationManager().setDestinations(thin, List.of(new DocDestination(thin.getDBID(), 9560, 0)));
        Session.getCoreManager().getDocDestinationManager().setDestinations(thick, List.of(new DocDestination(thick.getDBID(), 9561, 0)));

        // The criteria cover the thin letter's folder; the condition must exclude the thick letter
        // if it sits there too.
        FolderSelectCriteria criteria = new FolderSelectCriteria(Folder.getFolder(thin.getFolder().getDBID()));
        criteria.addSelectCondition(new ThinClientCondition());
        Set<Integer> ids = new HashSet<>();
        DocIterator it = criteria.getDocIDIterator(false);
        try {
            while (it.hasNext()) {
                ids.add(it.next().getDBID());
            }
        } finally {
            // The iterator is closed in finally so it is released even when iteration throws.
            it.close();
        }
        assertTrue(ids.contains(thin.getDBID()), "the letter to the thin client: " + ids);
        assertFalse(ids.contains(thick.getDBID()));
    }
}
