/*
 * Imports a subscriber's registration data into the form held by a DocContent. The constructor
 * asks the user for a file, base64-decodes it into a temporary XML file unless its name contains
 * ".XML", unmarshals it into RRegistration, and hands it to readInfo, which fills form fields and
 * tables. Each certificate text goes through getCertInfo, which writes it to a temporary file,
 * reads its first certificate, adds that certificate to the configured MSCAPI store and returns
 * its ID and issuer for the tables. addTax leaves the last tax code, region code and KPP in fields
 * that readInfo reads afterwards, so it must run before those steps. The constructor returns early
 * on any failure, usually after showing and logging a message.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.action.handlers.jaxb.CMPKPP;
import com.priretec.courier.action.handlers.jaxb.CMPMANAGER;
import com.priretec.courier.action.handlers.jaxb.CMPMNGSIGN;
import com.priretec.courier.action.handlers.jaxb.CMPTAX;
import com.priretec.courier.action.handlers.jaxb.CMPVIEW;
import com.priretec.courier.action.handlers.jaxb.COMPANY;
import com.priretec.courier.action.handlers.jaxb.RRegistration;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.MNSUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.AdvancedFileChooser;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.StreamPump;
import com.priretec.util.xml.XMLPersistence;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.ProviderException;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import ru.priretec.core.Log;

/**
 * Позволяет выбрать файл с регистрационными данными Абонента.
 *
 */
public class ImportFromInfoFile {

    /**
     * Target of every setValue and getTable call; the constructor assigns it before readInfo runs.
     */
    private DocContent docContent;
    /**
     * Store types compared case-insensitively in addCertToSystemStore; SYSTEM_STORE and
     * ATTR_DEFAULT_STORE are the defaults used when the security properties are absent.
     */
    public static final String SYSTEM_STORE = "System";
    public static final String FILE_STORE = "File";
    public static final String ATTR_DEFAULT_STORE = "MY";

    /**
     * Maps the sign-type code from the file to the label written in the SIGN_VAR column; a code
     * not in the map gives an empty label.
     */
    private Map<String, String> signType;
    /**
     * Last KPP code seen by addTax; readInfo uses it to build SYSTEMNAME.
     */
    private String kpp;
    private Component parentComponent;
    private String sos_id;
    /**
     * First two characters of the last tax code seen by addTax; readInfo writes it to REGIONCODE
     * only if it has exactly two characters.
     */
    private String regCode;
    private String taxCode;
    /**
     * Read from the "MNS.SosCode" configuration property; getSosCode uses it only if it trims to
     * exactly three characters, otherwise it prompts and caches the answer here.
     */
    private String sosCode = ConfigFactory.getDefaultConfig().getProperty("MNS.SosCode");

    public ImportFromInfoFile(Component parentComponent, DocContent docContent) {
        this.parentComponent = parentComponent;
        this.sos_id = sos_id;
        // signType must be filled before readInfo, because addAbonentCert looks up its labels.
        initSignType();
        this.docContent = docContent;

        File info_file;
        try {
            // getFile returns null when the dialog is cancelled, which ends the import below
            // without a message.
            info_file = getFile("Выбор файла с настройками абонента", new File(".."));
        } catch (Exception ex) {
            String msg = "Ошибка открытия файла файла accounts.ini\nСвяжитесь со службой поддержки";
            MsgBox.showErrorMessage(msg);
            Log.error(msg, ex);
            return;
        }

        if (info_file == null) {
            return;
        }

        File real_info_file;
        try {
            // A name containing ".XML" anywhere, in any case, is parsed as is; any other name is
            // treated as base64 text, e.g. "abonent.info" is decoded to TMP/abonent.info.xml
            // first.
            if (info_file.getName().toUpperCase().indexOf(".XML") != -1) {
                real_info_file = info_file;
            } else {
                real_info_file = getBase64File(info_file);
                // Removes the decoded copy when the JVM exits.
                real_info_file.deleteOnExit();
            }

        } catch (Exception e) {
            // getBase64File has already shown and logged read errors, so nothing more is reported
            // here.
            return;
        }

        RRegistration rRegistration;
        try {
            rRegistration = XMLPersistence.load(RRegistration.class, real_info_file.getAbsolutePath());
        } catch (Exception ex) {
            String msg = "Ошибка разбора файла: " + info_file.getAbsolutePath();
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
            return;
        }

        try {
            // Errors from readInfo, including a cancelled trust-centre prompt, carry a user-facing
            // message, which is shown as is.
            readInfo(rRegistration);
        } catch (Exception ex) {
            MsgBox.showErrorMessage(ex.getMessage());
            Log.error(ex.getMessage(), ex);
            return;
        }
    }

