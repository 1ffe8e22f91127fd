/*
 * Reads X.509 certificate revocation lists and marks the matching locally stored signing and
 * encryption keys as locked. It can also send an upgrade document to each external organisation
 * that owns a revoked key. importDoc builds an ImportParameters from the configured defaults and,
 * when showMenu is set, lets the user edit it in a dialog. It then passes the parameters to
 * processParameters, which reads one file or every .crl file in a directory and tests each CRL
 * against all sign keys, then all crypto keys. init must run first, because it fills every default
 * and may start a CrlUpdateTask that re-imports a fixed file whenever its content changes.
 */
package com.priretec.courier.exchange.crl;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.crypto.AbstractKey;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.exchange.IImport;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;
import com.priretec.util.StreamPump;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import org.bouncycastle.asn1.DEREnumerated;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.x509.extension.X509ExtensionUtil;
import org.w3c.dom.Element;

import ru.priretec.clf.Log;

public class CRLImport implements IImport {
	private static final Log LOGGER = Log.getLogger(CRLImport.class.getName());

    private static final String X509TYPE = "X.509";

    /**
     * Doc type system name used when the docTypeUpgrade attribute is absent or empty.
     */
    private static final String DEFAULT_DOC_TYPE_UPGRADE = "UPGRADE";

    /**
     * Attachment type passed to DocAttach.createDocAttach when the attachTypeName attribute is
     * absent or empty.
     */
    private static final String DEFAULT_DOC_ATTACH_TYPE = "BinaryFileДвоичный файл";

    /**
     * May name a single CRL file or a directory that is scanned for .crl files; an absent
     * attribute leaves it as an empty string.
     */
    private String defaultCRLDir;

    private boolean createUpgrade;

    private SignAlgorithm defaultSignAlgorithm;

    private CryptoAlgorithm defaultCryptoAlgorithm;

    private String docTypeUpgrade;

    private String attachTypeName;

    /**
     * Timer period in milliseconds; -1 means no periodic update is scheduled, and a missing or
     * non-numeric updateTime leaves it at -1.
     */
    private int crlUpdateTime = -1;

    /**
     * When false, importDoc skips the dialog and imports straight from the configured defaults.
     */
    private boolean showMenu;

    public CRLImport() {}

    /**
     * Returns the number of key matches found across all processed CRLs, or 0 when the user
     * cancels the dialog.
     */
    public int importDoc(IProgressIndicator pi) throws Exception {
        int result = 0;
        ImportParameters parameters = getParameters(pi);
        if (parameters != null)
            result = processParameters(pi, parameters);
        return result;
    }

    private ImportParameters getParameters(IProgressIndicator pi)
            throws Exception {
        // A new object is built on each call, so edits made in the dialog never change the
        // configured defaults.
        ImportParameters parameters = new ImportParameters(new File(
                defaultCRLDir), defaultSignAlgorithm, defaultCryptoAlgorithm,
                createUpgrade);

        if (!showMenu)
            return parameters;
        Window parent = UITools.getComponentOwner(pi.getParentComponent());
        // The owner window is cast to Dialog whenever it is not a Frame; BeanEditDlg edits the
        // parameters in place, so the same object is returned on acceptance.
        BeanEditDlg dlg = parent instanceof Frame ? new BeanEditDlg(
                (Frame) parent, parameters, true) : new BeanEditDlg(
                (Dialog) parent, parameters, true);
        dlg.setVisible(true);
        ImportParameters result = null;
        // Only return status 1 accepts the edits; any other status yields null, and importDoc then
        // does nothing.
        if (1 == dlg.getReturnStatus())
            result = parameters;

        return result;
    }

    private int processParameters(IProgressIndicator pi,
            ImportParameters parameters) throws Exception {
        int result = 0;
        pi.setProcessedInfo("Читаем список отозванных сертификатов...");
        File file = parameters.getFile();
        if (file.isDirectory()) {
            // Takes only names ending in .crl in any letter case; listFiles returns null on an I/O
            // error, and then nothing is imported. The counts from the files are summed.
            File[] crlFiles = file.listFiles(new CRLFileFilter());
            if (crlFiles != null)
                for (int i = 0; i < crlFiles.length; i++)
                    result += processCRLFile(crlFiles[i], pi, parameters);
        } else
            result = processCRLFile(file, pi, parameters);
        return result;
    }

