/*
 * Builds a purchase card with two lot rows through the script-facing document API and ties it by
 * SQL to seeded offers, suppliers and a committee entry. It then runs CreateAuctionProtocol in a
 * child JVM on the same test home and checks the protocol document and its tables by query. The
 * child's output goes to a log file that is attached to every assertion message. The finally block
 * removes the protocol found through DOCID, the seeded rows and the card, so repeated runs do not
 * pile up offers for creator 95640.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.tools.ToolsScript;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The procedure CreateAuctionProtocol, run once through the automation server, makes the auction protocol of a
 * purchase card from the offers of its lot: the lot's limit summed from the card's lot rows (kept as text), the offers in
 * time order with their moves, the lowest first and second places, each supplier once with its last offer.
 */
class AuctionProtocolTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for the class: the card is made in this JVM, while the procedure runs in a
        // child process reading the same database.
        CourierTestHome.start();
    }

    /**
     * Fills one CONTESTCARD row with text values; every row names lot 1, so all rows add into the
     * same lot.
     */
    private static void lot(Table lots, int row, String price, String volume) throws Exception {
        lots.addRow(row);
        lots.getCell("T_NUMBERLOT", row).setStringValue("1");
        lots.getCell("T_NAMELOT", row).setStringValue("Бумага");
        lots.getCell("T_PRICEOFFER", row).setStringValue(price);
        lots.getCell("T_OFFERVOLUME", row).setStringValue(volume);
        lots.getCell("T_UNITVOLUME", row).setStringValue("пачка");
    }

    @Test
    void protocolIsMadeFromTheOffersOfTheLot() throws Exception {
        // createDocument gives the core Doc, and makeDocument wraps it so fields and tables are
        // reached by name.
        Document card = new ToolsScript().getFactory().makeDocument(DocumentFactory.getInstance().createDocument("PURCHASECARD", true));
        card.getField("NamePurchase").setStringValue("Закупка 9564");
        card.getField("KomitetCode").setStringValue("K9564");
        // These two rows give the expected lot totals: limit 120.50 = 100.50 + 20 and volume 15.00
        // = 10 + 5, so the limit is the sum of row prices, not price times volume.
        lot(card.getTable("CONTESTCARD"), 0, "100.50", "10");
        lot(card.getTable("CONTESTCARD"), 1, "20", "5");
        card.getTable("DA_GENERAL").addRow(0);
        card.getTable("DA_GENERAL").getCell("NAMEPURCHASE", 0).setStringValue("Закупка 9564");
        // Saved first so card.getId() is the database ID the UPDATE and cleanup target.
        card.save();
        // Filled only once the procedure has run, so an earlier failure leaves nothing here and
        // finally deletes just the seeded rows.
        List<List<Object>> protocols = new ArrayList<>();
        try {
            // a card received from the organisation ORG, where it has the id 95640
            sql("UPDATE Doc SET DBCreator = 95640, Org = 1 WHERE ID = " + card.getId(),
                    "INSERT INTO qref_supplier (SUPPLIERID, INN, PROPERTY_KIND, ADDROFFIC) VALUES (9564, '7700009564', 'ООО', 'Москва'),"
                    + " (9565, '7700009565', 'ЗАО', 'Тверь')",
                    "INSERT INTO qref_supplier_f (ID, SUPPLIERID, NAME, KPP) VALUES (9564, 9564, 'Старое имя', '770001001'),"
                    + " (9565, 9564, 'Альфа', '770001001'), (9566, 9565, 'Бета', '690001001')",
                    "INSERT INTO qref_auction_offer (NUMBERLOT, ORG, CREATORID, OFFERTIME, SUPPLIERID, NUMBER_SUP, PRICEOFFER) VALUES"
                    + " (1, 'ORG', 95640, '2026-03-02 10:00:00', 9564, 1, 100), (1, 'ORG', 95640, '2026-03-02 10:05:00', 9565, 2, 90),"
                    + " (1, 'ORG', 95640, '2026-03-02 10:10:00', 9564, 1, 95)");
            // The committee KOD matches the card's KomitetCode K9564, which is how the protocol's
            // Komitet field comes to read its NAME.
            TaxPacketTest.dictionary("INSERT INTO qref_komitet (KOD, NAME) VALUES ('K9564', 'Комиссия 9564')");

            File dir = CourierTestHome.dir();
            // Built like AutomationTest.run: same classpath, the two sun.security exports, UTF-8
            // default encoding and the headless login state, then the procedure class with
            // localorg=ORG.
            List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
                    "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "ru.priretec.courier.auto.server.AutoMate",
                    "-state", "ru.priretec.courier.proc.CourierStateHandler=config/automate.properties",
                    "com.priretec.courier.ext.process.auction.CreateAuctionProtocol", "localorg=ORG"));
            File log = File.createTempFile("auction", ".txt", dir);
            // Output goes to a file, with stderr merged, so a full pipe cannot stall the child and
            // the text can be shown on failure.
            Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
            // waitFor returns false on timeout, so a hung procedure fails here instead of blocking
            // the test.
            assertTrue(p.waitFor(120, TimeUnit.SECONDS));
            String out = Files.readString(log.toPath(), StandardCharsets.UTF_8);

            // DISTINCT over all three offers returning one row means the procedure put the same
            // protocol ID into each offer's DOCID.
            protocols = rows("SELECT DISTINCT DOCID FROM qref_auction_offer WHERE CREATORID = 95640");
            assertEquals(1, protocols.size(), out);
            Object id = protocols.get(0).get(0);
            // A single null row would mean the procedure left the offers unassigned.
            assertNotNull(id, out);
            assertEquals(List.of(List.of("PR_AUCTION")), rows("SELECT DocType.SystemName FROM Doc INNER JOIN DocType ON DocType.ID = Doc.DocType WHERE Doc.ID = ?", id));
            assertEquals(List.of(List.of("Комиссия 9564")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Komitet'", id), out);
            assertEquals(List.of(List.of("1")), rows("SELECT ValueData FROM DocField WHERE Doc = ? AND Name = 'Number'", id), out);
            assertEquals(List.of(List.of(1, new BigDecimal("120.50"), new BigDecimal("15.00"))),
                    rows("SELECT NUMBERLOT, LIMIT, VOLUME FROM AUCTION_LOT WHERE DOC = ?", id), out);
            // Rows follow OFFERTIME: 100 by supplier 9564 (move 1, rating null), 90 by 9565 (move
            // 2, rating 1), 95 by 9564 (move 3, rating 2). Arrays.asList is used because List.of
            // rejects the null. Supplier 9564 appears as 'Альфа', not as its other name row
            // 'Старое имя'.
            assertEquals(List.of(Arrays.asList(new BigDecimal("100.00"), 1, "Альфа", null), List.of(new BigDecimal("90.00"), 2, "Бета", 1),
                    List.of(new BigDecimal("95.00"), 3, "Альфа", 2)),
                    rows("SELECT PRICEOFFER, MOTION, SUPPLIER, RATING FROM AUCTION WHERE DOC = ? ORDER BY ROWINDEX", id), out);
            // Each supplier appears once with its last offer: 9564 with 95, not its first 100, and
            // 9565 with 90. INN and KPP come from the supplier tables, and ordering by INN makes
            // the comparison stable.
            assertEquals(List.of(List.of("7700009564", new BigDecimal("95.00"), "770001001"), List.of("7700009565", new BigDecimal("90.00"), "690001001")),
                    rows("SELECT INN, PRICEOFFER, KPP FROM AUCTION_SUP WHERE DOC = ? ORDER BY INN", id), out);
            // The protocol owns a PR_AUCTION link whose item is the card it was made from.
            assertEquals(List.of(List.of(card.getId())),
                    rows("SELECT ItemDoc FROM Link INNER JOIN LinkType ON LinkType.ID = Link.LinkType WHERE OwnerDoc = ? AND LinkType.SystemName = 'PR_AUCTION'", id), out);
        } finally {
            // Entries with a null DOCID are skipped, since no protocol exists to delete for them.
            for (List<Object> id : protocols) {
                if (id.get(0) != null) {
                    sql("DELETE FROM Link WHERE OwnerDoc = " + id.get(0));
                    // The protocol's own rows in each of its tables are keyed by DOC.
                    for (String table : new String[] {"AUCTION_LOT", "AUCTION", "AUCTION_SUP", "AUCTION_GENERAL"}) {
                        sql("DELETE FROM " + table + " WHERE DOC = " + id.get(0));
                    }
                    sql("DELETE FROM DocField WHERE Doc = " + id.get(0), "DELETE FROM Doc WHERE ID = " + id.get(0));
                }
            }
            // Seeded rows are removed by the keys used to insert them, with the card's table,
            // field and Doc rows last.
            sql("DELETE FROM qref_auction_offer WHERE CREATORID = 95640", "DELETE FROM qref_supplier_f WHERE SUPPLIERID IN (9564, 9565)",
                    "DELETE FROM qref_supplier WHERE SUPPLIERID IN (9564, 9565)", "DELETE FROM table_contestcard WHERE DOC = " + card.getId(),
                    "DELETE FROM table_da_general WHERE DOC = " + card.getId(), "DELETE FROM DocField WHERE Doc = " + card.getId(),
                    "DELETE FROM Doc WHERE ID = " + card.getId());
            TaxPacketTest.dictionary("DELETE FROM qref_komitet WHERE KOD = 'K9564'");
            // The PR_AUCTION counter row goes too, leaving no counter behind from this run.
            TaxPacketTest.dictionary("DELETE FROM qref_demandcounters WHERE DOCNAME = 'PR_AUCTION'");
        }
    }
}
