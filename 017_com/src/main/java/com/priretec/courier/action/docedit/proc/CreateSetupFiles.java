/*
 * Builds an installation folder for one local and one external organization, then describes both
 * in an XML file. invoke creates the folder, collects an OrgProperty for the local org (from
 * document fields and the current LocalOrg) and one for the external org (looked up by system
 * name). While collecting them it writes a .cer file for every matched certificate. Last,
 * OrgUpgradeTaskSAXDriver saves the XML file. docContent and fullPach are set by invoke and read
 * by every helper, so the helpers only work once invoke has set them. Certificates are taken from
 * the default MS store whose ID matches a sign-key or crypto-key reference.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.utils.CertPropertyObject;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.update.tasks.OrgProperty;
import com.priretec.courier.update.tasks.SignProperty;
import com.priretec.courier.update.tasks.xml.OrgUpgradeTaskSAXDriver;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.MsgBox;
import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class CreateSetupFiles extends AbstractEditProc {
    /**
     * PATCH is the base folder. fullPach is that base plus the organization's system name; it is
     * rebuilt on each invoke, and every .cer file and the XML file are written into it.
     */
    private String PATCH;
    private String FILE_NAME;
    private String fullPach;
    private DocContent docContent;

    /**
     * Copied as they are into the local org entry; SIGN_ACCESS_USERS is set on every local
     * signature.
     */
    private String REPLACE_ORG_NAME;
    private String USER_GROUP_NAME;
    private String USER_SYSTEM_NAME;
    private String ABONENT_GROUP_NAME;
    private String SIGN_ACCESS_USERS;

    /**
     * Counterparts used only for the external org entry.
     */
    private String REPLACE_EXTERNAL_ORG_NAME;
    private String ABONENT_EXTERNAL_GROUP_NAME;

    /**
     * These hold field names, not values: SYSTEMNAME_FIELD names the local org's system-name
     * field, which also names the folder, and UPR_SYSTEMNAME_FIELD names the field used to find
     * the external org.
     */
    private String SYSTEMNAME_FIELD;
    private String UPR_SYSTEMNAME_FIELD;

    public CreateSetupFiles() {
        super("Формирование установочных файлов");
    }

    public void init(Element xnode) {
        super.init(xnode);

        PATCH = xnode.getAttribute("PATCH");
        FILE_NAME = xnode.getAttribute("FILE_NAME");

        REPLACE_ORG_NAME = xnode.getAttribute("REPLACE_ORG_NAME");
        USER_GROUP_NAME = xnode.getAttribute("USER_GROUP_NAME");
        USER_SYSTEM_NAME = xnode.getAttribute("USER_SYSTEM_NAME");
        ABONENT_GROUP_NAME = xnode.getAttribute("ABONENT_GROUP_NAME");
        SIGN_ACCESS_USERS = xnode.getAttribute("SIGN_ACCESS_USERS");

        REPLACE_EXTERNAL_ORG_NAME = xnode.getAttribute("REPLACE_EXTERNAL_ORG_NAME");
        ABONENT_EXTERNAL_GROUP_NAME = xnode.getAttribute("ABONENT_EXTERNAL_GROUP_NAME");

        SYSTEMNAME_FIELD = xnode.getAttribute("SYSTEMNAME_FIELD");
        UPR_SYSTEMNAME_FIELD = xnode.getAttribute("UPR_SYSTEMNAME_FIELD");
    }

    public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
        docContent = dc;
        // For example, PATCH "C:/setup" and a system name of ORG1 give "C:/setup/ORG1".
        fullPach = PATCH + "/" + dc.getField(SYSTEMNAME_FIELD).getValue();
        // mkdirs also creates missing parents. Its result is not checked, so an existing folder is
        // fine, and a folder that could not be made only shows up later, when a file write fails.
        new File(fullPach).mkdirs();

        // The local entry goes in first and the external one second; the driver gets the list in
        // that order.
        List orgsProp = new ArrayList();

        // Both org entries share one try block. If either org fails, the error is shown and the
        // file below is not written.
        try {
            orgsProp.add(getLocalOrgProps());

            // If this step throws, for example because the external org has no network address,
            // the method returns without writing the XML. The local .cer files written a moment
            // earlier stay on disk.
            orgsProp.add(getExternalOrgProps(
                    ExternalOrg.getExternalOrgBySystemName(docContent.getField(UPR_SYSTEMNAME_FIELD).getValue())));
        } catch (Exception e) {
            MsgBox.showErrorMessage("Ошибка получения свойств организаций: ", e);
            return;
        }

        OrgUpgradeTaskSAXDriver orgUpgradeTaskSAXDriverr = new OrgUpgradeTaskSAXDriver(orgsProp, fullPach);

        try {
            // Written last, after every .cer file, into the same folder and encoded as
            // Windows-1251.
            SAXTools.save(orgUpgradeTaskSAXDriverr, new File(fullPach, FILE_NAME), "Windows-1251");
        } catch (Exception e) {
            MsgBox.showErrorMessage("Ошибка получения свойств организаций: ", e);
        }
    }

    /**
     * The system name and NAME_S come from the document, but the exchange agreement comes from the
     * current LocalOrg. addSigns then writes the certificate files as a side effect.
     */
    public OrgProperty getLocalOrgProps() throws Exception {
        OrgProperty localOrgProps = new OrgProperty();

        localOrgProps.setLocalOrg(true);
        localOrgProps.setReplaceOrg(REPLACE_ORG_NAME);
        localOrgProps.setOrgSystemName(docContent.getField(SYSTEMNAME_FIELD).getValue());
        localOrgProps.setOrgName(docContent.getField("NAME_S").getValue());
        localOrgProps.setExchangeAgreement((LocalOrg.getCurrentOrg()).getExchangeAgreement().getSystemName());
        localOrgProps.setUsersGroupName(USER_GROUP_NAME);
        localOrgProps.setUsersSystemName(USER_SYSTEM_NAME);
        localOrgProps.setAbonentGroupName(ABONENT_GROUP_NAME);
        localOrgProps.setWebClient(false);

        addSigns(localOrgProps);

        return localOrgProps;
    }

    public void addSigns(OrgProperty localOrgProps) throws Exception {
        List certs = getCertsLocalOrg();
        Iterator iterator = certs.iterator();
        while (iterator.hasNext()) {
            CertPropertyObject certPropertyObject = (CertPropertyObject) iterator.next();
            // Only spaces are replaced: a subject "CN=Test Key" gives "CN=Test_Key.cer". Two
            // certificates with the same subject get the same file name, and the later write
            // replaces the earlier one.
            String certFileName = certPropertyObject.getMsCert().getSubjectName().replace(' ', '_') + ".cer";
            createCerFile(certPropertyObject.getMsCert(), certFileName);

            SignProperty signProp = new SignProperty();

            // Marked as crypto only when certActiv is exactly "true", which getCertsLocalOrg sets
            // for IDs listed in the cryptoClient table.
            signProp.setCrypto(certPropertyObject.getCertActiv().equals("true") ? true : false);
            signProp.setType(certPropertyObject.getSignLeavel());
            signProp.setCertFile(new File(fullPach, certFileName));
            signProp.setUsers(SIGN_ACCESS_USERS);

            localOrgProps.addSign(signProp);
        }
    }

    /**
     * Collects references from two document tables: the CryptoKey column of cryptoClient into a
     * list, and SignKey to SignLevel from signs into a map. If SignKey appears on several rows,
     * the last row's level is kept.
     */
    public List getCertsLocalOrg() throws Exception {
        List certList = new ArrayList();

        Map signKeyRefList = new HashMap();
        List cryptoKeyRefList = new ArrayList();

        IDocTable cryptoClient = docContent.getTable("cryptoClient");
        Iterator iterator = cryptoClient.getRows();
        while (iterator.hasNext()) {
            ITableRow row = (ITableRow) iterator.next();
            cryptoKeyRefList.add(row.getValue("CryptoKey").toString());
        }

        IDocTable signs = docContent.getTable("signs");
        Iterator signsIterator = signs.getRows();
        while (signsIterator.hasNext()) {
            ITableRow row = (ITableRow) signsIterator.next();
            signKeyRefList.put(row.getValue("SignKey").toString(), row.getValue("SignLevel").toString());
        }

        // Every certificate in the default store is checked. GetIDFromMSCertificate gives the ID
        // that is compared with the references.
        MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
        //Получаем список всех сертифоктов клиента
        List courierCertList = courierStore.getCertificateList();

        List addCerts = new ArrayList();
        int count = 0;

        Iterator it = courierCertList.iterator();
        while (it.hasNext()) {
            MSCertificate cert = (MSCertificate) it.next();

            CertPropertyObject certProperty = new CertPropertyObject();
            //получаем ID сертификата
            String certID = GetIDFromMSCertificate.get(cert);

            //заполняем сертифкат объект
            if (signKeyRefList.containsKey(certID)) {
                // A certificate with a sign key gets that key's level, and it is also flagged
                // active if it is a crypto key.
                certProperty.setMSCert(cert);
                certProperty.setSignLeavel((String) signKeyRefList.get(certID)); //SignLeavel

                if (cryptoKeyRefList.contains(certID)) {
                    certProperty.setCertActiv("true");
                }
                //Добавляем сертификат клиента в список
                if (!addCerts.contains(certID)) {
                    // addCerts holds IDs already taken. If the same ID appears twice in the store,
                    // only the first certificate found becomes an entry.
                    certList.add(certProperty);
                    addCerts.add(certID);
                    count++;
                }
            }

            // A certificate that is only a crypto key becomes an entry with no sign level. If the
            // first branch already added it, this branch sets the same fields again on the same
            // object and adds nothing. So an ID in both tables yields one entry, with the signs
            // level and flagged active.
            if (cryptoKeyRefList.contains(certID)) {
                certProperty.setMSCert(cert);
                certProperty.setCertActiv("true");

                if (!addCerts.contains(certID)) {
                    certList.add(certProperty);
                    addCerts.add(certID);
                    count++;
                }
            }
        }

        // If any reference has no certificate in the store, a message is shown. The partial list
        // is still returned and the setup carries on without that certificate.
        if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList)) {
            MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
        }

        return certList;
    }

    /**
     * Any existing file is deleted before the certificate's getEncoded bytes are written (for
     * X.509 this is the DER form). The stream is closed in finally even if the write fails.
     */
    public void createCerFile(MSCertificate msCert, String friendlyName) throws IOException, CertificateEncodingException {
        File certFile = new File(fullPach, friendlyName);

        if (certFile.exists()) certFile.delete();

        FileOutputStream fos = new FileOutputStream(certFile);

        try {
            fos.write(msCert.getJCACertificate().getEncoded());
        }
        finally {
            fos.close();
        }
    }

    /**
     * Built from the ExternalOrg object rather than the document. Unlike the local entry it gets
     * no user group or user system name, but it does get an email address.
     */
    private OrgProperty getExternalOrgProps(ExternalOrg externalOrg) throws Exception {
        OrgProperty externalOrgProps = new OrgProperty();
        externalOrgProps.setLocalOrg(false);
        externalOrgProps.setReplaceOrg(REPLACE_EXTERNAL_ORG_NAME);
        externalOrgProps.setOrgSystemName(externalOrg.getSystemName());
        externalOrgProps.setOrgName(externalOrg.getName());
        externalOrgProps.setExchangeAgreement(externalOrg.getExchangeAgreement().getSystemName());
        externalOrgProps.setAbonentGroupName(ABONENT_EXTERNAL_GROUP_NAME);
        externalOrgProps.setWebClient(false);
        externalOrgProps.setEmail(getEmail(externalOrg));

        addExtrnalOrgSigns(externalOrgProps, externalOrg);

        return externalOrgProps;
    }

    private String getEmail(ExternalOrg externalOrg) throws Exception {
        // Uses the first entry of the org's network address list. If the list is empty, get(0)
        // throws, which aborts invoke before the XML is saved.
        NetworkAddress na = (NetworkAddress) NetworkAddress.getNetworkAddressListByOrg(externalOrg).get(0);
        return na.getAddress();
    }

    /**
     * Works like addSigns, except that no users are set on the signatures.
     */
    private void addExtrnalOrgSigns(OrgProperty externalOrgProps, Org org) throws Exception {
        List certs = getCertsExternalOrg(org);
        Iterator iterator = certs.iterator();
        while (iterator.hasNext()) {
            CertPropertyObject certPropertyObject = (CertPropertyObject) iterator.next();
            String certFileName = certPropertyObject.getMsCert().getSubjectName().replace(' ', '_') + ".cer";
            createCerFile(certPropertyObject.getMsCert(), certFileName);

            SignProperty signProp = new SignProperty();

            signProp.setCrypto(certPropertyObject.getCertActiv().equals("true") ? true : false);
            signProp.setType(certPropertyObject.getSignLeavel());
            signProp.setCertFile(new File(fullPach, certFileName));

            externalOrgProps.addSign(signProp);
        }
    }

    /**
     * References come from the org's SignKeyLevel list (public key ref to level name) and its
     * CryptoKey list, not from document tables. Matching, deduplication and the
     * missing-certificate message work exactly as in getCertsLocalOrg.
     */
    public List getCertsExternalOrg(Org org) throws Exception {
        List certList = new ArrayList();

        Map signKeyRefList = new HashMap();
        List cryptoKeyRefList = new ArrayList();

        List sk_list = org.getSignKeyLevelList();
        Iterator iterator = sk_list.iterator();
        while (iterator.hasNext()) {
            SignKeyLevel skLevel = (SignKeyLevel) iterator.next();
            signKeyRefList.put(skLevel.getKey().getPublicKeyRef(), skLevel.getLevel().getName());
        }

        List ck_list = org.getCryptoKeyList();
        Iterator ckIterator = ck_list.iterator();
        while (ckIterator.hasNext()) {
            CryptoKey cryptoKey = (CryptoKey) ckIterator.next();
            cryptoKeyRefList.add(cryptoKey.getPublicKeyRef());
        }

        MSCertificateStore courierStore = MSCertificateStore.openDefaultStore();
        //Получаем список всех сертифоктов клиента
        List courierCertList = courierStore.getCertificateList();

        List addCerts = new ArrayList();
        int count = 0;

        Iterator it = courierCertList.iterator();
        while (it.hasNext()) {
            MSCertificate cert = (MSCertificate) it.next();

            CertPropertyObject certProperty = new CertPropertyObject();
            //получаем ID сертификата
            String certID = GetIDFromMSCertificate.get(cert);

            //заполняем сертифкат объект
            if (signKeyRefList.containsKey(certID)) {
                certProperty.setMSCert(cert);
                certProperty.setSignLeavel((String) signKeyRefList.get(certID)); //SignLeavel

                if (cryptoKeyRefList.contains(certID)) {
                    certProperty.setCertActiv("true");
                }
                //Добавляем сертификат клиента в список
                if (!addCerts.contains(certID)) {
                    certList.add(certProperty);
                    addCerts.add(certID);
                    count++;
                }
            }

            if (cryptoKeyRefList.contains(certID)) {
                certProperty.setMSCert(cert);
                certProperty.setCertActiv("true");

                if (!addCerts.contains(certID)) {
                    certList.add(certProperty);
                    addCerts.add(certID);
                    count++;
                }
            }
        }

        if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList)) {
            MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
        }

        return certList;
    }
}
