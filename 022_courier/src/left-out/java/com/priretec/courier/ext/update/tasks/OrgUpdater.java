package com.priretec.courier.ext.update.tasks;

import com.priretec.courier.admin.NewOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.UserGroup;
import com.priretec.courier.doc.crypto.CryptoAlgorithm;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMS;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds or creates the local organization described by one OrgDoc, then applies its name, keys,
 * folder and user access, correspondent group and dictionary updates. Every change is saved
 * through Session's core manager as it is made.
 */
class OrgUpdater {
    private static final String BANK_SYSTEM_NAME = "BANK_SYSTEMNAME"; // название поля для проверки на существование внешней организации
    private static final String SYSTEM_NAME = "SystemName"; // название поля для проверки на существование локальной организации
    private static final String USE_FLAG = "1"; // значение флага "используется"

    private OrgDoc doc; // документ
    private String orgToReplace; // обновляемая организация
    /**
     * Holds both DictUpdate and DictTableUpdate entries. All dictUpdate elements are added before
     * any dictTableUpdate element, and updateDicts runs them in that order.
     */
    private List<DictUpdate> dictUpdates = new ArrayList<DictUpdate>(1); // обновления справочников

    /**
     * With this constructor orgToReplace stays null and no dictionary updates are configured, so
     * getLocalOrg starts its lookup with a null system name.
     */
    OrgUpdater(OrgDoc doc) throws Exception {
        this.doc = doc;
    }

    OrgUpdater(OrgDoc doc, File config) throws Exception {
        this.doc = doc;
        Document xdoc = DOMTools.createDocument(false, config);

        Element xroot = xdoc.getDocumentElement();
        // An absent attribute gives an empty string, not null, so getLocalOrg always tries a
        // lookup with this value first.
        orgToReplace = xroot.getAttribute("replaceOrgIfExist"); // обновляемая организация

        // настройка обновляемых справочников
        initDictUpdate(xroot);
        initDictTableUpdate(xroot);

        // настройка обновляемых полей документа
        initOrgDoc(xroot);
    }

    private void initOrgDoc(Element xroot) {
        doc.init(xroot);
    }