    private int processCRLFile(File crlfile, IProgressIndicator pi,
            ImportParameters parameters) throws Exception {
        // The stream is closed before any key work starts; a file holding several CRLs yields
        // several entries in crls, and each is processed in turn.
        InputStream inStream = new FileInputStream(crlfile);
        Collection crls;
        try {
            CertificateFactory cf = CertificateFactory.getInstance(X509TYPE);
            crls = cf.generateCRLs(inStream);
        } finally {
            inStream.close();
        }

        int result = 0;
        X509CRL crl;
        for (Iterator iterator = crls.iterator(); iterator.hasNext(); ) {
          crl = (X509CRL) iterator.next();
            // Sign keys are handled before crypto keys, and each pass resets the progress size, so
            // the bar restarts for the second list. A key revoked in two CRLs is updated and
            // counted once per matching CRL.
            if (crl != null) {
                pi.setProcessedInfo("Обработка ключей подписи...");
                result += processSignKeys(pi, parameters.getSignAlgorithm(),
                        crl, parameters.isCreateUpgrade(), crlfile);
                pi.setProcessedInfo("Обработка ключей шифрования...");
                result += processCryptoKeys(pi, parameters.getCryptoAlgorithm(),
                        crl, parameters.isCreateUpgrade(), crlfile);
                pi.setProcessedInfo("Обработка закончена!");
            }
        }
        return result;
    }

    /**
     * Обработка ключей подписи
     *
     * @param crl
     * @param createUpgradeDoc
     */
    private int processSignKeys(IProgressIndicator pi,
            SignAlgorithm signAlgorithm, X509CRL crl, boolean createUpgradeDoc,
            File crlfile) throws Exception {
        int result = 0;
        KeyStore keyStore = signAlgorithm.getKeyStore();
        List signKeys = SignKey.getSignKeyList();
        pi.setSize(signKeys.size());
        int count = 0;
        for (Iterator it = signKeys.iterator(); it.hasNext();) {
            SignKey signKey = (SignKey) it.next();
            // Progress is the index of a key before it is processed, so with 5 keys it runs from 0
            // to 4.
            pi.setProgress(count++);
            // все - таки смотрим по publicKeyRef
            Certificate cert = keyStore
                    .getCertificate(signKey.getPublicKeyRef());
            // Keys whose alias has no certificate in the key store are skipped and add nothing to
            // the count.
            if (cert != null)
                result += processKey(cert, crl, signKey, createUpgradeDoc,
                        crlfile);
        }
        return result;
    }

    /**
     * Обработка ключей шифрования
     *
     * @param crl
     * @param createUpgradeDoc
     */
    private int processCryptoKeys(IProgressIndicator pi,
            CryptoAlgorithm cryptoAlgorithm, X509CRL crl,
            boolean createUpgradeDoc, File crlfile) throws Exception {
        int result = 0;
        // Same pass as processSignKeys, but over the crypto key list and the crypto algorithm's
        // key store.
        KeyStore keyStore = cryptoAlgorithm.getKeyStore();
        List cryptoKeys = CryptoKey.getCryptoKeyList();
        pi.setSize(cryptoKeys.size());
        int count = 0;
        for (Iterator it = cryptoKeys.iterator(); it.hasNext();) {
          CryptoKey cryptoKey = (CryptoKey) it.next();
            pi.setProgress(count++);
            Certificate cert = keyStore.getCertificate(cryptoKey
                    .getPublicKeyRef());
            if (cert != null)
                result += processKey(cert, crl, cryptoKey, createUpgradeDoc,
                        crlfile);
        }
        return result;
    }

    /**
     * Обработка ключа
     *
     * @param cert
     * @param crl
     * @param abstractKey
     * @param createUpgradeDoc
     */
    private int processKey(Certificate cert, X509CRL crl,
            AbstractKey abstractKey, boolean createUpgradeDoc, File crlfile)
            throws Exception {
        int result = 0;
        // Non-X.509 certificates are ignored and return 0; otherwise the result is 1 when this CRL
        // revokes the certificate, and 0 if not.
        if (X509TYPE.equals(cert.getType())) {
            X509CRLEntry crlEntry = getCRLEntry(crl,
                    (X509Certificate) cert);
            if (crlEntry != null) {
                // getExtensionValue returns the DER OCTET STRING wrapper, which
                // X509ExtensionUtil.fromExtensionValue unwraps into the ENUMERATED reason; for
                // example, an entry with the RFC 5280 reason keyCompromise gives code 1.
                byte[] reason = crlEntry
                        .getExtensionValue(X509Extensions.ReasonCode.getId());
                // без кода причины ключ блокируется "без указания причины"
                int code = CryptoKeyInfo.UNKNOW;
                if (reason != null) {
                    DEREnumerated reasonCode = (DEREnumerated) X509ExtensionUtil
                            .fromExtensionValue(reason);
                    code = reasonCode.getValue().intValue();
                }
                    // The lock date is the entry's revocation date and the comment is derived from
                    // the code; save persists them before any upgrade document is created.
                    CryptoKeyInfo keyInfo = abstractKey.getInfo();
                    keyInfo.setLockedDate(crlEntry.getRevocationDate());
                    keyInfo.setLockedCode(code);
                    keyInfo.setLockedComment(CryptoKeyInfo
                            .getLockedDescription(code));
                    abstractKey.save();
                    if (createUpgradeDoc)
                        createUpgradeDoc(abstractKey, crlfile);
                result++;
            }
        }
        return result;
    }