    private void initSignType() {
        signType = new HashMap<String, String>(1);
        signType.put("1", "руководитель");
        signType.put("2", "бухгалтер");
        signType.put("3", "Одна подпись");
    }

    /**
     * Returns a three-character code, prompting until the user enters exactly three characters;
     * cancelling throws IllegalStateException, which readInfo passes to the constructor's message
     * box. Example: a configured " 123 " is trimmed to "123" without a prompt; a typed value is
     * not trimmed, only its length is checked.
     */
    private String getSosCode() {
        if (sosCode != null && sosCode.trim().length() == 3) {
            return sosCode.trim();
        }
        String code = "";
        while (code.length() != 3) {
            code = JOptionPane.showInputDialog(UITools.getComponentOwner(parentComponent),
                    "Введите 3-х значный идентификатор доверенного УЦ", "Ввод идентификатора ДУЦ", JOptionPane.WARNING_MESSAGE);
            if (code == null) {
                throw new IllegalStateException("Не задан идентификатор доверенного УЦ");
            }
        }
        sosCode = code;
        return sosCode;
    }

    /**
     * Replaces the text before the first '-' with duc, e.g. "ABC-7701-1" with "XYZ" gives
     * "XYZ-7701-1". A value without '-' is returned unchanged; a value of only dashes splits into
     * zero parts and is also returned unchanged.
     */
    private String replaceDuc(String orgId, String duc) {
        if (orgId == null || orgId.indexOf('-') == -1) {
            return orgId;
        }
        String[] orgIdSplits = orgId.split("-");
        if (orgIdSplits.length == 0) {
            return orgId;
        }
        return orgId.replaceFirst(orgIdSplits[0], duc);
    }

    private void readInfo(RRegistration rRegistration) throws Exception {
        COMPANY company = rRegistration.getCOMPANY();
        // Files of any other company type than "ABONENT" (case-insensitive) are rejected before
        // any field is changed.
        if (!company.getCMPTYPE().equalsIgnoreCase("ABONENT")) {
            throw new Exception("Файл не содержит регистрационных данных Абонента");
        }
        setValue("NAME", company.getCMPNAME());
        CMPVIEW cmpviev = company.getCMPVIEW();
        // getSosCode may open the input dialog here, the first time the code is needed.
        setValue("ORG_ID", replaceDuc(cmpviev.getABNSYSTEMCODE(), getSosCode()));
        setValue("INN", cmpviev.getABNINNCODE());
        setValue("PSEMAIL", cmpviev.getPOSTMAIL());
        // Takes the text after "@", e.g. "a@host" gives "host"; without "@" indexOf yields -1, so
        // the whole address is used.
        setValue("POSTSERV", cmpviev.getPOSTMAIL().substring(cmpviev.getPOSTMAIL().indexOf("@") + 1));
        setValue("POP3POST", "50110");
        setValue("SMTPPOST", "50025");
        setValue("USER", cmpviev.getABNMAIL());
        setValue("USERPASSWORD", cmpviev.getABNPSW());
        setValue("EMAIL", cmpviev.getABNMAIL());

        setValue("isSMTPPOP3Transport", "true");
        setValue("isAutorisation", "true");

        // The subscriber table is cleared once here because addAbonentCert only appends rows for
        // each manager.
        addPostCert(cmpviev.getAGSPOSTCERTIF());
        ImportMNSUtil.clearTable(docContent.getTable("certabonent"));
        for (CMPMANAGER cmpmanager : cmpviev.getCMPMANAGERLIST().getCMPMANAGER()) {
            addAbonentCert(cmpmanager);
        }
        // Besides filling the tax tables, addTax sets kpp, regCode and taxCode, which the lines
        // below read.
        addTax(cmpviev);

        // Only when both KPP and INN are non-empty, e.g. INN "7701000000" and KPP "770101001" give
        // "7701000000_770101001"; otherwise SYSTEMNAME keeps its previous value.
        if (kpp != null && kpp.length() > 0
                && cmpviev.getABNINNCODE() != null && cmpviev.getABNINNCODE().length() > 0) {
            setValue("SYSTEMNAME", cmpviev.getABNINNCODE() + "_" + kpp);
        }
        // Both values come from the last tax entry processed; a wrong length writes an empty
        // string instead.
        setValue("REGIONCODE", (regCode != null && regCode.length() == 2 ? regCode : ""));
        setValue("TAXCODE", (taxCode != null && taxCode.length() == 4 ? taxCode : ""));
        // A system code that is missing or shorter than 10 characters overrides the ORG_ID set
        // above, e.g. code "abc" and INN "7701" give "ABC-7701-1".
        if (cmpviev.getABNSYSTEMCODE() == null || cmpviev.getABNSYSTEMCODE().length() < 10) {
            setValue("ORG_ID", (getSosCode() + "-" + cmpviev.getABNINNCODE()).toUpperCase() + "-" + "1");
        }
    }

