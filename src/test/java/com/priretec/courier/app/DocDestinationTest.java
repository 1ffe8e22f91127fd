/*
 * Seeds two correspondents, 9340 and 9341. The first test writes destinations alternately through
 * the destination manager and through the document, and after each write reads them back through
 * the other side. The second test builds recipient list 9342 → group 9343 → correspondent 9341. It
 * asks for the recipients first for the current user's group, then for user group 400 before and
 * after that group gets access to group 9343. The cleanup deletes the link rows before the group
 * and list rows they name.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.manager.DocDestinationManager;
import com.priretec.courier.manager.OrgManager;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A document's destinations are one list whether the destination manager or the document itself
 * keeps them.
 */
class DocDestinationTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
        // Both correspondents are not local (IsLocal = 0) and have fixed IDs that both tests refer
        // to.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9340, 'DEST_9340', 'Адресат 1', 0), (9341, 'DEST_9341', 'Адресат 2', 0)");
    }

    @AfterAll
    static void end() throws Exception {
        sql("DELETE FROM Org WHERE ID IN (9340, 9341)");
        sql("DELETE FROM RecipientListOrgs WHERE RecipientList = 9342");
        // Link rows of group 9343 go before the AbonentGroup row itself, and list links go before
        // the RecipientList row.
        sql("DELETE FROM AbonentGroupOrgs WHERE AbonentGroup = 9343");
        sql("DELETE FROM AbonentGroupAccess WHERE AbonentGroup = 9343");
        sql("DELETE FROM AbonentGroup WHERE ID = 9343");
        sql("DELETE FROM RecipientList WHERE ID = 9342");
    }


    private static Set<Integer> orgs(List<?> destinations) {
        // A TreeSet of target org IDs lets the asserts ignore order and duplicates.
        Set<Integer> ids = new TreeSet<>();
        for (Object d : destinations) {
            ids.add(((DocDestination) d).getTargetOrgID());
        }
        return ids;
    }

    @Test
    void managerAndDocumentKeepTheSameDestinations() throws Exception {
        Doc doc = DocumentFactory.getInstance().getDocument(DocumentJobsTest.newLetter("Адресаты " + System.nanoTime()));
        DocDestinationManager manager = Session.getCoreManager().getDocDestinationManager();

        // After the manager writes 9340 and 9341, the document must report the same pair.
        manager.setDestinations(doc, List.of(new DocDestination(doc.getDBID(), 9340, 0), new DocDestination(doc.getDBID(), 9341, 0)));
        assertEquals(Set.of(9340, 9341), orgs(doc.getDestinations()));

        // Setting only 9341 on the document replaces the list: the manager must no longer see
        // 9340.
        doc.setDestinations(List.of(new DocDestination(ExternalOrg.getExternalOrg(9341))));
        assertEquals(Set.of(9341), orgs(manager.getDestinations(doc)));

        // The write goes back through the manager, and the document must now show only 9340.
        manager.setDestinations(doc, List.of(new DocDestination(doc.getDBID(), 9340, 0)));
        assertEquals(Set.of(9340), orgs(doc.getDestinations()));
    }

    @Test
    void recipientListGivesTheCorrespondentsOfItsGroups() throws Exception {
        // a list as the admin client's Списки рассылок stores it: its groups, each with its correspondents
        sql("INSERT INTO RecipientList (ID, Name, ToAll) VALUES (9342, 'Список 9342', 0)");
        sql("INSERT INTO AbonentGroup (ID, Name) VALUES (9343, 'Группа 9343')");
        sql("INSERT INTO AbonentGroupOrgs (AbonentGroup, Org) VALUES (9343, 9341)");
        sql("INSERT INTO RecipientListOrgs (RecipientList, AbonentGroup) VALUES (9342, 9343)");
        OrgManager orgs = Session.getCoreManager().getOrgManager();
        // The current user's group is passed with the list, so the result depends on that group's
        // access.
        List<ExternalOrg> recipients = orgs.getRecipients(orgs.getRecipientList(9342),
                Session.getSession().getCurrentUser().getUserGroup(), null);
        // The list reaches 9341 only through group 9343, and that is the single recipient
        // expected.
        assertEquals(List.of(9341), recipients.stream().map(ExternalOrg::getDBID).toList());

        // a group without access to all organisations gets those of its correspondent groups only,
        // and the thin-client exchange only through a correspondent of those groups
        UserGroup pfr = UserGroup.getUserGroup(400);
        // 9341 is marked as a thin-client correspondent, so isWEExchangeAvailable depends on group
        // 400 reaching it.
        sql("UPDATE Org SET UsesThinClient = 1 WHERE ID = 9341");
        // Without an AbonentGroupAccess row, group 400 gets no recipients from the list.
        assertEquals(List.of(), orgs.getRecipients(orgs.getRecipientList(9342), pfr, null));
        assertFalse(orgs.isWEExchangeAvailable(pfr));
        // Granting group 400 access to group 9343 makes 9341 a recipient, an available
        // correspondent, and a thin-client exchange partner.
        sql("INSERT INTO AbonentGroupAccess (UserGroup, AbonentGroup) VALUES (400, 9343)");
        assertEquals(List.of(9341), orgs.getRecipients(orgs.getRecipientList(9342), pfr, null).stream().map(ExternalOrg::getDBID).toList());
        assertTrue(orgs.getAvailableAbonents(pfr).stream().map(ExternalOrg::getDBID).toList().contains(9341));
        assertTrue(orgs.isWEExchangeAvailable(pfr));
    }
}
