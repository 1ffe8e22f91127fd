/*
 * Runs AddInsurersHandler and SaveAsAbonent on NEWCLIENT cards inside a started test application
 * with its database. The cases are a successful registration with its database rows and batch-file
 * line, a card whose name is too long to store, and a card naming an unknown group. Each test
 * removes what it made in finally, using the highest IDs read before the run. The handler tests
 * also create and remove the batch folder.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.rows;
import static com.priretec.courier.app.CourierTestHome.sql;
import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.action.docedit.proc.SaveAsAbonent;
import com.priretec.courier.action.handlers.AddInsurersHandler;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.ui.MsgBox;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * «Регистрация страхователей» (AddInsurersHandler) makes a correspondent of each insurer's card "Новый
 * клиент" (the organisation, its mail address, its UPFR's group «УПФР», its pension system row) and appends the
 * user set-up commands for the CSCP host to the batch file of the folder C:\CSCP, which it only writes: that folder
 * is made for the test under the name the code gives it (on this system a folder of the working directory).
 */
class AddInsurersTest {

    @Test
    void insurerOfTheCardBecomesACorrespondent() throws Exception {
        MainFrame frame = CourierTestHome.start();
        File cscp = new File("C:\\CSCP");
        // mkdir returns false if the folder already exists, so a leftover folder makes the test
        // fail here.
        assertTrue(cscp.mkdir());
        // Counter values are saved so they can be put back after the rows this test adds are
        // deleted.
        List<List<Object>> counters = rows("SELECT Name, LastID FROM Counters WHERE Name IN ('AbonentGroupID', 'RecipientListID',"
                + " 'OrgID', 'NetworkAddressID')");
        // Highest IDs before the run; anything above them counts as created by this test and is
        // deleted in finally.
        Object group = max("AbonentGroup"), list = max("RecipientList"), org = max("Org"), address = max("NetworkAddress");
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", true);
        card.getField("REGION_S").setValue("97");
        card.getField("RAYON_S").setValue("20");
        // REGION_S 97, RAYON_S 20 and REGNUM_S 9720 appear in the asserted system name as 097, 020
        // and 009720, padded to three, three and six digits.
        card.getField("REGNUM_S").setValue("9720");
        card.getField("NAME_S").setValue("Страхователь 9720");
        card.getField("NAME_U").setValue("УПФР");
        card.getField("ASP").setValue("insurer9720@localhost");
        // a sign key of the card that the database does not hold adds no key row
        IDocTable signs = card.getContent().getTable("signs");
        signs.addRow();
        signs.setValue("Руководитель", 0, "SignLevel");
        signs.setValue("ключ-9720", 0, "SignKey");
        // The card is stored before the handler runs.
        DocumentFactory.getInstance().saveDocument(card, false);
        try {
            DocumentJobsTest.run(new AddInsurersHandler(frame));
            // Answers the option pane carrying the success message.
            answerOptionPane("успешно завершено");

            // The insurer must be exactly one non-local Org row with the exchange agreement set,
            // found by its padded system name.
            List<List<Object>> insurer = rows("SELECT ID FROM Org WHERE SystemName = '097-020-009720' AND Name = 'Страхователь 9720'"
                    + " AND IsLocal = 0 AND ExchangeAgreement = 1");
            assertEquals(1, insurer.size());
            Object id = insurer.get(0).get(0);
            assertEquals(Arrays.asList(Arrays.asList("insurer9720@localhost")), rows("SELECT Address FROM NetworkAddress WHERE Org = ?", id));
            assertEquals(1, rows("SELECT AbonentGroup FROM AbonentGroupOrgs INNER JOIN AbonentGroup ON AbonentGroup.ID ="
                    + " AbonentGroupOrgs.AbonentGroup WHERE AbonentGroup.Name = 'УПФР' AND AbonentGroupOrgs.Org = ?", id).size());
            assertEquals(1, rows("SELECT ID FROM qref_OrgPFR WHERE ORG_ID = ?", id).size());
            // The batch file gets a usermanager call with the system name and the six-digit
            // number.
            assertTrue(Files.readString(new File(cscp, "add_str.bat").toPath()).contains("call usermanager.bat a 097-020-009720 009720"));
            assertEquals(List.of(), rows("SELECT SignLevel, SignKey FROM OrgSignKeys WHERE Org = ?", id));
        } finally {
            // Link rows are deleted before the Org, AbonentGroup and RecipientList rows they refer
            // to, each by ID above the saved maximum. The four counters are then deleted and
            // recreated from the snapshot, so a counter that was absent before stays absent.
            sql("DELETE FROM Doc WHERE ID = " + card.getDBID(), "DELETE FROM NetworkAddress WHERE ID > " + address,
                    "DELETE FROM OrgSignKeys WHERE Org > " + org,
                    "DELETE FROM AbonentGroupOrgs WHERE Org > " + org + " OR AbonentGroup > " + group,
                    "DELETE FROM RecipientListOrgs WHERE RecipientList > " + list, "DELETE FROM qref_OrgPFR WHERE ORG_ID > " + org,
                    "DELETE FROM Org WHERE ID > " + org, "DELETE FROM AbonentGroup WHERE ID > " + group,
                    "DELETE FROM RecipientList WHERE ID > " + list,
                    "DELETE FROM Counters WHERE Name IN ('AbonentGroupID', 'RecipientListID', 'OrgID', 'NetworkAddressID')");
            for (List<Object> counter : counters) {
                sql("INSERT INTO Counters (Name, LastID) VALUES ('" + counter.get(0) + "', " + counter.get(1) + ")");
            }
            // The folder is emptied first because File.delete does not remove a non-empty
            // directory.
            for (File f : cscp.listFiles()) {
                f.delete();
            }
            cscp.delete();
        }
    }

