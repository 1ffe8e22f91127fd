package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.table.IDocTable;

import org.junit.jupiter.api.Test;

import ru.priretec.pens.PensUtil;

/**
 * PF-07: the insurer's registration card (FORM/NEWCLIENT) keeps the rows of its key, certificate and session-key
 * tables in their own tables (017's schema): saved and read back from the database, the card has them again.
 */
class NewClientCardTablesTest {

    @Test
    void keyCertificateAndSessionKeyRowsAreKeptWithTheCard() throws Exception {
        CourierTestHome.start();
        Doc card = DocumentFactory.getInstance().createDocument("NEWCLIENT", false);
        card.getField("SYSTEMNAME_S").setValue("095-043-009545");
        Object[][] rows = {
            {"signs", "SignKey", "9545-S"}, {"cryptoClient", "CryptoKey", "9545-C"}, {"certs", "CertID", "9545-T"},
            {"TABLE_SESSION_KEYS", "KEY", "954545"}};
        for (Object[] row : rows) {
            IDocTable table = card.getContent().getTable((String) row[0]);
            table.addRow();
            table.setValue(row[2], 0, (String) row[1]);
        }
        int id = 0;
        try {
            DocumentFactory.getInstance().saveDocument(card, false);
            id = card.getDBID();
            DocumentFactory.getInstance().removeDocumentFromCache(card);

            Doc read = PensUtil.getDoc(id);
            assertNotSame(card, read);
            for (Object[] row : rows) {
                IDocTable table = read.getContent().getTable((String) row[0]);
                assertEquals(row[2], table.getValue(0, (String) row[1]), (String) row[0]);
            }
        } finally {
            sql("DELETE FROM NEWCLIENT_SIGN WHERE DOC = " + id, "DELETE FROM NEWCLIENT_CRYPTO WHERE DOC = " + id,
                    "DELETE FROM NEWCLIENT_CERT WHERE DOC = " + id, "DELETE FROM NEWCLIENT_SESSION_KEY WHERE DOC = " + id,
                    "DELETE FROM Doc WHERE ID = " + id);
        }
    }
}
