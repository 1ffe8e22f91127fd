/*
 * Builds a new certificate store file and makes it the edited content's only attachment. The full
 * certificate list is read once from the default system store, and that store is closed straight
 * away. The new store then receives the certificates matching the key references in the signs and
 * cryptoClient tables, plus every sign and crypto key of the external organisation named in
 * SYSTEMNAME_U. All lookups search the in-memory list by certificate id. The new store is
 * committed and then closed in a finally block. Only once a new attachment has been built are the
 * old attachments deleted and replaced.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Files;
import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class CreateNewSstToAttach extends AbstractEditProc {

    /**
     * Attachment type used for the store file.
     */
    private static final String ATTACH_TYPE = "BinaryFileСертификаты";

    public CreateNewSstToAttach() {
        super("Создает новое хранилище");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        String fileNameStore = "Certificate.sst";
        // An existing file at the temporary path is removed, so the store is created from scratch
        // rather than added to.
        File certFile = Files.createTempFile(fileNameStore);
        if (certFile.exists()) {
            certFile.delete();
        }
        MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
        MSCertificateStore certStore = PensUtil.createNewCertificatesStore(certFile);
        try {
            // The list is taken before the default store closes. Every lookup below works on this
            // list alone.
            List<MSCertificate> courierCertList = courierStore.getCertificateList();
            courierStore.close();

            IDocTable docTableSign = dc.getTable("signs");
            for (int indexRowSigns = 0; indexRowSigns < docTableSign.getRowCount(); indexRowSigns++) {
                ITableRow tableRowSign = docTableSign.getRow(indexRowSigns);
                String signKeyRef = (String) tableRowSign.getValue("SignKey");
                MSCertificate msCert = getMSCertificate(courierCertList, signKeyRef);
                // A sign row with no matching certificate shows an error naming the row's
                // SignName. That row is then skipped and the remaining rows are still processed.
                if (msCert == null) {
                    MsgBox.showErrorMessage("Ошибка", new NullPointerException(new StringBuilder("Отсутствует сертификат (")
                            .append((Object) tableRowSign.getValue("SignName"))
                            .append(") в системном хранилище")
                            .toString()));
                    continue;
                }
                certStore.addOrReplaceCertificate(msCert);
            }

            IDocTable docTableCrypto = dc.getTable("cryptoClient");
            for (int indexRowCrypto = 0; indexRowCrypto < docTableCrypto.getRowCount(); indexRowCrypto++) {
                ITableRow tableRowCrypto = docTableCrypto.getRow(indexRowCrypto);
                // Crypto rows are matched the same way, by the id stored in their CryptoKey
                // column.
                String cryptoKeyRef = (String) tableRowCrypto.getValue("CryptoKey");
                MSCertificate msCert = getMSCertificate(courierCertList, cryptoKeyRef);
                certStore.addOrReplaceCertificate(msCert);
            }

            /*Сертификаты для ПФР!*/
            try {
                // A failure while collecting the correspondent's keys is logged only. The store is
                // still committed with the sign and crypto certificates already added.
                MSCertificate[] certs = getCertificatesByCorrespondent(courierCertList, dc.getField("SYSTEMNAME_U").getValue());
                for (MSCertificate cert : certs) {
                    certStore.addOrReplaceCertificate(cert);
                }
            } catch (Exception ex) {
                Log.error("Ошибка получения ключей ПФР", ex);
            }
            // Commit runs only when the loops finish normally. If an exception leaves the try
            // block, the store is closed without a commit.
            certStore.commit();
        } finally {
            certStore.close();
        }

        List<DocAttach> attachList = new ArrayList<DocAttach>(1);
        try {
            DocAttach docAtt = PensUtil.createDocAttach(ATTACH_TYPE);
            docAtt.setDataFile(certFile);
            // setRemoveSource(true) here, unlike the false used by the card-record action. The
            // attachment's file name is fixed to the store name set above.
            docAtt.setRemoveSource(true);
            docAtt.getData().setTextParam(AttachParams.FileName, fileNameStore);
            attachList.add(docAtt);
        } catch (EUnknownAttachType ignore) {
            Log.error("Ошибка добавления вложения, неизвестный тип вложения " + ATTACH_TYPE);
            return;
        } catch (Exception ex) {
            Log.error("Ошибка добавления вложения, ошибка при установке параметров вложения", ex);
            return;
        }
        try {
            // Deletion errors are logged and the replacement still goes ahead.
            dc.getOwnedDoc().getContent().getAttaches().delete(dc.getOwnedDoc());
        } catch (Exception ex) {
            Log.error("Ошибка при удалении вложений", ex);
        }
        // Both the content's and the owned document's attachments are cleared before the new list
        // is set. This point is reached only when the new attachment was created.
        dc.clearAttaches();
        dc.getOwnedDoc().getContent().clearAttaches();
        dc.setAttachList(attachList);
    }

    /**
     * Linear search returning the first certificate whose id equals keyRef, or null when none
     * does. A null keyRef matches nothing, because equals(null) is false.
     */
    private static MSCertificate getMSCertificate(List<MSCertificate> courierCertList, String keyRef) {

        for (MSCertificate cert : courierCertList) {
            if (cert.getID().equals(keyRef)) {
                return cert;
            }
        }
        return null;
    }

    /**
     * The array is sized to the sign-key count plus the crypto-key count. Sign certificates come
     * first, then crypto ones, and a key with no match leaves null in its slot. For example, 2
     * sign keys and 1 crypto key give length 3: indices 0 and 1 for signs, 2 for crypto.
     */
    private static MSCertificate[] getCertificatesByCorrespondent(List<MSCertificate> courierCertList, String systemname) throws Exception {
        ExternalOrg extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(systemname);
        List<SignKey> extOrgSignList = Session.getCoreManager().getSignManager().getSignKeyListByExternalOrg(extOrg);
        List<CryptoKey> extOrgCryptoList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(extOrg);
        int countCert = 0;
        MSCertificate[] certs = new MSCertificate[extOrgSignList.size() + extOrgCryptoList.size()];
        for (SignKey signKey : extOrgSignList) {
            certs[countCert++] = getMSCertificate(courierCertList, signKey.getPublicKeyRef());
        }
        for (CryptoKey cryptoKey : extOrgCryptoList) {
            certs[countCert++] = getMSCertificate(courierCertList, cryptoKey.getPublicKeyRef());
        }
        return certs;
    }
}