    /**
     * Returns the revoked entry only when the certificate's issuer equals the CRL issuer, so a
     * certificate with the same serial from another issuer is not matched; otherwise returns null.
     */
    private X509CRLEntry getCRLEntry(X509CRL crl, X509Certificate certificate) {
        X500Principal certIssuer = (X500Principal) certificate
                .getIssuerX500Principal();
        X500Principal crlIssuer = crl.getIssuerX500Principal();
        X509CRLEntry result = null;
        if (certIssuer.equals(crlIssuer))
            result = crl.getRevokedCertificate(certificate.getSerialNumber());
        return result;
    }

    /**
     * Данным ключом пользуется несколько организаций
     *
     * @param key
     * @param crlFile
     * @throws Exception
     */
    private void createUpgradeDoc(AbstractKey key, File crlFile)
            throws Exception {
        // One document is created for each external organisation that owns the key; owners of any
        // other kind get nothing.
        List orgList = key.getOrgsOwned();
        for (Iterator it = orgList.iterator(); it.hasNext();) {
            Org org = (Org) it.next();
            if (org instanceof ExternalOrg) {
                Doc doc = DocumentFactory.getInstance().createDocument(
                        DocType.getDocTypeBySystemName(docTypeUpgrade), true);
                // чтение пустого шаблона документа
                InputStream is = getClass()
                        .getResourceAsStream(
                                "/com/priretec/courier/exchange/crl/upgradePattern.xml");
                File tempFile = File.createTempFile("tmp", "attach");
                OutputStream os = new FileOutputStream(tempFile);
                try {
                  StreamPump.pumpStreams(is, os);
                } finally {
                    os.close();
                    is.close();
                }
                // The template copy is marked for deletion, while the CRL file is attached with
                // deleteFile false so the source CRL is kept.
                DocAttach attach = createAttach(tempFile, "upgrade.xml",
                        "Сценарий обновления", true);
                doc.getContent().getAttaches().addAttach(attach);
                attach = createAttach(crlFile, crlFile.getName(),
                        "Список отозванных сертификатов", false);
                doc.getContent().getAttaches().addAttach(attach);
                doc.save();
                // The single destination addresses the document to the owning external
                // organisation only.
                List result = new ArrayList(1);
                result.add(new DocDestination((ExternalOrg) org));
                doc.setDestinations(result);
            }

        }
    }

    /**
     * The displayed FileName need not match the file on disk, as with the temp template that is
     * attached as upgrade.xml.
     */
    private DocAttach createAttach(File file, String fileName, String comment,
            boolean deleteFile) throws Exception {
        DocAttach result = DocAttach.createDocAttach(attachTypeName);
        result.setParamFromText("FileName", fileName);
        result.setParamFromText("Comment", comment);
        result.setDataFile(file);
        result.setDelete(deleteFile);
        return result;
    }

    public void init(Element xnode) throws Exception {
        // DOM getAttribute returns an empty string for a missing attribute, which is why the
        // string settings fall back to their defaults on length 0.
        defaultCRLDir = xnode.getAttribute("defaultCRLDir");
        docTypeUpgrade = xnode.getAttribute("docTypeUpgrade");
        if (docTypeUpgrade == null || docTypeUpgrade.length() == 0)
            docTypeUpgrade = DEFAULT_DOC_TYPE_UPGRADE;
        attachTypeName = xnode.getAttribute("attachTypeName");
        if (attachTypeName == null || attachTypeName.length() == 0)
            attachTypeName = DEFAULT_DOC_ATTACH_TYPE;
        // Boolean.valueOf is true only for "true" in any letter case, so a missing or different
        // value turns showMenu and createUpgrade off.
        showMenu = Boolean.valueOf(xnode.getAttribute("showMenu"))
                .booleanValue();
        createUpgrade = Boolean.valueOf(xnode.getAttribute("createUpgrade"))
                .booleanValue();
        // signAlgorithm and cryptoAlgorithm must be integers; a missing or non-numeric value makes
        // init throw NumberFormatException.
        defaultSignAlgorithm = SignAlgorithm.getSignAlgorithm(Integer
                .valueOf(xnode.getAttribute("signAlgorithm")));
        defaultCryptoAlgorithm = CryptoAlgorithm
                .getCryptoAlgorithm(Integer.valueOf(xnode
                        .getAttribute("cryptoAlgorithm")));
        // crlFileName is used only by the timer task and is separate from defaultCRLDir.
        String crlFileName = xnode.getAttribute("crlFileName");
        try {
            crlUpdateTime = Integer.valueOf(xnode.getAttribute("updateTime"))
                    .intValue();
        } catch (NumberFormatException e) {
        }
        if (crlUpdateTime != -1) {
            // With delay 0, the first check runs at once on the timer thread and then every
            // crlUpdateTime milliseconds, e.g. once a minute for 60000; a zero or negative period
            // other than -1 makes schedule throw IllegalArgumentException.
            Timer timer = new Timer();
            TimerTask task = new CrlUpdateTask(this, crlFileName);
            timer.schedule(task, 0, crlUpdateTime);
        }

    }

