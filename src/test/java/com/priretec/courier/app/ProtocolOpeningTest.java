/*
 * Checks the opening-protocol process of purchase cards two ways: called directly through a
 * RuleHandler, and through the main window's rule menu. Both tests build the dictionary rows and
 * issue document with issues, then a card linked to that issue with card. In the direct test, run
 * hands the card's Doc to a handler holding the process and returns its failures. The DOCS map
 * joins each scripting Document to the Doc it wraps, since the handler takes Docs. Each test ends
 * in clean, which removes links, issue rows, documents, dictionary rows and the counter row kept
 * for the committee.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.process.protocol.CreateProtocolOpening;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.rule.RuleHandler;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rule's process CreateProtocolOpening makes the opening protocol of a purchase card: the card's fields, a
 * participant for each supplier of the linked issues (the first issue of each), the committee's members whose powers
 * last, and the committee's name; a card of another mode is refused with the process's message. For an auction the rule
 * makes the admittance protocol instead, shown in the editor and saved there.
 */
class ProtocolOpeningTest {

    @BeforeAll
    static void start() throws Exception {
        // Only the client home is started here; the auction test starts the main window itself
        // through RuleJobsTest.
        CourierTestHome.start();
    }

    /**
     * Filled by card and read by run: the handler needs the Doc, while the tests work on the
     * Document made from it.
     */
    private static final java.util.Map<Document, Doc> DOCS = new java.util.HashMap<>();

    private static Document card(String mode, Document issue) throws Exception {
        // The fields set below are the ones read back from the protocols, and mode decides which
        // protocol the process makes or whether it refuses.
        Doc doc = DocumentFactory.getInstance().createDocument("PURCHASECARD", true);
        Document card = new ToolsScript().getFactory().makeDocument(doc);
        DOCS.put(card, doc);
        card.getField("NamePurchase").setStringValue("Закупка 9580");
        card.getField("KomitetCode").setStringValue("K9580");
        card.getField("ModePlacing").setStringValue(mode);
        card.getField("Year").setStringValue("2026");
        card.getField("AddressOpening").setStringValue("Москва, ул. Тверская, 1");
        card.getField("SystemOffer").setStringValue("Цена");
        // A card made with a null issue gets no DOCISSUE link, as the quotation card does.
        if (issue != null) {
            card.getContent().getLinks().makeLink(issue, "DOCISSUE");
        }
        card.save();
        return card;
    }

    private static void issue(Table issues, int row, String inn, String supplier) throws Exception {
        // Adds a row at the given index and fills only its INN and SUPPLIER cells.
        issues.addRow(row);
        issues.getCell("INN", row).setStringValue(inn);
        issues.getCell("SUPPLIER", row).setStringValue(supplier);
    }

    private static List<?> run(CreateProtocolOpening process, Document card) throws Exception {
        RuleHandler rule = new RuleHandler();
        rule.setRegisterEvent(false);
        rule.addProcess(process);
        // execute returns the failures; the tests treat an empty list as success and read a
        // refusal from its element's toString.
        return rule.execute(new ArrayList<>(List.of(DOCS.get(card))));
    }

