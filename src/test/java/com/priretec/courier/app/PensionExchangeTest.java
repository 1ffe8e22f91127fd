/*
 * A single test that runs the pension format's producer for a saved VEDUPL statement sent from the
 * pension organisation to an inserted UPFR office. It inserts the office org and a cipher key for
 * each side, runs makeFiles on another thread while SignJobsTest answers password prompts until it
 * ends, then expects the run to fail at the CryptoAPI provider with no file written. The finally
 * block restores the session organisation and deletes the document, the key links, the keys and
 * the office row.
 */
package com.priretec.courier.app;

import static com.priretec.courier.app.CourierTestHome.sql;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;

import java.io.File;
import java.nio.file.Files;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The payment statement of the pension organisation is written by its agreement's 1.9.0R format (class of
 * its PFRDocProperty row); the format opens the organisation's cipher key (password prompt) and the office's
 * public key, then encrypts through the CryptoAPI format MSCAPI_ASN_BER, which needs Windows (README).
 */
class PensionExchangeTest {
    @TempDir
    File dir;

    @Test
    void statementGoesThroughThePensionFormatUpToTheCryptoApi() throws Exception {
        SignJobsTest.start();
        LocalOrg before = Session.getSession().getCurrentOrg();
        LocalOrg org = PensionModuleTest.pfrOrg();
        sql("INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal) VALUES (9401, '087-001', 'УПФР', 400, 0)");
        // One key for org 400 and one for the office 9401; the last argument is true for the
        // organisation's own key and false for the office's.
        SignJobsTest.cipherKey(9400, "pfr-cipher", 400, true);
        SignJobsTest.cipherKey(9401, "upfr-cipher", 9401, false);
        Doc doc = null;
        try {
            Session.getSession().setCurrentOrg(org);
            ExternalOrg office = ExternalOrg.getExternalOrg(9401);
            doc = DocumentFactory.getInstance().createDocument("VEDUPL", true);
            doc.setFolder(org.getDefaultFolder());
            File f = new File(dir, "vedupl.xml");
            Files.writeString(f.toPath(), "<ФайлПФР/>");
            DocAttach attach = DocAttach.createDocAttach("PFR");
            attach.setParamFromText("FileName", "vedupl.xml");
            attach.setDataFile(f);
            doc.getContent().getAttaches().addAttach(attach);
            DocumentFactory.getInstance().saveDocument(doc, false);
            // An effectively final copy for the lambda, since doc itself is reassigned.
            Doc statement = doc;
            List<String> written = new ArrayList<>();
            // The producer runs on another thread because it waits for password prompts; the
            // callback records the name of every file reported as written.
            CompletableFuture<Void> export = CompletableFuture.runAsync(() -> SignJobsTest.call(() -> org.getExchangeAgreement()
                    .getFileFormat().getExchangeFormat().getProducer()
                    .makeFiles(dir, org, office, List.of(statement), (d, from, to, name) -> written.add(name))));
            // Answers password prompts until the export has finished, whether it succeeded or
            // failed.
            SignJobsTest.passwordsUntil(export::isDone, "packet written");
            ExecutionException e = assertThrows(ExecutionException.class, export::get);
            Throwable cause = e;
            // Walks the cause chain down to the NoSuchProviderException, or to the deepest cause
            // when there is none; its message must name the PriretecMSCAPI provider.
            while (cause.getCause() != null && !(cause instanceof NoSuchProviderException)) {
                cause = cause.getCause();
            }
            assertTrue(cause.getMessage().contains("PriretecMSCAPI"), cause.toString());
            assertEquals(List.of(), written);
        } finally {
            Session.getSession().setCurrentOrg(before);
            if (doc != null && doc.getDBID() > 0) {
                sql("DELETE FROM Doc WHERE ID = " + doc.getDBID());
            }
            sql("DELETE FROM OrgCryptoKeys WHERE CryptoKey IN (9400, 9401)", "DELETE FROM CryptoKey WHERE ID IN (9400, 9401)",
                    "DELETE FROM Org WHERE ID = 9401");
        }
    }
}
