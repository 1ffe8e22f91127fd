/*
 * Creates or updates local and external organisations in the courier database, along with the
 * records hung on them: sign and encryption keys, folder and user access, CSCP network access,
 * network addresses, abonent groups and recipient lists, plus rows in the qref_org_attrib,
 * qref_org_kpp and Counters tables. Object records go through Session.getCoreManager() and its
 * managers; the qref tables, Counters and network-address deletes use plain SQL on
 * DBMS.getSystemDBMS(). getLocalOrgProperty and getExternalOrgProperty save the organisation
 * before returning it, so the result can go straight into the key, access and network methods. The
 * only shared state is the deleteKeys flag, which setDeleteKeys sets and setSignKey reads.
 */
package com.priretec.courier.action.docedit.proc.save;

import com.priretec.courier.admin.AdminSystemProperties;
import com.priretec.courier.admin.FoldersTemplate;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RecipientList;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.cscp.CSCPAccessContext;
import com.priretec.courier.util.CommonCryptoUtil;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.courier.util.FieldNames;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.ui.MsgBox;
import com.priretec.util.AccessManager;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.OldCoreUtils;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class SaveOrg {

    /**
     * When true, setSignKey starts from an empty list instead of the organisation's stored
     * sign-key levels, so the stored levels are not merged back into the list it writes.
     */
    private boolean deleteKeys = false;

    // Получение или создание локальной организации
    public LocalOrg getLocalOrgProperty(String orgSystemName, String changeOrgSystemName, String orgName, String default_exchange_agrement) throws Exception {
        // Looks the organisation up by its current code, then by the alternate code, and only
        // builds a new one from the folder template if both lookups fail with SQLException.
        LocalOrg localOrg = getLocalOrg(orgSystemName, changeOrgSystemName);
        // The access flag is forced off on every call, for a found organisation as well as a new
        // one.
        localOrg.setToAllOrgsAccess( false);
        setOrgProperty(localOrg, orgSystemName, orgName, default_exchange_agrement);
        // Saved only after the name, code, root folder and exchange agreement are set, so one save
        // stores them all.
        Session.getCoreManager().save(localOrg);
        return localOrg;
    }

    /**
     * Copies code and name onto the organisation and resolves the exchange agreement by name; for
     * a LocalOrg the root folder is renamed to the organisation name as well.
     */
    private void setOrgProperty(Org org, String orgSystemName, String orgName, String default_exchange_agrement) throws Exception {
        org.setSystemName(orgSystemName);
        org.setName(orgName);
        if (org instanceof LocalOrg) {
            RootFolder rf = ((LocalOrg) org).getRootFolder();
            rf.setName(orgName);
            // The renamed root folder is stored on its own here, before it is attached back to the
            // organisation.
            Session.getCoreManager().save(rf);
            ((LocalOrg) org).setRootFolder(rf);
        }
        org.setExchangeAgreement(Session.getCoreManager()
                .getExchangeManager().getExchangeAgreement(default_exchange_agrement));
    }

    /**
     * Only SQLException from a lookup triggers the next fallback; any other exception reaches the
     * caller. A new organisation built here is not saved yet; getLocalOrgProperty saves it.
     */
    private LocalOrg getLocalOrg(String orgSystemName, String changeOrgSystemName) throws Exception {
        LocalOrg localOrg;
        try {
            localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgSystemName);
        } catch (SQLException e) {
            try {
                localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(changeOrgSystemName);
            } catch (SQLException e1){
                // courier.cfg is installed as the default configuration before the template file
                // is located and read for the new organisation.
                ConfigProp prop = new ConfigProp("courier.cfg");
                ConfigFactory.setDefaultConfig(prop);
                localOrg = getNewLocalOrg();
            }
        }
        return localOrg;
    }

    /**
     * Parses the new-organisation XML, reads its first RootFolder element into a FoldersTemplate,
     * and gives the new organisation the template's root, default and trash folders.
     */
    private LocalOrg getNewLocalOrg() throws Exception {
        Document xdoc = DOMTools.createDocument(false, getFileConfig());
        LocalOrg newOrg = new LocalOrg();
        Element rootElement = getRootFolder(xdoc);
        FoldersTemplate template = new FoldersTemplate();
        template.read(rootElement);
        RootFolder rootFolder = template.getRootFolder();
        Folder defaultFolder = template.getDefaultFolder();
        Folder trashFolder = template.getTrashFolder();
        newOrg.setRootFolder(rootFolder);
        newOrg.setDefaultFolder(defaultFolder);
        newOrg.setTrashFolder(trashFolder);
        return newOrg;
    }

    /**
     * The file is resolved by ConfigHelper from the NewOrgDesc property name together with the
     * name neworg.xml.
     */
    private File getFileConfig() {
        return ConfigHelper.getInstance().getConfigFile(AdminSystemProperties.NewOrgDesc.name(), "neworg.xml");
    }

    /**
     * Per the DOM API, item(0) returns null when the document has no RootFolder element, so null
     * is passed on to FoldersTemplate.read in that case.
     */
    private Element getRootFolder(Document xdoc) {
        NodeList list = xdoc.getElementsByTagName("RootFolder");
        return (Element) list.item(0);
    }

    /**
     * @param org               organisation
     * @param certabonent       таблица сертификатов абонента
     * @param keyStore          хранилище сертификатов
     * @param userList          пользователи, получающие доступ к ключам (может быть null)
     * @throws Exception error
     */
    public void setAbonentSignKey(Org org, IDocTable certabonent, KeyStore keyStore, List<User> userList) throws Exception {
        // Each row of the certificate table yields at most one key level, with the level taken
        // from that row's SIGN_VAR column. Unlike setSignKey, the levels are not merged with the
        // ones already stored for the organisation.
        List<SignKeyLevel> signKeys = new ArrayList<>();
        Iterator<ITableRow> iterator = certabonent.getRows();
        while (iterator.hasNext()) {
            ITableRow iTableRow = iterator.next();
            String publicKeyRef = iTableRow.getValue(FieldNames.REG_INFO_CERT_ID).toString();
            // A certificate in the key store is turned into a found-or-new SignKey; without one,
            // the key must already exist in the database under that reference, and an SQLException
            // becomes an UpdateException.
            MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
            SignKey signKey;
            if (cert != null) {
                String keyName = CommonCryptoUtil.getCertIssuer(cert);
                signKey = getSignKey(cert, org.getExchangeAgreement(), keyName);
            } else {
                try {
                    signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef);
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка сохранеия ключа подписи:  (" + publicKeyRef + ")\n" + ex.getMessage());
                }
            }
            // A reference that resolves to no key is skipped, so it adds neither a level nor user
            // access.
            if (signKey != null) {
                String keyType = iTableRow.getValue("SIGN_VAR").toString().trim();
                SignKeyLevel signKeyLevel = new SignKeyLevel(signKey, Session.getCoreManager().getSignManager().getSignLevelByName(keyType));
                // The key is saved before it goes into the level list and the user access lists,
                // so new keys from getSignKey exist in the database when those lists are written.
                Session.getCoreManager().save(signKey);
                signKeys.add(signKeyLevel);
                // For each user, the key is added to that user's current key list if missing, and
                // the whole list is written back. The write happens even when the key was already
                // present.
                if (userList != null) {
                    for (User user : userList) {
                        List<SignKey> userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
                        if (!userKeys.contains(signKey)) {
                            userKeys.add(signKey);
                        }
                        AccessManager.setAccess(Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
                    }
                }
            }
        }
        try {
            // When no row produced a key, the organisation's stored levels are left untouched.
            if (!signKeys.isEmpty()) {
                Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signKeys);
            }
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка сохранения ключей подписи" + ex.getMessage());
        }
    }

    /**
     * @param org                   organisation
     * @param certIdLocalOrgMap     ссылка на открытый ключ -> признак блокирующего ключа
     * @param keyStore              хранилище сертификатов
     * @param userList              пользователи, получающие доступ к ключам (может быть null)
     * @param signType              имя уровня подписи
     * @throws Exception error
     */
    public void setSignKey(Org org, Map<String, Boolean> certIdLocalOrgMap, KeyStore keyStore, List<User> userList, String signType) throws Exception {
        // Merges keys from the map with the levels already stored, unless deleteKeys is set. Every
        // key in the map gets the same level, signType, plus its own blocking flag from the map
        // value.
        List<SignKeyLevel> signKeyLevelList = deleteKeys ? new ArrayList<SignKeyLevel>() : Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
        List<SignKeyLevel> newKeyLevelList = new LinkedList<>();
        Set<String> certIdLocalOrgList = certIdLocalOrgMap.keySet();
        for (String publicKeyRef : certIdLocalOrgList) {
            // Each map value must be non-null: the Boolean is unboxed here.
            boolean isBlockingKey = certIdLocalOrgMap.get(publicKeyRef);
            MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
            SignKey signKey;
            if (cert != null) {
                String keyName = CommonCryptoUtil.getCertIssuer(cert);
                signKey = getSignKey(cert, org.getExchangeAgreement(), keyName);
            } else {
                try {
                    signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publicKeyRef);
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка сохранеия ключа подписи:  (" + publicKeyRef + ")\n" + ex.getMessage());
                }
            }
            if (signKey != null) {
                // Every key gets the same level from signType; only the blocking flag differs from
                // key to key.
                SignKeyLevel signKeyLevel = new SignKeyLevel(signKey,
                        Session.getCoreManager().getSignManager().getSignLevelByName(signType), isBlockingKey);
                Session.getCoreManager().save(signKey);
                newKeyLevelList.add(signKeyLevel);
                if (userList != null) {
                    for (User user : userList) {
                        List<SignKey> userKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user);
                        if (!userKeys.contains(signKey)) {
                            userKeys.add(signKey);
                        }
                        AccessManager.setAccess(Session.getCoreManager().getDBMS(), "SignKey", user, userKeys);
                    }
                }
            }
        }
        try {
            // Stored levels are appended after the new ones when the list does not already contain
            // them. Example: stored A and B, map yields B and C, so the list becomes B, C, A when
            // the stored B equals the new B. If no key resolves, nothing is written, even with
            // deleteKeys set.
            if (!newKeyLevelList.isEmpty()) {
                for (SignKeyLevel signKeyLevel : signKeyLevelList) {
                    if (!newKeyLevelList.contains(signKeyLevel)) {
                        newKeyLevelList.add(signKeyLevel);
                    }
                }
                Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, newKeyLevelList);
            }
        } catch (SQLException ex) {
            throw new UpdateException("Ошибка сохранения ключей подписи" + ex.getMessage());
        }
    }

    /**
     * Looks the key up by certificate id and by the sign algorithm name and provider of the
     * exchange agreement. If it is not found, it builds an unsaved key named keyName with an empty
     * private-key reference and the certificate's validity dates; callers save it.
     */
    public SignKey getSignKey(MSCertificate msCert, ExchangeAgreement exchangeAgreement,
                              String keyName) throws SQLException {
        SignKey signKey;
        try {
            signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(msCert.getID(),
                    exchangeAgreement.getSignAlgorithm().getAlgName(),
                    exchangeAgreement.getSignAlgorithm().getProvider());
        } catch (EDBObjectNotFound ex) {
            // Only EDBObjectNotFound counts as "absent"; an SQLException from the lookup goes to
            // the caller.
            signKey = null;
        }
        if (signKey == null) {
            signKey = new SignKey();
            signKey.setName(keyName);
            signKey.setPublicKeyRef(msCert.getID());
            signKey.setPrivateKeyRef("");
            signKey.setAlgorithm(exchangeAgreement.getSignAlgorithm());
            signKey.getInfo().setBeginDate(msCert.getValidFromDate());
            signKey.getInfo().setEndDate(msCert.getValidToDate());
        }
        return signKey;
    }

    /*
     * Устанавливает ключи шифрования организации по ссылкам на открытые ключи
     * */
    public void setCryptoKey(Org org, List<String> cryptoCertIdLocalOrgList, KeyStore keyStore) throws Exception {
        // Null or empty references are skipped, and a key already collected is not added twice, so
        // repeated references give one entry.
        List<CryptoKey> cryptoKeys = new ArrayList<>(0);
        for (String publicKeyRef : cryptoCertIdLocalOrgList) {
            if (publicKeyRef == null || publicKeyRef.length() == 0) {
                continue;
            }
            MSCertificate cert = (MSCertificate) keyStore.getCertificate(publicKeyRef);
            CryptoKey cryptoKey;
            // A certificate in the key store yields a found-or-new key that is saved at once.
            // Lookup errors become UpdateException; save errors become a plain Exception that
            // names the certificate issuer.
            if (cert != null) {
                try {
                    String keyName = CommonCryptoUtil.getCertIssuer(cert);
                    cryptoKey = getCryptoKey(keyName, cert, org.getExchangeAgreement());
                } catch (SQLException ex) {
                    throw new UpdateException("Ошибка получения ключа шифрования:  (" + publicKeyRef + ")\n" + ex.getMessage());
                }
                try {
                    Session.getCoreManager().save(cryptoKey);
                } catch (SQLException ex) {
                    throw new Exception("Ошибка сохранения ключа шифрования: "
                            + CommonCryptoUtil.getCertIssuer(cert)+ " (" + publicKeyRef + ")\n" + ex.getMessage());
                }
            } else {
                // Without a certificate, the key must already be stored under this reference; this
                // lookup is not wrapped, so its exceptions reach the caller unchanged.
                cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(publicKeyRef);
            }
            if (cryptoKey != null && !cryptoKeys.contains(cryptoKey)) {
                cryptoKeys.add(cryptoKey);
            }
        }
        try {
            // The organisation's encryption key list is written only when at least one key was
            // resolved; otherwise the stored list stays as it was.
            if (!cryptoKeys.isEmpty()) {
                Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, cryptoKeys);
            }
        } catch (SQLException ex) {
            throw new Exception("Ошибка установки ключей шифрования" + ex.getMessage());
        }
    }

    /**
     * Unlike getSignKey, the lookup uses only the certificate id, not the algorithm. A new key
     * takes the crypto algorithm of the exchange agreement and is returned unsaved.
     */
    protected CryptoKey getCryptoKey(String cryptoKeyName, MSCertificate cert, ExchangeAgreement orgExchange) throws SQLException {
        CryptoKey cryptoKey;
        try {
            cryptoKey = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(cert.getID());
        } catch (EDBObjectNotFound ex) {
            cryptoKey = null;
        }
        if (cryptoKey == null) {
            cryptoKey = new CryptoKey();
            cryptoKey.setName(cryptoKeyName);
            cryptoKey.setPublicKeyRef(cert.getID());
            cryptoKey.setPrivateKeyRef("");
            cryptoKey.setAlgorithm(orgExchange.getCryptoAlgorithm());
            cryptoKey.getInfo().setBeginDate(cert.getValidFromDate());
            cryptoKey.getInfo().setEndDate(cert.getValidToDate());
        }
        return cryptoKey;
    }

    /**
     * Grants every user group access level 2 on the organisation's root folder, but only to groups
     * whose ACL has no entry for that folder yet.
     */
    public void setOrgFolderAccess( LocalOrg org) throws Exception {
       List<UserGroup> groups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
       DBMS db = Session.getCoreManager().getDBMS();
       RootFolder rootFolder = org.getRootFolder();
       // the groups' access lists name folders of every local organisation: load their trees (as OrgUpgradeTask does)
       Session.getCoreManager().getOrgManager().getLocalOrgList();
       for( UserGroup group :groups) {
           FolderACL acl = FolderACL.getFolderACL(db, group);
           FolderACL.AccessControl ac = acl.getAccessControl(rootFolder);
           // Groups that already have an entry keep their existing level, and their ACL is not
           // saved again.
           if (ac==null) {
               ac = new FolderACL.AccessControl( rootFolder);
               ac.setAccessLevel(2);
               acl.addAccessControl( ac);
               acl.save( db, group);
           }
       }
    }

    /**
     * Adds the organisation to each user's list of accessible local organisations. The access list
     * is rewritten only for users who lacked it.
     */
    public void setUserAccess( LocalOrg org) throws Exception{
       List<User> users = Session.getCoreManager().getUserManager().getUserList();
       for (User user : users) {
            List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(user);
            if (!orgs.contains(org)) {
                DBMS db = Session.getCoreManager().getDBMS();
                orgs.add(org);
                AccessManager.setAccess(db, "LocalOrg", user, orgs);
            }
        }
    }

    /**
     *
     * @param abonent_transport_type - Название транспорта для данной организации
     */
    public void setCSCPNetworkAccess(LocalOrg localOrg, DocContent docContent,  String abonent_transport_type) throws Exception {
        // ISDIALUP turns dial-up on only for the exact value "1"; any other value means no
        // dial-up.
        String address = docContent.getField("SERVERADDRESS").getValue();
        String port = docContent.getField("SERVERPORT").getValue();
        boolean isDialUp = docContent.getField("ISDIALUP").getValue().equals("1");

        List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
        List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();

        boolean isUpdateTransport = false;
        // Every existing access whose transport type matches, ignoring case, gets its context
        // updated, so several matching accesses are all changed.
        for (NetworkAccess networkAccess : naList) {
           String typeName;
            try {
                typeName = networkAccess.getTransportNetwork().getTypeName();
            } catch (NoSuchMethodError ex) {
                typeName = OldCoreUtils.getTransportTypeName(networkAccess);
            }
            if (typeName.equalsIgnoreCase(abonent_transport_type)) {
                CSCPAccessContext accessContext = getCSCPContext(networkAccess.getContext(), address, port);
                accessContext.setUseDUN(isDialUp);
                // With dial-up on, the entry name, user and password come from the document
                // fields, and the phone list comes from the PHONE column of the phone table,
                // skipping rows with no value. With it off, only the entry name and phone list are
                // reset.
                if (isDialUp) {
                    accessContext.setDUNEntryName(docContent.getField("DIALUPNAME").getValue());
                    accessContext.setDUNUserName(docContent.getField("DIALUPUSER").getValue());
                    accessContext.setDUNPassword(docContent.getField("DIALUPPASSWORD").getValue());

                    IDocTable phoneTable = docContent.getTable("phone");
                    Vector<String> pList = new Vector<>(1);

                    Iterator<ITableRow> iTableRow = phoneTable.getRows();
                    while (iTableRow.hasNext()) {
                        ITableRow tableRow = iTableRow.next();
                        Object phone = tableRow.getValue("PHONE");
                        if (phone != null) {
                            pList.add(phone.toString());
                        }
                    }
                    PhoneNumberList phoneNumberList = new PhoneNumberList();
                    phoneNumberList.setList(pList);
                    accessContext.setPhoneList( phoneNumberList);
                } else {
                    accessContext.setDUNEntryName("");
                    accessContext.setPhoneList(new PhoneNumberList());
                }
                networkAccess.setContext(accessContext);
                isUpdateTransport = true;
            }
        }
        // With no matching access, a new one is created for the transport network whose type name
        // equals the requested one exactly. The last match in the list wins. The new access gets
        // only the server address and port, not dial-up settings.
        if (!isUpdateTransport) {
            try {
                TransportNetwork tn = null;
                for (TransportNetwork transportNetwork : tnList) {
                    if (transportNetwork.getTypeName().equals(abonent_transport_type)) {
                        tn = transportNetwork;
                    }
                }
                if (tn == null) {
                    throw new Exception("Не найден способ связи: " + abonent_transport_type);
                }
                NetworkAccess na = new NetworkAccess(localOrg);
                na.setTransportNetwork(tn);
                na.setName( tn.getName());
                na.setToAllOrgsAccess(false);
                na.setContext(getCSCPContext( na.getContext(), address, port));
                naList.add(na);
            } catch (Exception e) {
                String msg = "Ошибка добавления способа связи " + abonent_transport_type + " необходима ручная настройка.\nСвяжитесь со службой поддержки";
                MsgBox.showErrorMessage(msg);
                Log.error(msg, e);
            }
        }
        // The whole list is written back for the organisation, including the accesses updated in
        // place and any new one.
        Session.getCoreManager().getNetworkManager().setListForOrg( localOrg, naList);
    }

    /**
     * Reuses the given context, which must be a CSCPAccessContext, or creates a new one. A port
     * that is not a number is ignored, so "abc" keeps the previous port, or the new context's
     * default. The address is set in every case.
     */
    private CSCPAccessContext getCSCPContext(AccessContext accessContext, String address, String port) {
        CSCPAccessContext cSCPAccessContext = (accessContext != null)
                ? (CSCPAccessContext) accessContext
                : new CSCPAccessContext();
        try {
            cSCPAccessContext.setServerPort(Integer.parseInt(port));
        } catch (NumberFormatException ex) {}
        cSCPAccessContext.setServerAddress(address);
        return cSCPAccessContext;
    }
    /**
     *
     * @param systemName  - код организации
     * @param orgAttrub  - значения атрибутов организации по именам столбцов
     */
    public void setOrgInn(String systemName,  Map<String, String> orgAttrub ) throws Exception {
        // Inserts or updates the qref_org_attrib row for the organisation. The map keys are used
        // as column names, and every value is bound as a string.
        boolean isUpgr = false;

        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "SELECT * FROM qref_org_attrib WHERE SYSTEMNAME=?";
        dbms.openTransaction();
        try {
            PreparedStatement stmtDelete = dbms.prepareStatement(delet_query);
            try {
                stmtDelete.setString(1, systemName);
                ResultSet rs =  stmtDelete.executeQuery();
                try {
                    // Any existing row with this SYSTEMNAME selects the UPDATE branch; otherwise a
                    // row is inserted.
                    if( rs.next() ) {
                        isUpgr = true;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmtDelete.close();
            }
            if (!isUpgr) {

                // The insert needs at least one key. Example: keys INN and KPP give "INSERT INTO
                // qref_org_attrib (INN, KPP) VALUES  (?, ?)". The systemName argument is not bound
                // here, so the row gets a SYSTEMNAME only if the map carries that key.
                StringBuffer insert_start = new StringBuffer("INSERT INTO qref_org_attrib (");
                StringBuffer insert_end = new StringBuffer(" (");
                Iterator<String> it = orgAttrub.keySet().iterator();
                while( it.hasNext()) {
                    insert_start.append(it.next());
                    if( it.hasNext()) {
                        insert_start.append(", ");
                        insert_end.append("?, ");
                    }  else {
                        insert_start.append(")");
                        insert_end.append("?)");
                    }
                }
                insert_start.append(" VALUES ").append(insert_end);
                PreparedStatement stmtInsert = dbms.prepareStatement(insert_start.toString());
                int i =1;
                // Values are bound in a second pass over the same key set, so parameter i matches
                // the i-th column of the statement built above.
                it = orgAttrub.keySet().iterator();
                try {
                    while (it.hasNext()) {
                        String value = orgAttrub.get(it.next());
                        stmtInsert.setString(i++, value);
                    }
                    stmtInsert.executeUpdate();
                } finally {
                    stmtInsert.close();
                }
            } else {
                // The SYSTEMNAME key, matched ignoring case, is left out of the SET list because
                // it identifies the row. Example: keys INN, SYSTEMNAME, KPP give "SET INN=?,
                // KPP=? WHERE SYSTEMNAME=?", with INN bound at 1, KPP at 2 and systemName at 3.
                StringBuffer insert = new StringBuffer("UPDATE qref_org_attrib SET ");
                Iterator<String> it = orgAttrub.keySet().iterator();
                boolean first = true;
                while( it.hasNext()) {
                    String key = it.next();
                    if (key.equalsIgnoreCase("SYSTEMNAME")) {
                        continue;
                    }
                    // разделитель ставится перед столбцом, т.к. SYSTEMNAME может оказаться последним
                    if (!first) {
                        insert.append(",  ");
                    }
                    first = false;
                    insert.append(key);
                    insert.append("=?");
                }
                insert.append(" WHERE SYSTEMNAME=?");
                PreparedStatement stmtUpgrade = dbms.prepareStatement(insert.toString());
                int i =1;
                it = orgAttrub.keySet().iterator();
                try {
                    while (it.hasNext()) {
                        String key = it.next();
                        if (key.equalsIgnoreCase("SYSTEMNAME")){
                            continue;
                        }
                        String value = orgAttrub.get(key);
                        stmtUpgrade.setString(i++, value);
                    }
                    // After the loop, i is one past the last SET parameter, which is the WHERE
                    // placeholder.
                    stmtUpgrade.setString(i, systemName);
                    stmtUpgrade.executeUpdate();
                } finally {
                    stmtUpgrade.close();
                }
            }
            // If any statement throws, the commit is skipped and closeTransaction in the finally
            // block ends the transaction.
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     *
     * @param systemName - код организации
     * @param kpp - список КПП компании
     */
    public void setOrgKPP(String systemName, List<String> kpp) throws Exception{
        // Replaces all KPP rows of the organisation in one transaction: delete the old rows,
        // insert the new ones with consecutive IDs, then refresh the Counters entry.
        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "DELETE FROM qref_org_kpp WHERE SYSTEMNAME=?";
        dbms.openTransaction();
        try {
            PreparedStatement stmtDelete = dbms.prepareStatement(delet_query);
            try {
                stmtDelete.setString(1, systemName);
                stmtDelete.executeUpdate();
            } finally {
                stmtDelete.close();
            }

            // The current maximum is read after the delete. Example: with a maximum of 7 and two
            // KPP values, the new rows get IDs 8 and 9. On an empty table the first ID is 1.
            int count = getCount() +1;
            for (String kpp_str : kpp) {
                String insert_query = "INSERT INTO qref_org_kpp (ID, KPP, SYSTEMNAME) VALUES (?, ?, ?)";
                PreparedStatement stmtInsert = dbms.prepareStatement(insert_query);
                try {
                    stmtInsert.setInt(1, count);
                    stmtInsert.setString(2, kpp_str);
                    stmtInsert.setString(3, systemName);
                    stmtInsert.executeUpdate();
                    count++;
                } finally {
                    stmtInsert.close();
                }
            }
            // An empty KPP list just clears the organisation's rows; the counter is still
            // refreshed.
            updateCountKPP();
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    /**
     * Reads MAX(ID) under a connection lock. On an empty table, MAX returns SQL NULL, which getInt
     * reads as 0.
     */
    private int getCount() throws SQLException {
        int count = 0;
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "SELECT max(ID) FROM qref_org_kpp";
        dbms.lockConnection();
        try {
            PreparedStatement stmt = dbms.prepareStatement(query);
            try {
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        count = rs.getInt(1);
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } finally {
            dbms.releaseConnection();
        }
        return count;
    }

    /**
     * Sets the Counters entry named qref_org_kpp to the table's current MAX(ID) by deleting the
     * row and inserting it again. It opens no transaction of its own; setOrgKPP calls it before
     * its commit.
     */
    private void updateCountKPP() throws SQLException {
        DBMS dbms = DBMS.getSystemDBMS();
        String delet_query = "DELETE FROM Counters WHERE Name = ?";
        PreparedStatement stmtDelete = dbms.prepareStatement(delet_query);
        try {
            stmtDelete.setString(1, "qref_org_kpp");
            stmtDelete.executeUpdate();
        } finally {
            stmtDelete.close();
        }
        String insert_query = "INSERT INTO Counters (Name,LastID) SELECT ?, MAX(ID) FROM qref_org_kpp";
        PreparedStatement stmtInsert = dbms.prepareStatement(insert_query);
        try {
            stmtInsert.setString(1, "qref_org_kpp");
            stmtInsert.executeUpdate();
        } finally {
            stmtInsert.close();
        }
    }

    /**
     * Lookup failure with SQLException yields a fresh ExternalOrg. Either way the code, name and
     * agreement are set and the organisation is saved, so it has a DBID for setNetworkAddress.
     */
    public ExternalOrg getExternalOrgProperty(String orgSystemName, String orgName, String default_exchange_agrement) throws Exception {
        ExternalOrg extOrg;
        try {
            extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(orgSystemName);
        } catch (SQLException e) {
            extOrg = new ExternalOrg();
        }
        setOrgProperty(extOrg, orgSystemName, orgName, default_exchange_agrement);
        Session.getCoreManager().save(extOrg);
        return extOrg;
    }

    /**
     *
     * @param abonent_transport_type - код транспорта
     * @param email - email abonenta
     */
    public void setNetworkAddress(ExternalOrg extOrg, String abonent_transport_type, String email) throws Exception{
        // All old addresses are deleted, and that delete is committed before the transport is
        // looked up, so if the transport is not found the organisation is left with no address and
        // only an error dialog is shown.
        deleteNetworkAddress(extOrg.getDBID());
        List<TransportNetwork> tnList = Session.getCoreManager().getNetworkManager().getTransportNetworkList();
        try {
            TransportNetwork tn = null;
            for (TransportNetwork transportNetwork : tnList) {
                // Matching here ignores case, unlike the exact match used when creating a CSCP
                // access; the last match in the list wins.
                if (transportNetwork.getTypeName().equalsIgnoreCase(abonent_transport_type)) {
                    tn = transportNetwork;
                }
            }
            if (tn == null) {
                throw new Exception("Не найден способ связи: " + abonent_transport_type);
            }
            NetworkAddress na = new NetworkAddress();
            na.setTransportNetwork(tn);
            na.setAddress( email);
            na.setOrg( extOrg);
            Session.getCoreManager().save(na);
        } catch (Exception e) {
            String msg = "Ошибка добавления способа связи " + abonent_transport_type
                    + " необходима ручная настройка.\nСвяжитесь со службой поддержки";
            MsgBox.showErrorMessage(msg);
            Log.error(msg, e);
        }
    }

    /**
     * Удаление сетевых адресов организации
     * @param dbid - DB id organization
     */
    public void deleteNetworkAddress(int dbid) throws Exception {
        // Removes every NetworkAddress row of the organisation with this DBID in its own committed
        // transaction.
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "DELETE FROM NetworkAddress WHERE Org=?";
        dbms.openTransaction();
        try {
            PreparedStatement stmt = dbms.prepareStatement(query);
            try {
                stmt.setInt(1, dbid);
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
            dbms.commitTransaction();
        } finally {
            dbms.closeTransaction();
        }
    }

    public void deleteNetworkAccess(LocalOrg localOrg) throws Exception {
        // Unlike deleteNetworkAddress, this delete opens no transaction of its own.
        DBMS dbms = DBMS.getSystemDBMS();
        String query = "DELETE FROM NetworkAccess WHERE LocalOrg=?";
        PreparedStatement stmt = dbms.prepareStatement(query);
        try {
            stmt.setInt(1, localOrg.getDBID());
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
    }

    /**
     * A lookup that fails with SQLException creates and saves a new group with the given name, so
     * the result is always a group under that name.
     */
    public AbonentGroup getAbonentGroup (String abonentgroup) throws Exception {
        AbonentGroup ag;
        try {
            ag = Session.getCoreManager().getOrgManager().getAbonentGroup(abonentgroup);
        } catch (SQLException e) {
            ag = new AbonentGroup(abonentgroup);
            Session.getCoreManager().save(ag);
        }
        return ag;
    }

    public void setAbonentToAbonentGroup(AbonentGroup sosAbonentGroup, List<ExternalOrg> abonents) throws SQLException {
        Session.getCoreManager().getOrgManager().setAbonents(sosAbonentGroup, abonents);
    }

    /**
     * Finds the recipient list by name ignoring case, taking the first match, or creates and saves
     * one. The group is then appended to the list's abonent groups, and access is written only if
     * the group was missing.
     */
    public void setAbonentGroupToRecepientList(AbonentGroup abonentGroup, String recipientListName) throws Exception {
        List<RecipientList> recipientLists = Session.getCoreManager().getOrgManager().getRecipientLists();
        RecipientList recipient=null;
        for (RecipientList recipientList : recipientLists) {
            if (recipientList.getName().equalsIgnoreCase(recipientListName)) {
                recipient = recipientList;
                break;
            }
        }
        if (recipient == null) {
            recipient = new RecipientList(recipientListName);
            Session.getCoreManager().save(recipient);
        }
        List<AbonentGroup> abonentGroups = Session.getCoreManager().
                getOrgManager().getAbonentGroups(recipient);
        if (!abonentGroups.contains(abonentGroup)) {
            abonentGroups.add(abonentGroup);
            AccessManager.setAccess(DBMS.getSystemDBMS(), "RecipientList", recipient, abonentGroups );
        }
    }

    public void setAbonentGroupToLocalOrg(LocalOrg org, List<AbonentGroup> abonentGroup) throws SQLException {
            Session.getCoreManager().getOrgManager().setAbonentGroups(org, abonentGroup);
    }

    /**
     * Each network access of the organisation is given the same abonent group list. Any failure is
     * shown in an error dialog and logged rather than thrown.
     */
    public void setAbonentGroupToNetwork(LocalOrg localOrg, List<AbonentGroup> abonentGroups) {
       try {
            List<NetworkAccess> naList = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
            for (NetworkAccess access : naList) {
                AccessManager.setAccess(DBMS.getSystemDBMS(), "NetworkAccess", access, abonentGroups );
            }
        } catch (Exception e) {
            String msg = "Ошибка добавления способов связи необходима ручная настройка.\nСвяжитесь со службой поддержки";
            MsgBox.showErrorMessage(msg);
            Log.error(msg, e);
        }
    }


    /**
     * For each user group, missing abonent groups are appended, and the list is written once per
     * appended group. Example: two missing groups mean two writes for that user group, the second
     * one carrying both.
     */
    public void setAbonentGroupToUsers(List<AbonentGroup> addAbonentGroups) throws Exception {
        List<UserGroup> userGroups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
        for( UserGroup userGroup : userGroups ) {
            List<AbonentGroup> userAbonentGroups = Session.getCoreManager().getOrgManager().getAbonentGroups( userGroup);
            for (AbonentGroup addAbonentGroup : addAbonentGroups) {
                if (!userAbonentGroups.contains(addAbonentGroup)){
                    userAbonentGroups.add(addAbonentGroup);
                    Session.getCoreManager().getOrgManager().setAbonentGroups(userGroup, userAbonentGroups);
                }
            }
        }
    }

    /**
     * Must be called before setSignKey to change how it merges stored key levels; the flag stays
     * set for later calls on this instance.
     */
    public void setDeleteKeys(boolean deleteKeys) {
        this.deleteKeys = deleteKeys;
    }
}