    /** The issues of three offers (two of the supplier Альфа), and the committee K9580 with a member whose powers ended. */
    private static Document issues() throws Exception {
        // Codes and ids 9580 and 9581 are the ones clean deletes again.
        TaxPacketTest.dictionary("INSERT INTO qref_komitet (KOD, NAME) VALUES ('K9580', 'Комиссия 9580')");
        TaxPacketTest.dictionary("INSERT INTO qref_passport (ID, NAME) VALUES (9580, 'Иванов И. И.'), (9581, 'Петров П. П.')");
        // Member 9580 has no end date and member 9581 ended on 2001-01-01, so only Иванов И. И. is
        // expected among the protocol's members.
        TaxPacketTest.dictionary("INSERT INTO qref_member_kom (ID, KOMITETID, POST, DATEEND, PASSPORTID) VALUES"
                + " (9580, 'K9580', 'Председатель', NULL, 9580), (9581, 'K9580', 'Член комиссии', '2001-01-01', 9581)");
        Document issue = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("DOCISSUE", true));
        issue.getField("NumberPublic").setStringValue("N9580");
        // Rows 0 and 2 share the supplier Альфа with different INNs: the protocol lists Альфа once
        // with the INN of row 0, then Бета.
        issue(issue.getTable("DOCISSUE"), 0, "7700009580", "Альфа");
        issue(issue.getTable("DOCISSUE"), 1, "7700009581", "Бета");
        issue(issue.getTable("DOCISSUE"), 2, "7700009582", "Альфа");
        issue.save();
        return issue;
    }

    private static void clean(Document issue, Document card) throws Exception {
        // Links owned by the card and the issue's table rows go before the documents; the
        // dictionary rows go last, with the counter row kept under the committee code K9580.
        sql("DELETE FROM Link WHERE OwnerDoc = " + card.getId(), "DELETE FROM DOCISSUE WHERE DOC = " + issue.getId());
        delete(issue.getId());
        delete(card.getId());
        TaxPacketTest.dictionary("DELETE FROM qref_member_kom WHERE ID IN (9580, 9581)");
        TaxPacketTest.dictionary("DELETE FROM qref_passport WHERE ID IN (9580, 9581)");
        TaxPacketTest.dictionary("DELETE FROM qref_komitet WHERE KOD = 'K9580'");
        TaxPacketTest.dictionary("DELETE FROM qref_demandcounters WHERE COMMITTEE = 'K9580'");
    }

    @Test
    void openingProtocolIsMadeFromTheCardAndItsIssues() throws Exception {
        Document issue = issues();
        Document card = card("Открытый конкурс", issue);
        try {
            CreateProtocolOpening process = new CreateProtocolOpening();
            List<?> failed = run(process, card);

            assertEquals(List.of(), failed);
            Document protocol = process.getProtocolOpening();
            assertEquals("PR_OPENING", protocol.getType());
            assertEquals("Закупка 9580", protocol.getField("NamePurchase").getStringValue());
            assertEquals("Москва, ул. Тверская, 1", protocol.getField("Address").getStringValue());
            assertEquals("N9580", protocol.getField("NumberPublic").getStringValue());
            assertEquals("Комиссия 9580", protocol.getField("Komitet").getStringValue());
            // With no counter row for K9580 yet, the first protocol gets number 1.
            assertEquals("1", protocol.getField("Number").getStringValue());
            Table suppliers = protocol.getTable("OPENING_SUPPLIER");
            // Three issue rows give two participants, Альфа counted once.
            assertEquals(2, suppliers.getCountRows());
            assertEquals("Альфа", suppliers.getCell("SUPPLIER", 0).getStringValue());
            assertEquals("7700009580", suppliers.getCell("INN", 0).getStringValue());
            assertEquals("Бета", suppliers.getCell("SUPPLIER", 1).getStringValue());
            // NUMBER_ROW counts from 1, so Бета in row 1 has 2.
            assertEquals(2, suppliers.getCell("NUMBER_ROW", 1).getIntValue());
            Table members = protocol.getTable("Protocol1");
            // Only the chairman, whose powers have not ended.
            assertEquals(1, members.getCountRows());
            assertEquals("Иванов И. И.", members.getCell("T_Member", 0).getStringValue());
            assertEquals("Председатель", members.getCell("T_Member_Post", 0).getStringValue());
            // a second protocol of the same card takes the next number: the counter row is updated
            CreateProtocolOpening second = new CreateProtocolOpening();
            assertEquals(List.of(), run(second, card));
            assertEquals("2", second.getProtocolOpening().getField("Number").getStringValue());

            // a quotation card gets no opening protocol
            Document quotation = card("Запрос котировок", null);
            try {
                List<?> refused = run(new CreateProtocolOpening(), quotation);
                // Refused with exactly one entry, whose text holds the start of the process's
                // message on which modes get the protocol.
                assertEquals(1, refused.size());
                assertTrue(refused.get(0).toString().contains("Протокол формируется для"), refused.get(0).toString());
            } finally {
                // The quotation card has no issue or link, so its fields and document row are all
                // there is to delete.
                delete(quotation.getId());
            }
        } finally {
            clean(issue, card);
        }
    }

    /** From the main window: the rule "Протокол вскрытия" on an auction's card opens its admittance protocol, saved there. */
    @Test
    void auctionCardGetsAdmittanceProtocolByRule() throws Exception {
        // Starts the main window and sets the frame that DocumentJobsTest.select and
        // RuleJobsTest.rule both act on.
        RuleJobsTest.start();
        Document issue = issues();
        Document card = card("Аукцион", issue);
        // Stays 0 until the protocol is saved, so the cleanup touches protocol rows only when
        // there are some.
        int id = 0;
        try {
            DocumentJobsTest.select("Подготовка", card.getId());
            RuleJobsTest.rule("Протокол вскрытия");
            // The rule opens the protocol in an editor dialog; the current Doc of its edit panel
            // is that protocol, not yet saved.
            DocEditDlg dlg = (DocEditDlg) waitDialog(d -> d instanceof DocEditDlg, "protocol editor");
            Doc protocol = onEdt(() -> dlg.getEditPanel().getCurrentDoc());
            assertEquals("PR_ADMITTANCE", protocol.getType().getSystemName());
            click(dlg, "Сохранить");
            DocumentJobsTest.waitShowing(dlg::isContentActual, "protocol saved");
            // Read after the save, when the protocol has its database id.
            id = protocol.getDBID();
            // The close is queued on the event thread and not awaited; the test polls until the
            // dialog no longer shows.
            SwingUtilities.invokeLater(dlg::closeWindow);
            waitFor(() -> !dlg.isShowing(), "editor closed");

            // The admittance protocol lists the same two suppliers as the opening one, numbered 1
            // and 2 in row order.
            assertEquals(List.of(List.of(1, "Альфа"), List.of(2, "Бета")),
                    CourierTestHome.rows("SELECT NUMBER_ROW, SUPPLIER FROM ADMIT_SUPPLIER WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of("Председатель", "Иванов И. И.")),
                    CourierTestHome.rows("SELECT T_MEMBER_POST, T_MEMBER FROM ADMIT_MEMBER WHERE DOC = ?", id));
            // The card's AddressOpening is stored as the protocol's field AddressRating.
            assertEquals(List.of(List.of("Москва, ул. Тверская, 1")),
                    CourierTestHome.rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'AddressRating'", id));
            // The protocol owns one PR_ADMITTANCE link, whose item is the card.
            assertEquals(List.of(List.of(card.getId())), CourierTestHome.rows("SELECT ItemDoc FROM Link INNER JOIN LinkType"
                    + " ON LinkType.ID = Link.LinkType WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_ADMITTANCE'", id));
        } finally {
            // Protocol rows are removed only when a protocol was saved; clean removes the card,
            // the issue and the dictionary rows either way.
            if (id != 0) {
                sql("DELETE FROM Link WHERE OwnerDoc = " + id, "DELETE FROM ADMIT_SUPPLIER WHERE DOC = " + id,
                        "DELETE FROM ADMIT_MEMBER WHERE DOC = " + id, "DELETE FROM ADMIT_GENERAL WHERE DOC = " + id);
                delete(id);
            }
            clean(issue, card);
        }
    }

    private static void delete(int id) throws Exception {
        // Fields first, then the document row of the given id.
        sql("DELETE FROM DocField WHERE Doc = " + id, "DELETE FROM Doc WHERE ID = " + id);
    }
}