    private void initDictTableUpdate(Element xroot) throws Exception {
        // getElementsByTagName searches the whole subtree, so nested dictTableUpdate elements are
        // picked up as well as direct children.
        NodeList xlist = xroot.getElementsByTagName("dictTableUpdate");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            dictUpdates.add(new DictTableUpdate((Element) xlist.item(i)));
        }
    }

    private void initDictUpdate(Element xroot) throws Exception {
        NodeList xlist = xroot.getElementsByTagName("dictUpdate");
        int n = xlist.getLength();
        for (int i = 0; i < n; i++) {
            dictUpdates.add(new DictUpdate((Element) xlist.item(i)));
        }
    }

    /**
     * Возвращает локальную организацию, найденную по orgToReplace или по SYSTEM_NAME из документа,
     * иначе возвращает новую локальную организацию
     *
     * @return обновляемая организация
     */
    LocalOrg getLocalOrg() throws Exception {
        // Lookup order is orgToReplace, then the document's SystemName field, then a new
        // organization. Only EDBObjectNotFound moves on to the next step; any other exception
        // propagates. A new organization is not saved here; configureLocalOrg saves it.
        LocalOrg result;

        try {
            result = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgToReplace); // ищем по orgToReplace

        } catch (EDBObjectNotFound ex1) { // не удалось найти организацию по orgToReplace, ищем по данным документа на обновление

            try {
                result = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(doc.getFieldValue(SYSTEM_NAME)); // проверяем по SYSTEM_NAME

            } catch (EDBObjectNotFound ex2) { // не нашли организацию и по SYSTEM_NAME, поэтому выходной результат вернем в виде новой локальной организации
                result = (LocalOrg) NewOrg.readXML(false);
            }
        }
        return result;
    }

    ExternalOrg getExternalOrg() throws Exception {
        // Returns null when BANK_SYSTEMNAME is null or empty. An organization that is found is
        // returned unchanged. Only a newly created one is configured, and configureExternalOrg
        // saves it at once.
        String extOrgSystemName = doc.getFieldValue(BANK_SYSTEM_NAME);
        ExternalOrg result = null;

        if (extOrgSystemName != null && extOrgSystemName.length() != 0) { // проверяем, был ли получен SYSTEM_NAME внешней организации

            try {
                result = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(extOrgSystemName); // находим внешнюю организацию по значению SYSTEM_NAME

            } catch (EDBObjectNotFound ex) { // не нашли организацию по SYSTEM_NAME, создаем новую внешнюю организацию
                result = (ExternalOrg) NewOrg.readXML(true);
                configureExternalOrg(result);
            }
        }
        return result;
    }

    void configureLocalOrg(LocalOrg org) throws SQLException {
        org.setName(doc.getFieldValue("Name")); // установили наименование

        org.setSystemName(doc.getFieldValue(SYSTEM_NAME)); // установили SYSTEM_NAME

        String agreementId = doc.getFieldValue("Format"); // сохраняем соглашение обмена
        ExchangeAgreement agreement = Session.getCoreManager().getExchangeManager().getExchangeAgreement(agreementId);
        org.setExchangeAgreement(agreement);

        RootFolder rootFolder = org.getRootFolder(); // Сохраняем корневую папку для организации
        // Depends on setName above, so the root folder takes the new organization name. The folder
        // is saved before the organization.
        rootFolder.setName(org.getName());
        Session.getCoreManager().save(rootFolder);

        Session.getCoreManager().save(org); // сохраняем организацию
    }

    void configureExternalOrg(ExternalOrg org) throws SQLException {
        org.setName(doc.getFieldValue("BANK")); // установили наименование

        org.setSystemName(doc.getFieldValue(BANK_SYSTEM_NAME)); // установили SYSTEM_NAME

        String webClient = doc.getFieldValue("WEBClient"); // устанавливаем параметры Веб-клиента
        // Only the value "1" turns the thin client on, and any other non-null value turns it off.
        // A missing field leaves the current setting alone.
        if (webClient != null) org.setUsesThinClient(USE_FLAG.compareTo(webClient) == 0);

        String agreementId = doc.getFieldValue("FormatBank"); // сохраняем соглашение обмена
        ExchangeAgreement agreement = Session.getCoreManager().getExchangeManager().getExchangeAgreement(agreementId);
        org.setExchangeAgreement(agreement);

        Session.getCoreManager().save(org);
    }

    /**
     * Устанавливает ключи крипто для локальной организации
     *
     * @param org локальная организация
     */
    void setCryptoKeysForLocalOrg(LocalOrg org) throws SQLException {
        // Both calls go through setCryptoKeyListByOrg, and the single CryptoKey field runs second,
        // so its list is the last one passed. The exchange agreement must already be set by
        // configureLocalOrg, because the key algorithm is read from it.
        setCryptoKeys(org, doc.getTableValue("cryptoClient"));
        setCryptoKey(org);
    }

    private void setCryptoKey(Org org) throws SQLException {
        String keyRef = doc.getFieldValue("CryptoKey"); // идентификатор ключа для криптования
        if (keyRef != null && keyRef.length() != 0) { // проверяем, получили ли мы идентификатор ключа для криптования
            CryptoAlgorithm keyAlg = org.getExchangeAgreement().getCryptoAlgorithm(); // алгоритм ключа криптования задается соглашением обмена
            // The identifier also serves as the name, for lack of a separate name field.
            CryptoKey key = getCryptoKey(keyRef, keyRef, keyAlg); // находим/создаем ключ для криптования

            List<CryptoKey> keys = new ArrayList<CryptoKey>();
            keys.add(key); // созданный/найденный ключ
            Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, keys); // задаем ключ криптования для орг.
        }
    }

    /**
     * Устанавливает ключи крипто для внешней организации
     *
     * @param org внешняя организация
     */
    void setCryptoKeysForExternalOrg(ExternalOrg org) throws SQLException {
        setCryptoKeys(org, doc.getTableValue("crypto"));
        setCryptoKey(org);
    }

    private void setCryptoKeys(Org org, List<Map<String, String>> curtable) throws SQLException {
        // A null table leaves the organization's keys untouched. An empty table still calls
        // setCryptoKeyListByOrg, with an empty list.
        if (curtable != null) {
            List<CryptoKey> keys = new ArrayList<CryptoKey>();
            
            Iterator<Map<String, String>> iter = curtable.iterator();
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();

                String keyRef = row.get("CryptoKey"); // идентификатор ключа для криптования
                String keyName = row.get("CryptoKeyName"); // наименование ключа
                CryptoAlgorithm keyAlg = org.getExchangeAgreement().getCryptoAlgorithm(); // алгоритм ключа криптования задается соглашением обмена
                CryptoKey ckey = getCryptoKey(keyRef, keyName, keyAlg);

                keys.add(ckey);
            }
            Session.getCoreManager().getCryptoManager().setCryptoKeyListByOrg(org, keys); // задаем ключ для криптования
        }
    }

    /**
     * Looks the key up by public key only, so an existing key keeps its own name and algorithm. A
     * new key gets keyRef as both public and private reference, and keyRef as its name when
     * keyName is null or empty. It is saved immediately.
     */
    private CryptoKey getCryptoKey(String keyRef, String keyName, CryptoAlgorithm keyAlg) throws SQLException {
        CryptoKey ck;
        try {
            ck = Session.getCoreManager().getCryptoManager().getCryptoKeyByPublicKey(keyRef); // ищем ключ по идентификатору
        } catch (EDBObjectNotFound ex) { // ключ не найден, создаем новый
            ck = new CryptoKey();
            ck.setName(keyName == null || keyName.length() == 0 ? keyRef : keyName); // если имя не было задано, то добавляем идентификатор
            ck.setPublicKeyRef(keyRef); // устанавливаем идентификатор
            ck.setPrivateKeyRef(keyRef); // устанавливаем идентификатор
            ck.setAlgorithm(keyAlg); // устанавливаем алгоритм
            Session.getCoreManager().save(ck);
        }
        return ck;
    }

    /**
     * Adds a root-folder entry, at access level 2, only for groups that have none yet. Existing
     * entries keep their level. A group's ACL is saved only when an entry was added.
     */
    void setOrgFolderAccess(LocalOrg org) throws SQLException {
        List<UserGroup> groups = Session.getCoreManager().getUserGroupManager().getUserGroupList();
        DBMS db = Session.getCoreManager().getDBMS();
        RootFolder rootFolder = org.getRootFolder();

        Iterator<UserGroup> it = groups.iterator();
        while (it.hasNext()) {
            UserGroup group = it.next();
            FolderACL acl = FolderACL.getFolderACL(db, group); // ACL группы
            FolderACL.AccessControl ac = acl.getAccessControl(rootFolder); // ACL корневой папки выбранной организации

            if (ac == null) // корневая папка не нашлась среди папок ACL, создаем ее доступ
            {
                ac = new FolderACL.AccessControl(rootFolder);
                ac.setAccessLevel(2);
                acl.addAccessControl(ac);
                acl.save(db, group);
            }
        }
    }

    /**
     * Добавляет доступ к организации всем пользователям, у которых его еще нет
     *
     * @param org организация, к которой добавляем доступ
     */
    void setLocalOrgAccess(LocalOrg org) throws SQLException {
        // For each user whose list lacks the organization, adds it and passes the whole list back
        // to AccessManager. The contains check depends on LocalOrg equality.
        List<User> users = Session.getCoreManager().getUserManager().getUserList();
        Iterator<User> iter = users.iterator();
        while (iter.hasNext()) {
            User user = iter.next();
            List<LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(user); // получаем список организаций, к которым есть доступ
            if (!orgs.contains(org)) { // добавляем доступ к организации
                DBMS db = Session.getCoreManager().getDBMS();
                orgs.add(org);
                AccessManager.setAccess(db, "LocalOrg", user, orgs);
            }
        }
    }

    /**
     * Устанавливает ключи подписи для локальной организации
     * @param org локальная организация
     */
    void setSignKeysForLocalOrg(LocalOrg org) throws SQLException {
        // Local sign keys are also granted to every user; external ones in
        // setSignKeysForExternalOrg are not.
        setSignKeys(org, doc.getTableValue("Signs"), true);
    }

    /**
     * Устанавливает ключи подписи для внешней организации
     * @param org внешняя организация
     */
    void setSignKeysForExternalOrg(ExternalOrg org) throws SQLException {
        setSignKeys(org, doc.getTableValue("signsBank"), false);
    }

    /**
     * Устанавливает ключи подписи
     *
     * @param org           организация для выдачи уровней
     * @param curtable      справочник уровней: идентификатор ключа - уровень подписи - наименование ключа
     * @param setAccessForUsers устанавливать ли доступ к подписи для пользователей
     */
    void setSignKeys(Org org, List<Map<String, String>> curtable, boolean setAccessForUsers) throws SQLException {
        // Each row yields one SignKeyLevel, with the level found by its SignLevel name. A null
        // table leaves the organization's keys unchanged.
        if (curtable != null) {
            List<SignKeyLevel> signkeys = new ArrayList<SignKeyLevel>();
            
            Iterator<Map<String, String>> iter = curtable.iterator();
            while (iter.hasNext()) {
                Map<String, String> row = iter.next();

                String publickey = row.get("SignKey"); // идентификатор ключа
                String levelName = row.get("SignLevel"); // уровень подписи
                String signname = row.get("SignName"); // наименование ключа

                SignAlgorithm keyAlg = org.getExchangeAgreement().getSignAlgorithm(); // алгоритм ключа подписи задается соглашением обмена
                final SignKey signKey = initSignKey(publickey, keyAlg, signname, setAccessForUsers);
                signkeys.add(new SignKeyLevel(signKey, Session.getCoreManager().getSignManager().getSignLevelByName(levelName)));
            }
            Session.getCoreManager().getSignManager().setSignKeyLevelListForOrg(org, signkeys);
        }
    }

    private SignKey initSignKey(String publickey, SignAlgorithm keyAlg, String signname, boolean setAccessForUsers) throws SQLException {
        SignKey signKey;
        try {
            // Unlike crypto keys, lookup also matches the algorithm name and provider. A found key
            // keeps its existing name.
            signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(publickey, keyAlg.getAlgName(), keyAlg.getProvider()); // ищем ключ по идентификатору
        } catch (EDBObjectNotFound ex) { // ключ не найден, нужно создать его
            signKey = new SignKey();
            signKey.setName(signname); // устанавливаем название ключа
            signKey.setPublicKeyRef(publickey); // устанавливаем идентификатор
            signKey.setAlgorithm(keyAlg); // устанавливаем алгоритм
            Session.getCoreManager().save(signKey);
        }

        // добавляем подпись к пользователям, если требуется
        if (setAccessForUsers) {
            List<User> users = Session.getCoreManager().getUserManager().getUserList();
            Iterator<User> uiter = users.iterator();
            while (uiter.hasNext()) {
                User user = uiter.next();
                List<SignKey> accKeys = Session.getCoreManager().getSignManager().getSignKeysByUser(user); // получаем список ключей подписи, к которым есть доступ
                if (!accKeys.contains(signKey)) { // добавляем доступ
                    DBMS db = Session.getCoreManager().getDBMS();
                    accKeys.add(signKey);
                    AccessManager.setAccess(db, "SignKey", user, accKeys);
                }
            }
        }

        return signKey;
    }

    /**
     * Обновляет справочники модели
     *
     * @param org локальная организация, системное имя которой передается в обновление справочника
     */
    public void updateDicts(LocalOrg org) throws Exception {
        for (DictUpdate dictUpdate : dictUpdates) {
            // Reads the system name at call time, so it reflects the one set in configureLocalOrg.
            dictUpdate.updateDict(org.getSystemName(), doc); // обновляем справочник
        }
    }

    /**
     * Настраивает доступ к корреспондентам
     */
    public void setAbonentAccess(LocalOrg org) throws Exception {
        // находим корреспондента
        ExternalOrg extOrg = getExternalOrg();

        // Null only when BANK_SYSTEMNAME is empty, and then nothing in this method runs. The
        // external organization's keys are reapplied on every run.
        if (extOrg != null) // корреспондент найден или создан, настраиваем доступ к нему для локальной организации org
        {
            // ключи корреспондента
            setCryptoKeysForExternalOrg(extOrg);
            setSignKeysForExternalOrg(extOrg);

            String groupName = doc.getFieldValue("GROUPCL"); // определяем название "Списка участников платежной системы"
            // With no GROUPCL value, the organization's groups and all-organizations flag are left
            // as they are.
            if (groupName != null && groupName.length() != 0) {
                AbonentGroup abonentGroup = initAbonentGroup(groupName);
                List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(abonentGroup);
                if (!abonents.contains(extOrg)) {
                    abonents.add(extOrg);
                    Session.getCoreManager().getOrgManager().setAbonents(abonentGroup, abonents);
                }

                // добавляем доступ к группе и отключаем доступ ко всем организациям
                List<AbonentGroup> groups = new ArrayList<AbonentGroup>();
                groups.add(abonentGroup);
                // Passes a list holding only this group and turns off access to all organizations.
                // The organization is saved so the flag persists.
                Session.getCoreManager().getOrgManager().setAbonentGroups(org, groups);
                org.setToAllOrgsAccess(false);
                Session.getCoreManager().save(org);
            }
        }
    }

    /**
     * Creates and saves the group when no group has this name.
     */
    private AbonentGroup initAbonentGroup(String groupName) throws SQLException {
        AbonentGroup abonentGroup;
        try {
            abonentGroup = Session.getCoreManager().getOrgManager().getAbonentGroup(groupName);
        } catch (EDBObjectNotFound ex) { // не удалось по названию "Списка участников платежной системы" получить объект группы, создаем группу
            abonentGroup = new AbonentGroup(groupName);
            Session.getCoreManager().save(abonentGroup);
        }
        return abonentGroup;
    }
}