    /**
     * The tables are cleared first, so a repeated import replaces rows instead of appending them.
     * Any failure is rethrown as one tax-authority error.
     */
    private void addTax(CMPVIEW cmpviev) throws Exception {
        IDocTable kppDocTable = docContent.getTable("tableKPP");
        ImportMNSUtil.clearTable(kppDocTable);
        IDocTable taxDocTable = docContent.getTable("taxtable");
        ImportMNSUtil.clearTable(taxDocTable);
        ImportMNSUtil.clearTable(docContent.getTable("cert_taxtable"));

        Map<String, String> certInfo;
        Set<String> keySet;
        IDocTable cert_sign_tax;
        try {
            for (CMPTAX cmptax : cmpviev.getCMPTAXLIST().getCMPTAX()) {
                // Overwritten on each entry, so after the loop taxCode and regCode hold the last
                // entry's values; a code shorter than two characters makes substring throw, which
                // is rethrown below.
                taxCode = cmptax.getTAXCODE();
                regCode = taxCode.substring(0, 2);
                taxDocTable.addRow();
                // getRowCount() - 1 addresses the row just added; the same pattern is used for
                // every table in this class.
                taxDocTable.setValue(taxCode, taxDocTable.getRowCount() - 1, "TA_CODE");
                taxDocTable.setValue(cmptax.getTAXNAME(), taxDocTable.getRowCount() - 1, "TA_NAME");
                taxDocTable.setValue(cmptax.getTAXMAIL(), taxDocTable.getRowCount() - 1, "TA_EMAIL");

                for (CMPKPP cmpkpp : cmptax.getCMPKPPLIST().getCMPKPP()) {
                    // Each KPP gets its own row, but the field keeps only the last one.
                    kpp = cmpkpp.getKPPCODE();
                    kppDocTable.addRow();
                    kppDocTable.setValue(cmpkpp.getKPPCODE(), kppDocTable.getRowCount() - 1, "KPP");
                }

                // Установка сертификатов налоговой инспекции в Системное хранилище
                certInfo = getCertInfo(cmptax.getAGSCERTIF());
                keySet = certInfo.keySet();
                cert_sign_tax = docContent.getTable("cert_taxtable");
                for (String certId : keySet) {
                    // getCertInfo returns a single entry, so this loop runs once and puts the
                    // certificate on the tax row just added, as well as a row in cert_taxtable
                    // keyed by the tax code.
                    taxDocTable.setValue(certId, taxDocTable.getRowCount() - 1, "CERT_ID");
                    taxDocTable.setValue(certInfo.get(certId), taxDocTable.getRowCount() - 1, "CERT_NAME");

                    cert_sign_tax.addRow();
                    cert_sign_tax.setValue(taxCode, cert_sign_tax.getRowCount() - 1, "CODE");
                    cert_sign_tax.setValue(certId, cert_sign_tax.getRowCount() - 1, "CERT_ID");
                    cert_sign_tax.setValue(certInfo.get(certId), cert_sign_tax.getRowCount() - 1, "CERT_NAME");

                }
            }
        } catch (Exception e) {
            throw new Exception("Ошибка настройки списка НО", e);
        }
    }

// Установка сертификатов абонента
    private void addAbonentCert(CMPMANAGER cmpmanager) throws Exception {
        // No clearing here: readInfo clears this table before calling this method for each
        // manager.
        IDocTable abDocTable = docContent.getTable("certabonent");

        Map<String, String> certInfo;
        Set<String> keySet;
        try {
            for (CMPMNGSIGN cmpmngsign : cmpmanager.getCMPMNGSIGNLST().getCMPMNGSIGN()) {
                certInfo = getCertInfo(cmpmngsign.getAGSCERTIF());
                keySet = certInfo.keySet();
                for (String certId : keySet) {
                    abDocTable.addRow();
                    abDocTable.setValue(certId, abDocTable.getRowCount() - 1, "CERT_ID");
                    abDocTable.setValue(certInfo.get(certId), abDocTable.getRowCount() - 1, "CERT_NAME");
                    // A sign type missing from signType leaves SIGN_VAR empty.
                    abDocTable.setValue(signType.containsKey(cmpmngsign.getASGSIGNTYPE()) ? signType.get(cmpmngsign.getASGSIGNTYPE()) : "", abDocTable.getRowCount() - 1, "SIGN_VAR");
                    abDocTable.setValue(cmpmngsign.isASGCRYPTFLAG(), abDocTable.getRowCount() - 1, "ForCrypt");
                }
            }
        } catch (Exception e) {
            throw new Exception("Ошибка установки сертификатов абонента", e);
        }
    }