    @Test
    void cardThatCannotBeStoredKeepsTheKnownInsurer() throws Exception {
        CourierTestHome.start();
        // An Org with the card's system name exists beforehand; the test checks that it is still
        // the only such row afterwards.
        sql("INSERT INTO Org (ID, SystemName, Name, IsLocal) VALUES (9721, '097-020-009721', 'Страхователь 9721', 0)");
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", true);
        card.getField("REGION_S").setValue("97");
        card.getField("RAYON_S").setValue("20");
        card.getField("REGNUM_S").setValue("9721");
        // Eighteen characters repeated 20 times gives a 360-character name.
        card.getField("NAME_S").setValue("Страхователь 9721 ".repeat(20)); // longer than an organisation's name may be
        try {
            // The save runs off the test thread because its error box must be clicked away from
            // here before it can finish.
            CompletableFuture<Void> run = CompletableFuture.runAsync(() -> new SaveAsAbonent().invoke(null, card.getContent(), ""));
            click(waitDialog(d -> d instanceof MsgBox, "error box"), "OK");
            // Waits at most 30 seconds; an exception inside invoke comes back here as an
            // ExecutionException.
            run.get(30, TimeUnit.SECONDS);
            // Still exactly one row, ID 9721, for that system name.
            assertEquals(List.of(List.of(9721)), rows("SELECT ID FROM Org WHERE SystemName = '097-020-009721'"));
        } finally {
            sql("DELETE FROM Org WHERE SystemName = '097-020-009721'");
        }
    }

    private static Object max(String table) throws Exception {
        // COALESCE turns an empty table's null maximum into 0, so every later row counts as new.
        return rows("SELECT COALESCE(MAX(ID), 0) FROM " + table).get(0).get(0);
    }

    /** A card whose UPFR group does not exist ends the run with an error instead of a success. */
    @Test
    void cardWithAnUnknownGroupEndsInAnError() throws Exception {
        MainFrame frame = CourierTestHome.start();
        File cscp = new File("C:\\CSCP");
        assertTrue(cscp.mkdir());
        Object group = max("AbonentGroup"), list = max("RecipientList"), org = max("Org"), address = max("NetworkAddress");
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", true);
        card.getField("REGION_S").setValue("97");
        card.getField("RAYON_S").setValue("20");
        card.getField("REGNUM_S").setValue("9722");
        card.getField("NAME_S").setValue("Страхователь 9722");
        // No group of this name exists, so the run ends with the error answered below.
        card.getField("NAME_U").setValue("УПФР 9722");
        card.getField("ASP").setValue("insurer9722@localhost");
        DocumentFactory.getInstance().saveDocument(card, false);
        try {
            DocumentJobsTest.run(new AddInsurersHandler(frame));
            answerOptionPane("Не найдена группа абонентов: УПФР 9722");
        } finally {
            // The same cleanup as the first test, without the sign-key and counter steps.
            sql("DELETE FROM Doc WHERE ID = " + card.getDBID(), "DELETE FROM NetworkAddress WHERE ID > " + address,
                    "DELETE FROM AbonentGroupOrgs WHERE Org > " + org + " OR AbonentGroup > " + group,
                    "DELETE FROM RecipientListOrgs WHERE RecipientList > " + list, "DELETE FROM qref_OrgPFR WHERE ORG_ID > " + org,
                    "DELETE FROM Org WHERE ID > " + org, "DELETE FROM AbonentGroup WHERE ID > " + group,
                    "DELETE FROM RecipientList WHERE ID > " + list);
            for (File f : cscp.listFiles()) {
                f.delete();
            }
            cscp.delete();
        }
    }
}