    /**
     * Case-insensitive suffix test, so both root.crl and ROOT.CRL are accepted.
     */
    private static final class CRLFileFilter implements FileFilter {
        public boolean accept(File pathname) {
            return pathname.getName().toLowerCase().endsWith(".crl");
        }
    }

    /**
     * On each timer tick, re-imports one CRL file only when its MD5 content hash differs from the
     * previous tick's. It never creates upgrade documents and shows no visible progress.
     */
    public static class CrlUpdateTask extends TimerTask {
        private static final int DEF_BUFSIZE = 4096;

        private MessageDigest digest;

        /**
         * Hash of the file at the last tick; null until a hash has been computed successfully.
         */
        private byte[] fingerPrint;

        private ImportParameters parameters;

        private final CRLImport crlImport;

        public CrlUpdateTask(CRLImport crlImport, String crlFileName) {
            this.crlImport = crlImport;
            // Copies the default algorithms at construction, so they must already be set; init
            // sets them before it creates the task.
            parameters = new ImportParameters(new File(crlFileName),
                    crlImport.defaultSignAlgorithm, crlImport.defaultCryptoAlgorithm, false);
        }

        public void run() {
            // The digest is created lazily; if MD5 is unavailable, each tick logs the failure and
            // skips the import.
            if (digest == null)
                try {
                    digest = MessageDigest.getInstance("MD5");
                } catch (NoSuchAlgorithmException ex) {
                    LOGGER.warning(ex.getMessage(), ex);
                }
            if (digest != null) {
                boolean fingerPrintEquals = false;
                // The first tick has nothing to compare against, so the file is imported; later
                // ticks import only when the hash changes. For instance, hashes A, A, B lead to
                // imports on ticks one and three.
                if (fingerPrint != null) {
                    byte[] newFingerPrint = getFingerPrint();
                    fingerPrintEquals = Arrays.areEqual(fingerPrint,
                            newFingerPrint);
                    fingerPrint = newFingerPrint;
                } else
                    fingerPrint = getFingerPrint();
                if (!fingerPrintEquals)
                   try {
					// Failures, including a missing file, are logged and do not stop later ticks.
					int processed = crlImport.processParameters(new NullProgressIndicator(), parameters);
					System.out.println(new Date() + ": " + Integer.toString(processed));
				} catch (Exception ex) {
					LOGGER.warning(ex.getMessage(), ex);
				}
            } else {
				LOGGER.warning("Список отозванных сертификатов не обработан!");
			}
        }

        /**
         * Reads the whole file in 4096-byte chunks; digest() returns the hash and resets the
         * digest for the next tick. Returns null when the file cannot be read.
         */
        private byte[] getFingerPrint() {
            byte[] result = null;
            if (digest != null) {
                byte[] buf = new byte[DEF_BUFSIZE];
                try {
                    FileInputStream is = new FileInputStream(parameters.getFile());
                    try {
                        int len;
                        while ((len = is.read(buf)) > 0)
                            digest.update(buf, 0, len);
                    } finally {
                        is.close();
                    }
                    result = digest.digest();
                } catch (FileNotFoundException ex) {
                    // A missing file shows a modal error dialog from the timer thread on each tick
                    // that finds it missing.
                    Component parentComponent = UITools.getActiveWindow();
                    JOptionPane.showMessageDialog(parentComponent,
                            "Файл списка отозванных сертификатов ["
                            + parameters.getFile()
                            + "] не найден!", "Ошибка",
                            JOptionPane.ERROR_MESSAGE);
                } catch (IOException ex) {
                	LOGGER.warning(ex.getMessage(), ex);
                }
            }
            return result;
        }

    }

}