    private void addPostCert(String agspostcertif) throws Exception {
        IDocTable sosDocTable = docContent.getTable("certsos");
        // Cleared first so a repeated import replaces the mail server rows.
        ImportMNSUtil.clearTable(sosDocTable);
        Map<String, String> certInfo;
        try {
            certInfo = getCertInfo(agspostcertif);
            Set<String> keySet = certInfo.keySet();
            for (String certId : keySet) {
                sosDocTable.addRow();
                sosDocTable.setValue(certId, sosDocTable.getRowCount() - 1, "CERT_ID");
                sosDocTable.setValue(certInfo.get(certId), sosDocTable.getRowCount() - 1, "CERT_NAME");
                // Mail server certificates always get this fixed label and are always marked for
                // encryption.
                sosDocTable.setValue("Почтовый сервер", sosDocTable.getRowCount() - 1, "SIGN_VAR");
                sosDocTable.setValue(true, sosDocTable.getRowCount() - 1, "ForCrypt");
            }
        } catch (Exception e) {
            throw new Exception("Ошибка установки сертификатов почтового сервера", e);
        }
    }

    /**
     * Writes the certificate text (platform default charset) to TMP/cert.cert, opens that file as
     * a store and returns a one-entry map from the first certificate's ID to its issuer name; as a
     * side effect the certificate is added to the system store. The fixed file name is overwritten
     * on each call and deleted afterwards; an empty store makes get(0) throw.
     */
    private Map<String, String> getCertInfo(String certif) throws Exception {
        Map<String, String> certInfo = new HashMap<String, String>(1);
        File certFile = new File("TMP", "cert.cert");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(certif.getBytes());
        OutputStream os = new FileOutputStream(certFile);
        try {
            try {
                StreamPump.pumpStreams(byteArrayInputStream, os);
            } finally {
                // Flushing and closing before openFileStore makes the store read the complete
                // certificate.
                os.flush();
                os.close();
            }
        } finally {
            byteArrayInputStream.close();
        }

        MSCertificateStore store = MSCertificateStore.openFileStore(null, certFile, true, true);
        try {
            MSCertificate cert = store.getCertificateList().get(0);
            certInfo.put(cert.getID(), CommonCryptoUtil.getCertIssuer(cert));
            addCertToSystemStore(cert);
        } finally {
            store.close();
            // Deleted only after the store is closed, whether reading succeeded or not.
            certFile.delete();
        }
        return certInfo;
    }

