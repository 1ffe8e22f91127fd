package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.DocEditDlg;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.impl.DocumentImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.process.protocol.CreateProtocolAdmittance;
import com.priretec.courier.ext.process.protocol.CreateProtocolConsideration;
import com.priretec.courier.ext.process.protocol.CreateProtocolEAuction;
import com.priretec.courier.ext.process.protocol.CreateProtocolOpening;
import com.priretec.courier.ext.process.protocol.CreateProtocolRaiting;
import com.priretec.courier.ext.process.protocol.CreateProtocolSQuotation;
import com.priretec.courier.ext.process.protocol.CreateProtocolSession2;
import com.priretec.courier.ext.process.protocol.CreateProtocolSession3;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.rule.RuleHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules' processes that follow the opening protocol of an open contest, run as the rules from the main window where
 * the protocol is shown in the editor and saved there. CreateProtocolSession2 makes the session
 * protocol from the opening protocol: its fields, participants and their lot positions; CreateProtocolSession3 makes the
 * customer's session protocol from it with its working group and remarks, and refuses one made from a customer's protocol. CreateProtocolConsideration makes the
 * consideration protocol from the purchase card and its opening protocol: the card's lots with limits and volumes summed, under
 * each lot the participants that offered on it (late ones and positions of several demands left out) with their offers and
 * score parts, admission from the session protocol's remarks, and the committee; a card without an opening protocol is refused.
 * CreateProtocolRaiting makes the rating protocol from the card and its consideration protocol: the lots, the admitted
 * participants of each lot that has more than one, their score parts scored (the lowest offer gets the full score) and ranked,
 * and from it the final decision for each lot's winner (CreateFromProtocolRaiting);
 * for a request for quotations (CreateProtocolQuotation) from the quotation bids linked with the card; for an electronic
 * auction (CreateProtocolEAuction) from the participants' offers.
 */
class ProcurementProtocolsTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    private final List<Integer> made = new ArrayList<>();

    /**
     * Runs the process as the rule does, on the document read again from the database with its links (a main window opened by
     * another test may hold it with the links it had before).
     */
    private static List<?> run(AbstractDocumentProcess process, Document document) throws Exception {
        RuleHandler rule = new RuleHandler();
        rule.setRegisterEvent(false);
        rule.addProcess(process);
        DocumentFactory.getInstance().removeDocumentFromCache(((DocumentImpl) document).getWrappedDoc());
        Doc doc = com.priretec.courier.model.CommonUtils.getDocById(document.getId());
        doc.getContent().getLinks().load();
        return rule.execute(new ArrayList<>(List.of(doc)));
    }

    private Document make(String type) throws Exception {
        Doc doc = DocumentFactory.getInstance().createDocument(type, true);
        return new ToolsScript().getFactory().makeDocument(doc);
    }

    private Document save(Document document) throws Exception {
        document.save();
        made.add(document.getId());
        return document;
    }

    private static Document load(int id) throws Exception {
        return new ToolsScript().getFactory().makeDocument(com.priretec.courier.model.CommonUtils.getDocById(id));
    }

    /** From the main window: runs the rule on the document in Подготовка and saves the document it opens in the editor. */
    private int byRule(String title, int docId, String type) throws Exception {
        RuleJobsTest.start();
        DocumentJobsTest.select("Подготовка", docId);
        RuleJobsTest.rule(title);
        DocEditDlg dlg = (DocEditDlg) waitDialog(d -> d instanceof DocEditDlg, "editor of " + type);
        Doc doc = onEdt(() -> dlg.getEditPanel().getCurrentDoc());
        assertEquals(type, doc.getType().getSystemName());
        click(dlg, "Сохранить");
        DocumentJobsTest.waitShowing(dlg::isContentActual, type + " saved");
        made.add(doc.getDBID());
        SwingUtilities.invokeLater(dlg::closeWindow);
        waitFor(() -> !dlg.isShowing(), "editor closed");
        return doc.getDBID();
    }

    private static void lot(Table lots, int number, String name, String price, String volume, String unit) throws Exception {
        int row = lots.getCountRows();
        lots.addRow(row);
        lots.getCell("T_NumberLot", row).setIntValue(number);
        lots.getCell("T_NameLot", row).setStringValue(name);
        lots.getCell("T_PriceOffer", row).setNumValue(new BigDecimal(price));
        lots.getCell("T_OfferVolume", row).setNumValue(new BigDecimal(volume));
        lots.getCell("T_UnitVolume", row).setStringValue(unit);
    }

    /** The card of an open contest with two lots (the first in two rows), and the issues of three participants. */
    private Document card() throws Exception {
        return card("Открытый конкурс");
    }

    private Document card(String mode) throws Exception {
        TaxPacketTest.dictionary("INSERT INTO qref_komitet (KOD, NAME) VALUES ('K9620', 'Комиссия 9620')");
        TaxPacketTest.dictionary("INSERT INTO qref_passport (ID, NAME) VALUES (9620, 'Сидоров С. С.')");
        TaxPacketTest.dictionary("INSERT INTO qref_member_kom (ID, KOMITETID, POST, DATEEND, PASSPORTID) VALUES"
                + " (9620, 'K9620', 'Председатель', NULL, 9620)");
        Document issue = make("DOCISSUE");
        issue.getField("NumberPublic").setStringValue("N9620");
        String[][] suppliers = {{"7700009620", "Альфа"}, {"7700009621", "Бета"}, {"7700009622", "Гамма"}};
        for (int i = 0; i < suppliers.length; i++) {
            issue.getTable("DOCISSUE").addRow(i);
            issue.getTable("DOCISSUE").getCell("INN", i).setStringValue(suppliers[i][0]);
            issue.getTable("DOCISSUE").getCell("SUPPLIER", i).setStringValue(suppliers[i][1]);
        }
        save(issue);
        Document card = make("PURCHASECARD");
        card.getField("NamePurchase").setStringValue("Закупка 9620");
        card.getField("KomitetCode").setStringValue("K9620");
        card.getField("ModePlacing").setStringValue(mode);
        card.getField("Year").setStringValue("2026");
        card.getField("AddressOpening").setStringValue("Тверь, ул. Советская, 5");
        lot(card.getTable("PurchaseCard"), 1, "Бумага", "100.50", "10", "пачка");
        lot(card.getTable("PurchaseCard"), 2, "Ручки", "50", "100", "шт");
        lot(card.getTable("PurchaseCard"), 1, "Бумага", "20", "5", "пачка");
        card.getContent().getLinks().makeLink(issue, "DOCISSUE");
        return save(card);
    }

    private static void position(Table lots, Table suppliers, int supplier, int lot, String price, boolean manyDemands) throws Exception {
        Table sub = lots.getSubTable(suppliers, supplier);
        int row = sub.getCountRows();
        sub.addRow(row);
        sub.getCell("NUMBERLOT", row).setIntValue(lot);
        sub.getCell("PRICEOFFER", row).setNumValue(new BigDecimal(price));
        sub.getCell("MANYDEMANDS", row).setBoolValue(manyDemands);
    }

    /**
     * The opening protocol made by its rule, with the lot positions the committee enters: Альфа offers on both lots (with a
     * score part on the first), Бета on the first and on the second in several demands, Гамма came late.
     */
    private Document opening(Document card) throws Exception {
        CreateProtocolOpening process = new CreateProtocolOpening();
        assertEquals(List.of(), run(process, card));
        Document opening = process.getProtocolOpening();
        opening.getField("AddressCons").setStringValue("Тверь, ул. Советская, 7");
        Table suppliers = opening.getTable("OPENING_SUPPLIER");
        Table lots = opening.getTable("OPENING_LOT");
        assertEquals(3, suppliers.getCountRows());
        suppliers.getCell("STATUS", 2).setStringValue("Опоздание");
        position(lots, suppliers, 0, 1, "110", false);
        position(lots, suppliers, 0, 2, "45", false);
        position(lots, suppliers, 1, 1, "105", false);
        position(lots, suppliers, 1, 2, "48", true);
        position(lots, suppliers, 2, 1, "90", false);
        score(opening.getTable("OPENING_SCORE").getSubTable(lots, 0), "110");
        score(opening.getTable("OPENING_SCORE").getSubTable(lots, 2), "105");
        return save(opening);
    }

    private static void score(Table scores, String offer) throws Exception {
        scores.addRow(0);
        scores.getCell("MAINNUMBER", 0).setIntValue(1);
        scores.getCell("CRNAME", 0).setStringValue("Цена контракта");
        scores.getCell("SCOREMETHOD", 0).setStringValue("Минимальный");
        scores.getCell("CRMAXVALUE", 0).setNumValue(new BigDecimal("100"));
        scores.getCell("OFFERVALUE", 0).setNumValue(new BigDecimal(offer));
    }

    @Test
    void sessionProtocolIsMadeFromTheOpeningProtocol() throws Exception {
        try {
            Document card = card();
            Document opening = opening(card);
            Document session = load(byRule("Протокол заседания", opening.getId(), "PR_SESSION"));
            assertEquals("подведомственного заказчика", session.getField("ComissionType").getStringValue());
            assertEquals("Закупка 9620", session.getField("NamePurchase").getStringValue());
            assertEquals("N9620", session.getField("NumberPublic").getStringValue());
            assertEquals("Тверь, ул. Советская, 7", session.getField("Address").getStringValue());
            assertEquals("1", session.getField("Number").getStringValue());
            assertEquals(List.of(List.of(1, "7700009620", "Альфа"), List.of(2, "7700009621", "Бета"), List.of(3, "7700009622", "Гамма")),
                    rows("SELECT FILTER, INN, SUPPLIER FROM SESSION_SUPPLIER WHERE DOC = ? ORDER BY ROWINDEX", session.getId()));
            assertEquals(5, rows("SELECT 1 FROM SESSION_LOT WHERE DOC = ?", session.getId()).size());
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_SESSION2'", session.getId()));

            // the customer's session protocol is made from it with the working group and remarks
            session.getTable("ProtocolWG").addRow(0);
            session.getTable("ProtocolWG").getCell("T_Member", 0).setStringValue("Кузнецов К. К.");
            session.getTable("SESSION_ERRORS").addRow(0);
            session.getTable("SESSION_ERRORS").getCell("FILTER", 0).setIntValue(2);
            session.save();
            CreateProtocolSession3 customer = new CreateProtocolSession3();
            assertEquals(List.of(), run(customer, session));
            Document session3 = save(customer.getProtocolSession3());
            assertEquals("заказчика", session3.getField("ComissionType").getStringValue());
            assertEquals("Тверь, ул. Советская, 7", session3.getField("Address").getStringValue());
            assertEquals(List.of(List.of("Кузнецов К. К.")), rows("SELECT T_MEMBER FROM SESSION_MEMBER WHERE DOC = ?", session3.getId()));
            assertEquals(List.of(List.of(2)), rows("SELECT FILTER FROM SESSION_ERRORS WHERE DOC = ?", session3.getId()));
            assertEquals(3, rows("SELECT 1 FROM SESSION_SUPPLIER WHERE DOC = ?", session3.getId()).size());
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_SESSION3'", session3.getId()));
            // and not from a customer's session protocol
            List<?> refused = run(new CreateProtocolSession3(), session3);
            assertEquals(1, refused.size());
            assertTrue(refused.get(0).toString().contains("не может быть сформирован"), refused.get(0).toString());
        } finally {
            clean();
        }
    }

    @Test
    void considerationProtocolIsMadeFromTheCardAndItsOpeningProtocol() throws Exception {
        try {
            Document card = card();
            // without an opening protocol the card is refused
            List<?> refused = run(new CreateProtocolConsideration(), card);
            assertEquals(1, refused.size());
            assertTrue(refused.get(0).toString().contains("нет протокола вскрытия"), refused.get(0).toString());

            Document opening = opening(card);
            // the session protocol's remark on Бета (FILTER 2) leaves it not admitted
            CreateProtocolSession2 session = new CreateProtocolSession2();
            assertEquals(List.of(), run(session, opening));
            Table errors = session.getProtocolSession2().getTable("SESSION_ERRORS");
            errors.addRow(0);
            errors.getCell("FILTER", 0).setIntValue(2);
            errors.getCell("REMARK", 0).setStringValue("Нет лицензии");
            save(session.getProtocolSession2());

            int id = byRule("Протокол рассмотрения", card.getId(), "PR_CONSIDERATION");
            Document protocol = load(id);
            assertEquals("Закупка 9620", protocol.getField("NamePurchase").getStringValue());
            assertEquals("Открытый конкурс", protocol.getField("ModePlacing").getStringValue());
            assertEquals("N9620", protocol.getField("NumberPublic").getStringValue());
            assertEquals("Тверь, ул. Советская, 7", protocol.getField("AddressRating").getStringValue());
            assertEquals("Комиссия 9620", protocol.getField("Komitet").getStringValue());
            assertEquals("1", protocol.getField("Number").getStringValue());
            assertEquals(List.of(List.of(1, "Бумага", new BigDecimal("120.50"), new BigDecimal("15.00"), "пачка"),
                    List.of(2, "Ручки", new BigDecimal("50.00"), new BigDecimal("100.00"), "шт")),
                    rows("SELECT NUMBERLOT, NAMELOT, LIMIT, VOLUME, CODEMEAS FROM CONS_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of(1, 1, "Альфа", new BigDecimal("110.00"), 1), List.of(1, 2, "Бета", new BigDecimal("105.00"), 0),
                    List.of(2, 1, "Альфа", new BigDecimal("45.00"), 1)),
                    rows("SELECT FILTER, NUMBER_ROW, SUPPLIER, PRICEOFFER, ADMITTED FROM CONS_SUPPLIER WHERE DOC = ?"
                            + " ORDER BY FILTER, NUMBER_ROW", id));
            assertEquals(List.of(List.of(1, "7700009620", "Цена контракта", new BigDecimal("110.00")),
                    List.of(1, "7700009621", "Цена контракта", new BigDecimal("105.00"))),
                    rows("SELECT NUMBERLOT, INN, CRNAME, OFFERVALUE FROM CONS_SCORE WHERE DOC = ? ORDER BY INN", id));
            assertEquals(List.of(List.of("Председатель", "Сидоров С. С.")), rows("SELECT T_MEMBER_POST, T_MEMBER FROM CONS_MEMBER WHERE DOC = ?", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_CONSIDERATION'", id));
        } finally {
            clean();
        }
    }

    @Test
    void ratingProtocolScoresTheAdmittedParticipants() throws Exception {
        try {
            Document card = card();
            opening(card);
            CreateProtocolConsideration consideration = new CreateProtocolConsideration();
            assertEquals(List.of(), run(consideration, card));
            // the committee admits the participants of the consideration protocol; one is left on the second lot
            Document considered = consideration.getProtocolConsideration();
            considered.getTable("CONS_SUPPLIER").getRange("ADMITTED").setBoolValue(true);
            save(considered);

            CreateProtocolRaiting process = new CreateProtocolRaiting();
            assertEquals(List.of(), run(process, card));
            Document protocol = save(process.getProtocolRaiting());
            int id = protocol.getId();
            assertEquals("PR_RATING", protocol.getType());
            assertEquals("Тверь, ул. Советская, 7", protocol.getField("Address").getStringValue());
            assertEquals("Комиссия 9620", protocol.getField("Komitet").getStringValue());
            assertEquals(List.of(List.of(1, new BigDecimal("120.50")), List.of(2, new BigDecimal("50.00"))),
                    rows("SELECT NUMBERLOT, LIMIT FROM RATING_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            // the lowest offer gets the full score and the first place
            assertEquals(List.of(List.of(1, "Бета", new BigDecimal("100.00"), 1), List.of(1, "Альфа", new BigDecimal("95.45"), 2)),
                    rows("SELECT FILTER, SUPPLIER, CRITERIONVALUE, NUMBER_ROW FROM RATING WHERE DOC = ? ORDER BY NUMBER_ROW", id));
            assertEquals(List.of(List.of("7700009620", new BigDecimal("95.45")), List.of("7700009621", new BigDecimal("100.00"))),
                    rows("SELECT INN, CRSCORE FROM RATING_SCORE WHERE DOC = ? ORDER BY INN", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_RATING'", id));

            // from the main window the rule "Итоговое решение" on the rating protocol makes the final decision for the winner
            fromDemand(demand(card), protocol);
            int decision = byRule("Итоговое решение", id, "DECISIONFINAL");
            // the winner's price is shared out over the card's two rows of the lot in proportion to their prices
            assertEquals(List.of(List.of("1", "Бумага", "Бета", "7700009621", new BigDecimal("87.57")),
                    List.of("1", "Бумага", "Бета", "7700009621", new BigDecimal("17.43"))),
                    rows("SELECT T_DF_NUMBERLOT, T_DF_NAMELOT, T_DF_PROVIDER, T_DF_INN, T_DF_PRICEPROVIDER FROM DF_LOT WHERE DOC = ?"
                            + " ORDER BY ROWINDEX", decision));
        } finally {
            clean();
        }
    }

    private void contest(Document card, String inn, String provider, int[] lots, String[] prices) throws Exception {
        Document contest = make("CONTEST");
        contest.getField("INN").setStringValue(inn);
        contest.getField("Provider").setStringValue(provider);
        contest.getField("RealAddress").setStringValue("Москва");
        Table claim = contest.getTable("ContestClaim");
        for (int i = 0; i < lots.length; i++) {
            claim.addRow(i);
            claim.getCell("T_NumberLot", i).setIntValue(lots[i]);
            claim.getCell("T_PriceOffer", i).setNumValue(new BigDecimal(prices[i]));
        }
        contest.getContent().getLinks().makeLink(card, "CONTEST");
        save(contest);
    }

    /**
     * From the main window: for a request for quotations the rule "Протокол оценки" opens the rating protocol made from the
     * quotation bids (a bid without offers left out), saved in the editor.
     */
    @Test
    void quotationProtocolIsMadeFromTheBidsByRule() throws Exception {
        try {
            Document card = card("Запрос котировок");
            contest(card, "7700009620", "Альфа", new int[] {1}, new String[] {"95"});
            contest(card, "7700009621", "Бета", new int[] {1, 2}, new String[] {"90", "48"});
            contest(card, "7700009622", "На данную заявку оферт не поступало", new int[] {2}, new String[] {"1"});

            int id = byRule("Протокол оценки", card.getId(), "PR_RATING");

            assertEquals(List.of(List.of("Тверь, ул. Советская, 5")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Address'", id));
            assertEquals(List.of(List.of("Комиссия 9620")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Komitet'", id));
            assertEquals(List.of(List.of(1, "Бумага", new BigDecimal("120.50")), List.of(2, "Ручки", new BigDecimal("50.00"))),
                    rows("SELECT NUMBERLOT, NAMELOT, LIMIT FROM RATING_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of(1, "Альфа", new BigDecimal("95.00"), "Москва", 1), List.of(1, "Бета", new BigDecimal("90.00"), "Москва", 1),
                    List.of(2, "Бета", new BigDecimal("48.00"), "Москва", 1)),
                    rows("SELECT FILTER, SUPPLIER, PRICEOFFER, REALADDRESS, DEMANDE FROM RATING WHERE DOC = ? ORDER BY FILTER, INN", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_RATING'", id));
        } finally {
            clean();
        }
    }

    /** The electronic auction's protocol places each participant of a lot by its lowest offer. */
    @Test
    void electronicAuctionProtocolIsMadeFromTheOffers() throws Exception {
        try {
            Document card = card("Аукцион (электронный)");
            sql("INSERT INTO qref_supplier (SUPPLIERID, INN, PROPERTY_KIND, ADDROFFIC) VALUES (9620, '7700009620', 'ООО', 'Москва'),"
                    + " (9621, '7700009621', 'ЗАО', 'Тверь')",
                    "INSERT INTO qref_supplier_f (ID, SUPPLIERID, NAME, EMAIL) VALUES (9620, 9620, 'Альфа', 'a@example.org'),"
                    + " (9621, 9621, 'Бета', 'b@example.org')");
            String offer = "INSERT INTO qref_auction_offer (NUMBERLOT, ORG, CREATORID, OFFERTIME, SUPPLIERID, NUMBER_SUP, PRICEOFFER)"
                    + " SELECT %d, Org.SystemName, Doc.DBCreator, '2026-03-02 10:0%d:00', %d, 1, %s FROM Doc INNER JOIN Org ON Org.ID = Doc.Org"
                    + " WHERE Doc.ID = " + card.getId();
            sql(String.format(offer, 1, 0, 9620, "100"), String.format(offer, 1, 1, 9621, "97"), String.format(offer, 1, 2, 9620, "95"),
                    String.format(offer, 2, 3, 9621, "48"));

            CreateProtocolEAuction process = new CreateProtocolEAuction();
            assertEquals(List.of(), run(process, card));
            Document protocol = save(process.getProtocolRaiting());
            int id = protocol.getId();
            assertEquals("PR_RATING", protocol.getType());
            assertEquals(List.of(List.of(1, 1, "Альфа", new BigDecimal("95.00"), new BigDecimal("15.00"), "пачка", "a@example.org"),
                    List.of(1, 2, "Бета", new BigDecimal("97.00"), new BigDecimal("15.00"), "пачка", "b@example.org"),
                    List.of(2, 1, "Бета", new BigDecimal("48.00"), new BigDecimal("100.00"), "шт", "b@example.org")),
                    rows("SELECT FILTER, NUMBER_ROW, SUPPLIER, PRICEOFFER, VOLUME, CODEMEAS, EMAIL FROM RATING WHERE DOC = ?"
                            + " ORDER BY FILTER, NUMBER_ROW", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_RATING'", id));
        } finally {
            sql("DELETE FROM qref_auction_offer WHERE SUPPLIERID IN (9620, 9621)", "DELETE FROM qref_supplier_f WHERE ID IN (9620, 9621)",
                    "DELETE FROM qref_supplier WHERE SUPPLIERID IN (9620, 9621)");
            clean();
        }
    }

    private static void admit(Table lots, Table suppliers, int supplier, int lot, boolean admitted) throws Exception {
        Table sub = lots.getSubTable(suppliers, supplier);
        int row = sub.getCountRows();
        sub.addRow(row);
        sub.getCell("NUMBERLOT", row).setIntValue(lot);
        sub.getCell("INFORMATION", row).setBoolValue(admitted);
    }

    /** The admittance protocol of an auction's card, with the lots the committee admits Альфа (both) and Бета (the first) to. */
    private Document admittance(Document card, String allowedBeta) throws Exception {
        CreateProtocolAdmittance process = new CreateProtocolAdmittance();
        assertEquals(List.of(), run(process, card));
        Document admittance = process.getProtocolAdmittance();
        Table suppliers = admittance.getTable("ADMIT_SUPPLIER");
        Table lots = admittance.getTable("ADMIT_LOT");
        assertEquals(3, suppliers.getCountRows());
        for (int i = 0; i < 3; i++) {
            suppliers.getCell("ALLOWED", i).setStringValue(i == 1 ? allowedBeta : "допущен");
        }
        admit(lots, suppliers, 0, 1, true);
        admit(lots, suppliers, 1, 1, true);
        admit(lots, suppliers, 2, 1, false);
        admit(lots, suppliers, 0, 2, true);
        return save(admittance);
    }

    /**
     * From the main window: for an auction the rule "Протокол оценки" opens the auction protocol made from the admittance
     * protocol (CreateProtocolAuction): the card's lots with the price after the 5 % step, and under a lot the participants
     * admitted to it where more than one is.
     */
    @Test
    void auctionProtocolIsMadeFromTheAdmittanceProtocolByRule() throws Exception {
        try {
            Document card = card("Аукцион");
            admittance(card, "допущен");

            int id = byRule("Протокол оценки", card.getId(), "PR_AUCTION");

            assertEquals(List.of(List.of("Тверь, ул. Советская, 5")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Address'", id));
            assertEquals(List.of(List.of(1, new BigDecimal("120.50"), 5, new BigDecimal("114.48"), new BigDecimal("5.00")),
                    List.of(2, new BigDecimal("50.00"), 5, new BigDecimal("47.50"), new BigDecimal("5.00"))),
                    rows("SELECT NUMBERLOT, LIMIT, STEP, PRICE, REDUCTION FROM AUCTION_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of(1, 1, "Альфа"), List.of(1, 2, "Бета")),
                    rows("SELECT FILTER, NUMBER_SUP, SUPPLIER FROM AUCTION_SUP WHERE DOC = ? ORDER BY FILTER, NUMBER_SUP", id));
            assertEquals(List.of(List.of("Сидоров С. С.")), rows("SELECT T_MEMBER FROM AUCTION_MEMBER WHERE DOC = ?", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_AUCTION'", id));
        } finally {
            clean();
        }
    }

    /** The special quotations' rating protocol takes the participants admitted to each lot, noting the ones not admitted. */
    @Test
    void specialQuotationProtocolIsMadeFromTheAdmittanceProtocol() throws Exception {
        try {
            Document card = card("Котировки по ЧС");
            admittance(card, "не допущен");
            CreateProtocolSQuotation process = new CreateProtocolSQuotation();
            assertEquals(List.of(), run(process, card));
            Document protocol = save(process.getProtocolRaiting());
            int id = protocol.getId();
            assertEquals("PR_RATING", protocol.getType());
            assertEquals(List.of(Arrays.asList(1, "Альфа", null, null), List.of(1, "Бета", "не допущен", "согласно п. 12 ст. 53 ФЗ №94"),
                    Arrays.asList(2, "Альфа", null, null)),
                    rows("SELECT FILTER, SUPPLIER, ALLOWED, COMMENTS FROM RATING WHERE DOC = ? ORDER BY FILTER, INN", id));
            assertEquals(List.of(List.of(card.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_RATING'", id));
        } finally {
            clean();
        }
    }

    /**
     * From the main window: the rule "Итоговое решение" on an opening protocol (CreateFromProtocolOpening) opens the final
     * decision for the card's lot that got no offers, saved in the editor, with its register number and links.
     */
    @Test
    void finalDecisionIsMadeForTheLotWithoutOffersByRule() throws Exception {
        try {
            Document card = card();
            lot(card.getTable("PurchaseCard"), 3, "Скрепки", "30", "50", "коробка");
            card.getTable("PurchaseCard").getCell("T_Budget_CC", 2).setStringValue("0");
            card.getField("ClientCode").setStringValue("0300");
            card.save();
            Document demand = demand(card);
            Document opening = opening(card);
            fromDemand(demand, opening);

            int id = byRule("Итоговое решение", opening.getId(), "DECISIONFINAL");

            assertEquals(List.of(List.of(1, "3", "Скрепки", new BigDecimal("30.00"), "Открытый конкурс")),
                    rows("SELECT T_DF_COUNTER, T_DF_NUMBERLOT, T_DF_NAMELOT, T_DF_PRICELOT, T_DF_MODEPLACING FROM DF_LOT WHERE DOC = ?", id));
            assertEquals(List.of(List.of("DocTp", "Протокол вскрытия"), List.of("NumberBasis", "1"), List.of("ReestrNum", "03002600001")),
                    rows("SELECT Name, ValueData FROM DocField WHERE Doc = ? AND Name IN ('DocTp', 'NumberBasis', 'ReestrNum') ORDER BY Name", id));
            assertEquals(List.of(List.of("DECISIONFINAL", demand.getId()), List.of("ISPURCHASEDECISION", card.getId()),
                    List.of("PROTOCOLDECISION", opening.getId())),
                    rows("SELECT LinkType.SystemName, ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                            + " WHERE OwnerDoc = ? ORDER BY LinkType.SystemName", id));
        } finally {
            clean();
        }
    }

    /**
     * The customer's demand card of the purchase card (link PURCHASECARD), with the card's lots as its lots and their prices as
     * limits: while its type is there, the final decision is filled from it.
     */
    private Document demand(Document card) throws Exception {
        Document demand = make("DEMANDAGREEMENT");
        for (String field : new String[] {"NamePurchase", "KomitetCode", "ModePlacing", "ClientCode"}) {
            demand.getField(field).setValue(card.getField(field).getValue());
        }
        demand.getField("DateDoc").setDateValue(new GregorianCalendar(2026, 2, 1).getTime());
        Table source = card.getTable("PurchaseCard");
        Table lots = demand.getTable("DemandAgreement");
        String[][] columns = {{"T_DA_NumberLot", "T_NumberLot"}, {"T_DA_NameLot", "T_NameLot"}, {"T_DA_LimitSum", "T_PriceOffer"},
                {"T_DA_Volume", "T_OfferVolume"}, {"T_DA_CodeMeas", "T_UnitVolume"}, {"T_DA_Budget", "T_Budget_CC"}};
        for (int i = 0; i < source.getCountRows(); i++) {
            lots.addRow(i);
            for (String[] column : columns) {
                lots.getCell(column[0], i).setValue(source.getCell(column[1], i).getValue());
            }
        }
        demand.getContent().getLinks().makeLink(card, "PURCHASECARD");
        return save(demand);
    }

    /** Links the protocol with the demand card as the protocol's rule does when it runs on the demand card. */
    private static void fromDemand(Document demand, Document protocol) throws Exception {
        protocol.getContent().getLinks().makeLink(demand, protocol.getType().equals("PR_SESSION") ? "PR_SESSION2" : protocol.getType());
        protocol.save();
    }

    private static void admitted(Table suppliers, int row, int number) throws Exception {
        suppliers.getCell("NUMBER_ROW", row).setIntValue(number);
    }

    /**
     * From the main window: the rule "Итоговое решение" on an admittance protocol (CreateFromProtocolAdmittance) makes the
     * decision for the lot with one admitted participant, at the demand's limit, and leaves out the lot with two.
     */
    @Test
    void finalDecisionIsMadeFromTheAdmittanceProtocolByRule() throws Exception {
        try {
            Document card = card("Аукцион");
            Document demand = demand(card);
            Document admittance = admittance(card, "допущен");
            for (int i = 0; i < 3; i++) {
                admitted(admittance.getTable("ADMIT_SUPPLIER"), i, i + 1);
            }
            fromDemand(demand, admittance);

            int id = byRule("Итоговое решение", admittance.getId(), "DECISIONFINAL");

            assertEquals(List.of(List.of("2", "Ручки", "Альфа", "7700009620", new BigDecimal("50.00"),
                    "(аукцион не состоялся) у единственного источника")),
                    rows("SELECT T_DF_NUMBERLOT, T_DF_NAMELOT, T_DF_PROVIDER, T_DF_INN, T_DF_PRICEPROVIDER, T_DF_MODEPLACING FROM DF_LOT"
                            + " WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of(demand.getId())), rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType"
                    + " WHERE OwnerDoc = ? AND LinkType.SystemName = 'DECISIONFINAL'", id));
        } finally {
            clean();
        }
    }

    /**
     * From the main window: the rule "Итоговое решение" on a consideration protocol (CreateFromProtocolConsideration) makes the
     * decision for the lot whose only admitted participant wins at its offer, and for the lot with none admitted without one.
     */
    @Test
    void finalDecisionIsMadeFromTheConsiderationProtocolByRule() throws Exception {
        try {
            Document card = card();
            Document demand = demand(card);
            opening(card);
            CreateProtocolConsideration process = new CreateProtocolConsideration();
            assertEquals(List.of(), run(process, card));
            Document consideration = process.getProtocolConsideration();
            Table suppliers = consideration.getTable("CONS_SUPPLIER");
            for (int i = 0; i < suppliers.getCountRows(); i++) {
                suppliers.getCell("ADMITTED", i).setBoolValue(suppliers.getCell("FILTER", i).getIntValue(0) == 2);
            }
            save(consideration);
            fromDemand(demand, consideration);

            int id = byRule("Итоговое решение", consideration.getId(), "DECISIONFINAL");

            assertEquals(List.of(Arrays.asList("1", "Бумага", null, "Открытый конкурс"),
                    List.of("2", "Ручки", "Альфа", "(конкурс не состоялся) у единственного источника"),
                    Arrays.asList("1", "Бумага", null, "Открытый конкурс")),
                    rows("SELECT T_DF_NUMBERLOT, T_DF_NAMELOT, T_DF_PROVIDER, T_DF_MODEPLACING FROM DF_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of(new BigDecimal("45.00"))),
                    rows("SELECT T_DF_PRICEPROVIDER FROM DF_LOT WHERE DOC = ? AND T_DF_PROVIDER = 'Альфа'", id));
        } finally {
            clean();
        }
    }

    /**
     * From the main window: the rule "Итоговое решение" on an auction protocol (CreateFromProtocolAuction) makes the decision
     * for the participant placed first on a lot, on each of the demand's rows of that lot.
     */
    @Test
    void finalDecisionIsMadeFromTheAuctionProtocolByRule() throws Exception {
        try {
            Document card = card("Аукцион");
            Document demand = demand(card);
            admittance(card, "допущен");
            Document auction = load(byRule("Протокол оценки", card.getId(), "PR_AUCTION"));
            Table suppliers = auction.getTable("AUCTION_SUP");
            for (int i = 0; i < suppliers.getCountRows(); i++) {
                boolean beta = "Бета".equals(suppliers.getCell("SUPPLIER", i).getStringValue());
                admitted(suppliers, i, beta ? 1 : 2);
                suppliers.getCell("PRICEOFFER", i).setNumValue(new BigDecimal(beta ? "100" : "110"));
            }
            fromDemand(demand, auction);

            int id = byRule("Итоговое решение", auction.getId(), "DECISIONFINAL");

            assertEquals(List.of(List.of("1", "Бумага", "Бета", "7700009621"), List.of("1", "Бумага", "Бета", "7700009621")),
                    rows("SELECT T_DF_NUMBERLOT, T_DF_NAMELOT, T_DF_PROVIDER, T_DF_INN FROM DF_LOT WHERE DOC = ? ORDER BY ROWINDEX", id));
            assertEquals(List.of(List.of("Протокол аукциона", "26")),
                    rows("SELECT MAX(CASE WHEN Name = 'DocTp' THEN ValueData END), MAX(CASE WHEN Name = 'Year' THEN ValueData END)"
                            + " FROM DocField WHERE Doc = ?", id));
        } finally {
            clean();
        }
    }

    private void clean() throws Exception {
        for (int id : made) {
            // the ids are given again to the next documents: none of these may stay cached
            Doc cached = DocumentFactory.getInstance().getDocument(id);
            if (cached != null) {
                DocumentFactory.getInstance().removeDocumentFromCache(cached);
            }
            sql("DELETE FROM Link WHERE OwnerDoc = " + id);
            for (String table : new String[] {"DOCISSUE", "table_purchasecard", "OPENING_SUPPLIER", "OPENING_GENERAL", "OPENING_MEMBER",
                    "OPENING_LOT", "OPENING_SCORE", "SESSION_LOT", "SESSION_SUPPLIER", "SESSION_ERRORS", "SESSION_GENERAL", "SESSION_MEMBER", "CONS_LOT",
                    "CONS_SUPPLIER", "CONS_SCORE", "CONS_GENERAL", "CONS_MEMBER", "RATING_LOT", "RATING", "RATING_SCORE", "RATING_GENERAL",
                    "RATING_MEMBER", "CONTEST_CLAIM", "ADMIT_SUPPLIER", "ADMIT_GENERAL", "ADMIT_MEMBER", "ADMIT_LOT", "AUCTION_LOT",
                    "AUCTION_SUP", "AUCTION_GENERAL", "AUCTION_MEMBER", "table_purchaseps", "DA_LOT", "DA_PAYMENT", "DF_LOT", "DF_GENERAL", "DF_PAYMENT", "DocField", "Doc"}) {
                sql("DELETE FROM " + table + " WHERE " + (table.equals("Doc") ? "ID" : "DOC") + " = " + id);
            }
        }
        made.clear();
        TaxPacketTest.dictionary("DELETE FROM qref_member_kom WHERE ID = 9620");
        TaxPacketTest.dictionary("DELETE FROM qref_passport WHERE ID = 9620");
        TaxPacketTest.dictionary("DELETE FROM qref_komitet WHERE KOD = 'K9620'");
        TaxPacketTest.dictionary("DELETE FROM qref_demandcounters WHERE COMMITTEE = 'K9620'");
    }
}
