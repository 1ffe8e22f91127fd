/*
 * Runs two checks on the NEWCLIENT card. The first fills one row in each of four tables and saves
 * the card. It then evicts the card from the document cache, so PensUtil.getDoc must build a new
 * instance from the database, and compares each value read back. Its finally block deletes the
 * table rows and the Doc row by the saved ID. The second check configures CheckSignKeyForCryptoKey
 * from an element built in memory and expects ECheckFailed when an encryption-key row has no key.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.CheckSignKeyForCryptoKey;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;

/**
 * The insurer's registration card (FORM/NEWCLIENT) keeps the rows of its key, certificate and session-key
 * tables in their own tables (017's schema): saved and read back from the database, the card has them again.
 */
class NewClientCardTablesTest {

    @Test
    void keyCertificateAndSessionKeyRowsAreKeptWithTheCard() throws Exception {
        CourierTestHome.start();
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", false);
        card.getField("SYSTEMNAME_S").setValue("095-043-009545");
        // Each entry is {table name, column name, value}; the same array drives both the filling
        // loop and the read-back loop.
        Object[][] rows = {
            {"signs", "SignKey", "9545-S"}, {"cryptoClient", "CryptoKey", "9545-C"}, {"certs", "CertID", "9545-T"},
            {"TABLE_SESSION_KEYS", "KEY", "954545"}};
        for (Object[] row : rows) {
            IDocTable table = card.getContent().getTable((String) row[0]);
            table.addRow();
            // Writes to row index 0, so each table is expected to start empty on a new card.
            table.setValue(row[2], 0, (String) row[1]);
        }
        // Stays 0 if the save throws; the cleanup statements then run with DOC = 0 and ID = 0.
        int id = 0;
        try {
            DocumentFactory.getInstance().saveDocument(card, false);
            id = card.getDBID();
            // Evicted so that the read below has to build a new object; assertNotSame confirms
            // that it did.
            DocumentFactory.getInstance().removeDocumentFromCache(card);

            Doc read = PensUtil.getDoc(id);
            assertNotSame(card, read);
            for (Object[] row : rows) {
                IDocTable table = read.getContent().getTable((String) row[0]);
                assertEquals(row[2], table.getValue(0, (String) row[1]), (String) row[0]);
            }
        } finally {
            // The rows of the four child tables, which refer to the card by DOC, are deleted
            // before the Doc row itself.
            sql("DELETE FROM NEWCLIENT_SIGN WHERE DOC = " + id, "DELETE FROM NEWCLIENT_CRYPTO WHERE DOC = " + id,
                    "DELETE FROM NEWCLIENT_CERT WHERE DOC = " + id, "DELETE FROM NEWCLIENT_SESSION_KEY WHERE DOC = " + id,
                    "DELETE FROM Doc WHERE ID = " + id);
        }
    }

    /** An encryption-key row of the card with no key yet fails the sign-key check, rather than throwing. */
    @Test
    void encryptionKeyRowWithoutKeyFailsTheSignKeyCheck() throws Exception {
        CourierTestHome.start();
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", false);
        IDocTable signs = card.getContent().getTable("signs");
        signs.addRow();
        signs.setValue("9545-S", 0, "SignKey");
        signs.setValue("руководитель", 0, "SignLevel");
        // The cryptoClient row is added with no CryptoKey, which is the case under test.
        card.getContent().getTable("cryptoClient").addRow();

        // The check's init reads its table and column names from attributes, so an element is
        // built in memory from a fresh DocumentBuilder.
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        e.setAttribute("stable", "signs");
        e.setAttribute("ctable", "cryptoClient");
        e.setAttribute("sstamp", "SignKey");
        e.setAttribute("cstamp", "CryptoKey");
        e.setAttribute("slevel", "SignLevel");
        CheckSignKeyForCryptoKey check = new CheckSignKeyForCryptoKey();
        check.init(e);
        // The missing key must be reported as ECheckFailed; any other exception fails the test.
        assertThrows(ECheckFailed.class, () -> check.checkDoc(card.getContent()));
    }
}
