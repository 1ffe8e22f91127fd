/*
 * Fills in validity dates for the crypto and sign keys known to the session's core manager.
 * transactionExecute turns certificate validation off, clears CryptoKeyInfo and runs
 * updateCryptoKeys, then restores the earlier validation setting even on failure. For each key,
 * the begin and end dates already stored are kept and missing ones come from the key's X.509
 * certificate, after which the info is saved. Failures are collected per key as KeyUpdateError
 * entries and logged, without stopping the other keys.
 */
package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.doc.SessionKeyManager;
import com.priretec.courier.update.tasks.AbstractDBUpdateTask;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KeyDateUpdateTask extends AbstractDBUpdateTask {
    private SessionKeyManager keyManager = new SessionKeyManager();

    @Override
    public void transactionExecute() throws Exception {
        log("Key date update start....\n");
        // The current flag is read before it is switched off, so the finally block restores
        // exactly the earlier state.
        boolean validate = CryptoSettings.getSettings().mustValidate();
        CryptoSettings.getSettings().setValidable(false);
        try {
            CryptoKeyInfo.clearInfo();
            updateCryptoKeys();
        } finally {
            CryptoSettings.getSettings().setValidable(validate);
        }
    }

    /**
     * Crypto keys go first, then sign keys, and both groups append to the same error list. The
     * returned list holds one entry for each key whose update threw.
     */
    public List<KeyUpdateError> updateCryptoKeys() {
        List<KeyUpdateError> errors = new ArrayList<KeyUpdateError>();

        List<AbstractKey<?>> keyList = getCryptoKeys();
        log("Update " + keyList.size() + " CRYPTO keys...\n");
        updateKeyFields(keyList, errors);

        keyList = getSignKeys();
        log("Update " + keyList.size() + " SIGN keys...\n");
        updateKeyFields(keyList, errors);

        log("Update stoped with " + errors.size() + " ERRORS.\n");
        return errors;
    }

    private List<AbstractKey<?>> getCryptoKeys() {
        List<AbstractKey<?>> list = new ArrayList<AbstractKey<?>>();
        try {
            list.addAll(Session.getCoreManager().getCryptoManager().getCryptoKeyList());
        } catch (Exception ex) {
            // A failure to list keys is logged and gives an empty list, so the other key group is
            // still processed.
            log("Get crypto key list error: " + ex + "\n", 0);
        }
        return list;
    }

    private List<AbstractKey<?>> getSignKeys() {
        List<AbstractKey<?>> list = new ArrayList<AbstractKey<?>>();
        try {
            list.addAll(Session.getCoreManager().getSignManager().getSignKeyList());
        } catch (Exception ex) {
            log("Get sign key list error: " + ex + "\n", 0);
        }
        return list;
    }

    private void updateKeyFields(List<AbstractKey<?>> keyList,
                                 List<KeyUpdateError> errors) {
        Date begin = null;
        Date end = null;

        int i = 0;
        for (AbstractKey<?> key : keyList) {
            CryptoKeyInfo inf = key.getInfo();
            // The counter numbers keys from 0 within each group and is used only in the log.
            log("" + i++ + " key update <" + key.getName() + ">...\n");

            try {
                // keep dates already set on this key, fill in only missing ones
                begin = inf.getBeginDate();
                end = inf.getEndDate();
                // A certificate that is not X.509, including a null one, clears both dates, even
                // dates the key already had. Example: begin set to B, end null, X.509 certificate
                // gives begin B and end equal to the certificate's notAfter.
                Certificate cert = keyManager.getCertificate(key);
                if (cert instanceof X509Certificate) {
                    X509Certificate certificate = (X509Certificate)cert;
                    if (inf.getBeginDate() == null)
                        begin = certificate.getNotBefore();
                    if (inf.getEndDate() == null)
                        end = certificate.getNotAfter();
                } else {
                    begin = null;
                    end = null;
                }
                log("  set date:\n\t" + begin + "\n\t" + end + "\n");

                inf.setBeginDate(begin);
                inf.setEndDate(end);
                Session.getCoreManager().save(inf);
                log("...saved!\n\n");
            } catch (Exception ignore) {
                KeyUpdateError err = new KeyUpdateError(key, ignore.getMessage());
                errors.add(err);
                log("---" + err + "\n", 0);
            }
        }
    }

    /**
     * Pairs a key with the message of the exception its update threw; toString gives the line
     * written to the log.
     */
    class KeyUpdateError {
        private AbstractKey<?> key;
        private String error;

        public KeyUpdateError(AbstractKey<?> key, String error) {
            this.key = key;
            this.error = error;
        }

        @Override
        public String toString() {
            return "ERROR update: <" + key.getName() + "> " + error;
        }
    }
}