    /**
     * Store type and name come from the MSCAPI security properties, defaulting to the system store
     * "MY". A "File" type opens the file named by the store name; any other type throws
     * ProviderException. The store is closed even if adding fails.
     */
    public static void addCertToSystemStore(MSCertificate certFromSignFile) {
        String storeType = Security.getProperty("MSCAPI.CertKeyStore.Type.1");
        String storeName = Security.getProperty("MSCAPI.CertKeyStore.Name.1");

        if (storeType == null) {
            storeType = SYSTEM_STORE;
        }
        if (storeName == null) {
            storeName = ATTR_DEFAULT_STORE;
        }

        MSCertificateStore msStore;

        if (storeType.equalsIgnoreCase(FILE_STORE)) {
            msStore = MSCertificateStore.openFileStore(null, new File(storeName), false, false);
        } else if (storeType.equalsIgnoreCase(SYSTEM_STORE)) {
            msStore = MSCertificateStore.openSystemStore(null, storeName);
        } else {
            throw new ProviderException("Неизвестный тип хранилища сертификатов: " + storeType);
        }

        try {
            msStore.addOrReplaceCertificate(certFromSignFile);
        } finally {
            msStore.close();
        }
    }

    public void setValue(String docField, String value) {
        docContent.getField(docField).setValue(value);
    }

    private File getBase64File(File info_file) throws Exception {
        // Decoded output goes to TMP/<original name>.xml, which the constructor then parses.
        File tmpFile = new File("TMP", info_file.getName() + ".xml");

        FileInputStream is = null;
        FileOutputStream os = null;
        try {
            try {
                is = new FileInputStream(info_file);
                os = new FileOutputStream(tmpFile);
                MNSUtils.decodeBase64(is, os);
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
            return tmpFile;
        } catch (IOException ex) {
            String msg = "Ошибка чтения файла: " + info_file.getAbsolutePath();
            MsgBox.showErrorMessage(msg, ex);
            Log.error(msg, ex);
            throw new Exception("Ошибка чтения файла: " + info_file.getAbsolutePath());
        }
    }

    /**
     * Returns the selected file, or null unless the dialog is approved; though multi-selection is
     * enabled, only getSelectedFile is returned.
     */
    protected File getFile(String title, File basePath) throws Exception {
        File file = null;
        AdvancedFileChooser chooser = new AdvancedFileChooser(basePath);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(new CourierCFGFileFilter("файл с настройками абонента .info/.xml"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(true);

        if (chooser.showOpenDialog(UITools.getComponentOwner(parentComponent)) == JFileChooser.APPROVE_OPTION) {
            file = chooser.getSelectedFile();
        }

        chooser.cancelSelection();

        return file;
    }

    /**
     * Accepts directories and any name containing "INFO" or ".XML" anywhere, case-insensitively,
     * so "info_backup.txt" also passes; such a file is base64-decoded by the constructor.
     */
    public class CourierCFGFileFilter extends FileFilter {

        private String desc;

        public CourierCFGFileFilter(String desc) {
            this.desc = desc;
        }

        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            String fname = f.getName().toUpperCase();
            if (fname.indexOf("info".toUpperCase()) == -1
                    && fname.indexOf(".xml".toUpperCase()) == -1) {
                return false;
            }
            return true;
        }

        @Override
        public String getDescription() {
            return desc;
        }
    }
}
