/*
 * Checks the certificates listed in a registration document's "certs" table; documents for which
 * StatUtils.isIncomeDoc is true are skipped. For each row that has both CERT_ID and CERT_NAME, it
 * looks for the certificate in a store: the system store for the "оператор" registration type and
 * the file store for any other type. It also checks the certificate's validity through
 * isValidCert. Rows that fail are recorded as "name id" in a missing set and an invalid set.
 * getDetailedFailMessage then turns the two sets into one text, and if that text is not empty the
 * check throws it as a single ECheckFailed.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CourierCheckKeySpec;
import com.priretec.courier.crypto.CourierCryptoProvider;
import com.priretec.courier.crypto.CryptoSettings;
import com.priretec.courier.crypto.KeyManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.StatUtils;
import com.priretec.crypto.jca.ext.CertificateValidator;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStoreHack;
import com.priretec.crypto.jca.provider.mscapi.StoreConfig;

import java.security.KeyStore;
import java.security.Security;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class CheckRegInfTableCerts extends AbstractCheckProc {
    private static final String STORE_TYPE_SYSTEM = "System";
    private static final String STORE_TYPE_FILE = "File";
    String tableName = null;
    String certColumnName = null;
    String isCryptCertField = null;
    private static final int CERT_VALID = 0;
    private static final int CERT_NOT_VALID = 1;
    private static final int CERT_MISSING = 2;

    public CheckRegInfTableCerts() {
        this("Проверить сертификаты в таблице");
    }

    public CheckRegInfTableCerts(String name) {
        super(name);
    }

    /**
     * The XML node is ignored: the table "certs", the id column "CERT_ID" and the flag column
     * "ForCrypt" are fixed here and must match the document's table layout.
     */
    @Override
    public void init(Element xnode) {
        this.tableName = "certs";
        this.certColumnName = "CERT_ID";
        this.isCryptCertField = "ForCrypt";
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        if (StatUtils.isIncomeDoc(dc)) {
            return;
        }
        if (dc == null) {
            return;
        }
        // TYPEREG is lowercased once here, so the exact comparison with "оператор" below accepts
        // any letter case. An empty type ends the check with no error.
        String docType = dc.getField("TYPEREG").getValue().toLowerCase();
        if(docType.isEmpty()) {
            return;
        }
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("MSCertKeyStore");
            ks.load(null);
        } catch (Exception ex) {
            Log.error(ex.toString(), ex);
        }
        // If init has not run, tableName is null and the check passes silently, as it also does
        // when the document has no such table.
        IDocTable table = this.tableName == null ? null : dc.getTable(this.tableName);
        if (table == null) {
            return;
        }

        Map<String, Boolean> allValidOrgCertList = new HashMap<>();

        // Entries have the form "CERT_NAME CERT_ID", for example "Иванов 0A1B". The sets merge
        // duplicate rows, and their iteration order, which is the order shown in the message, is
        // unspecified.
        Set<String> missingCertSet = new HashSet<>();
        Set<String> notValidcertSet = new HashSet<>();
        // check valid certs

        for (Iterator et = table.getRows(); et.hasNext(); ) {
            ITableRow tr = (ITableRow) et.next();
            String certId = (String) tr.getValue(this.certColumnName);
            // Rows without an id are skipped here, and rows without a name are skipped below, so
            // neither kind is ever reported.
            if (certId == null || certId.isEmpty()) {
                continue;
            }
            // проверяем наличие в хранилище и валидность каждого сертификата с заданным именем
            if (this.isCryptCertField != null) {
                // An empty flag cell counts as false, so the certificate is resolved as a signing
                // key. A true flag selects the encryption key lookup in isValidCert.
                boolean isCryptoCert = tr.getValue(this.isCryptCertField) == null ? false : ((Boolean) tr.getValue(this.isCryptCertField)).booleanValue();
                String certName = (String) tr.getValue("CERT_NAME");

                if (certName == null || certName.isEmpty()) {
                    continue;
                }
                // Presence and validity are checked independently, so one row can be listed both
                // as missing and as invalid.
                if (docType.equals("оператор")) {
                    if (!StatUtils.hasCertificateInStore(certId, STORE_TYPE_SYSTEM)) {
                        missingCertSet.add(certName + " " + certId);
                    }
                } else {
                    if (!StatUtils.hasCertificateInStore(certId, STORE_TYPE_FILE)) {
                        missingCertSet.add(certName + " " + certId);
                    }
                }
                if (! isValidCert(certId, isCryptoCert)) {
                    notValidcertSet.add(certName + " " + certId);
                }
            }
        }

        // The text is empty only when both sets are empty, and only then does the document pass.
        StringBuilder checkResult = new StringBuilder();
        checkResult.append(getDetailedFailMessage(missingCertSet, notValidcertSet, docType));
        if(checkResult.length() != 0){
            throw new ECheckFailed(checkResult.toString());
        }
    }

    /**
     * Resolves the certificate id to a key through the crypto manager for encryption keys or the
     * sign manager for signing keys, then validates its chain for today's date. If the lookup
     * throws SQLException, file-type stores from the store configuration are searched in order.
     * The first store that holds the certificate decides the result by its validity period alone.
     * When no store holds it, the chain check runs with key left null, because the lookup never
     * assigned it.
     */
    public boolean isValidCert(String certID, boolean isCryptoCert) {
        // Проверяем валидность сертификата.
        AbstractKey key = null;
        try {
            if(isCryptoCert) {
                key = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(certID);
            } else {
                key = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(certID);
            }
        } catch (SQLException e) {
            // если по каким-то причинам сертификат отсутсвует в БД курьера ищем его в хранилище

            List<StoreConfig> storeConfig = MSCertificateStoreHack.getStoreConfig();
            for(StoreConfig curStore : storeConfig) {
                if (curStore.getStoreType().equals(STORE_TYPE_FILE)) {
                    MSCertificate certificate = MSCertificateStoreHack.findCertificateByID(certID, curStore);
                    if (certificate != null) {
                        try {
                            certificate.checkValidity();
                            return true;
                        } catch (Exception ex) {
                            return false;
                        }
                    }
                }
            }
            // если не нашли ни одного сертификата
            return checkCertInCourierDB(key);
        }
        return checkCertInCourierDB(key);
    }

    private boolean checkCertInCourierDB(AbstractKey key) {
        // Проверка цепочки сертификата на текущую дату
        return this.checkCertInCourierDB(key, new Date());
    }

    /**
     * Any exception from the settings, provider lookup, key spec or chain validation gives false,
     * so a missing key and a broken chain both read as not valid. CourierCryptoProvider is
     * registered only when the settings do not require validation, and Security.addProvider does
     * nothing when a provider of the same name is already installed. Both password arguments
     * receive the same initial password from KeyManager.
     */
    private boolean checkCertInCourierDB(AbstractKey key, Date checkDate) {
        try {
            CryptoSettings settings = CryptoSettings.getSettings();
            if (!settings.mustValidate()) {
                Security.addProvider(new CourierCryptoProvider());
            }

            CertificateValidator certificateValidator =
                    CertificateValidator.getInstance("CourierDBMS", "PriretecCourier");

            KeyManager keyManager = new KeyManager();
            CourierCheckKeySpec spec =
                    new CourierCheckKeySpec(key, checkDate,
                            keyManager.getInitialPassword(),
                            keyManager.getInitialPassword());

            certificateValidator.checkCertificateChain(spec);
        } catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Генерировать сообщение об ошибке (о том, какие сертификаты не подтверждены или не найдены)
     * @param missingCertSet
     * @param notValidCertSet
     * @param typeReg
     * @return текст сообщения либо пустая строка
     * @throws ECheckFailed
     */
    private String getDetailedFailMessage(Set<String> missingCertSet, Set<String> notValidCertSet, String typeReg) throws ECheckFailed {
        // addMsg names the registration party in the "not found" heading. The comparisons ignore
        // case, so the lowercased "органфсгс" still maps to "ТОГС", while an unknown type leaves
        // the heading ending with "сертификаты :". For example, type "респондент" with one invalid
        // entry "A 1" and nothing missing gives "В таблице сертификатов имеются невалидные
        // сертификаты:\nA 1\n\n".
        String addMsg="";
        if(typeReg.equalsIgnoreCase("оператор")) {
            addMsg = "оператора";
        } else if (typeReg.equalsIgnoreCase("респондент")) {
            addMsg = "респондента";
        } else if (typeReg.equalsIgnoreCase("органФСГС")) {
            addMsg = "ТОГС";

        }
        StringBuilder errorMessage = new StringBuilder();
        if (notValidCertSet.size() > 0) {
            errorMessage.append("В таблице сертификатов имеются невалидные сертификаты:\n");
            for (String notValidCert : notValidCertSet) {
                errorMessage.append(notValidCert).append('\n');
            }
            errorMessage.append('\n');
        }
        if (missingCertSet.size() > 0) {
            errorMessage.append("Не найдены в хранилище следующие сертификаты ").append(addMsg).append(":\n");
            for (String missedCert : missingCertSet) {
                errorMessage.append(missedCert).append('\n');
            }
        }
        if (errorMessage.length() > 0) {
            return errorMessage.toString();
        }
        return "";
    }
}
