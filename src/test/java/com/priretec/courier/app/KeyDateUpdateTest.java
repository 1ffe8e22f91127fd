package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The key date updater, run by the update runner from an upgrade.xml, takes a key's dates from
 * its certificate; a key without a certificate key (no MPRO or Windows store here) keeps no dates.
 */
class KeyDateUpdateTest {

    @BeforeAll
    static void start() throws Exception {
        CourierTestHome.start();
    }

    @Test
    void keyWithoutCertificateLosesItsDates() throws Exception {
        sql("INSERT INTO SignKey (ID, Name, Algorithm, PublicKeyRef, PrivateKeyRef, Org) VALUES (9562, 'keydate-9562', 1, '', '', 1)",
                "INSERT INTO KeyInfo (ID, KeyId, KeyType, BeginDate, EndDate) VALUES (9562, 9562, 1, '2026-01-01', '2027-01-01')");
        try {
            String log = UpdateTaskJobsTest.run("<KeyDateUpdateTask/>");
            assertEquals(List.of(Arrays.asList(null, null)),
                    CourierTestHome.rows("SELECT BeginDate, EndDate FROM KeyInfo WHERE KeyType = 1 AND KeyId = 9562"), log);
        } finally {
            sql("DELETE FROM KeyInfo WHERE KeyId = 9562", "DELETE FROM SignKey WHERE ID = 9562");
        }
    }
}
