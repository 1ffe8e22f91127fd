package com.priretec.courier.ext.admin.ccwe.impl;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.util.encoders.Base64;

import ru.priretec.ccee.components.crypto.SignatureKeyInfo;
import ru.priretec.ccee.components.crypto.VerifyResultInfo;
import ru.priretec.ccee.components.repository.RepositoryInfo;
import ru.priretec.ccee.components.repository.SignatureKeyRoleInfo;
import ru.priretec.ccee.components.sigset.SignatureSetInfo;
import ru.priretec.ccee.components.sigset.SignatureTypeInfo;
import ru.priretec.ccee.components.usermgr.UserInfo;
import ru.priretec.ccee.logicnew.LogicException;
import ru.priretec.ccee.logicnew.ejb.AdminUCFacade;

/**
 * Обеспечивает регистрацию сертификата в КИС, а также назначение их пользователям или хранилищам
 */
class SignatureManager {

    /**
     * Every lookup below goes back to this facade and nothing is cached, so each step sees the
     * changes made by the step before it.
     */
    private AdminUCFacade adminUCFacade;

    SignatureManager(AdminUCFacade adminUCFacade) {
        this.adminUCFacade = adminUCFacade;
    }

    /**
     * Регистрирует сертификат в КИС
     *
     * @param certificate - сертификат для регистрации
     * @return идентификатор ключа подписи или null, если сертификат не был зарегистрирован
     * @throws CertificateException если не удалось получить сертификат на основе массива байт
     * @throws RemoteException      если произошла ошибка при взаимодействии с КИС
     * @throws LogicException       если произошла ошибка при взаимодействии с КИС
     */
    String registerCertificate(byte[] certificate)
            throws CertificateException, RemoteException, LogicException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificate));
        // Пытаемся найти сертификат
        SignatureKeyInfo keyInfo = findSignatureKey(cert);
        if (keyInfo == null) {
            // Если его нет,то регистрируем его
            byte[] base64Data = Base64.encode(certificate);
            // Base64 output is ASCII only, so decoding it with the default charset gives the same
            // text.
            String text = new String(base64Data);
            VerifyResultInfo info = adminUCFacade.registryCertificate(text);
            // If the registration result is not valid, keyInfo stays null and the method returns
            // null.
            if (info.isValid()) {
                // Получаем зарегестрированный сертифика
                keyInfo = findSignatureKey(cert);
            }
        }
        return keyInfo != null ? keyInfo.getId() : null;
    }

    /**
     * Регистрирует сертификат с заданным идентификатором, для пользователя, с заданным логином
     * Пользователь должен существовать; если у него уже есть ключ с таким идентификатором, ничего не делается
     * @param userLoginName - логин пользователя
     * @param signKeyId     - зарегистрированный идентификатор ключа
     * @throws RemoteException - если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  - если проибошла ошибка при взаим-ии с КИС
     */
    void registerForUser(String userLoginName, String signKeyId) throws RemoteException, LogicException {
        UserInfo userInfo = adminUCFacade.findUserByLoginName(userLoginName);
        // Проверим наличие подписи за пользователем
        Set keySet = userInfo.getSignatureKeySet();
        if (!keySet.contains(signKeyId)) {
            // Если ее нет то добавим ее пользователю
            String[] oldSignatureSetIds = new String[keySet.size()];
            // The full id list is rebuilt with the new id appended. deleteKeysForUser clears links
            // by passing an empty array, so this call sets the whole list and the old ids must be
            // carried over.
            keySet.toArray(oldSignatureSetIds);
            String[] newSignatureSetIds = new String[oldSignatureSetIds.length + 1];
            System.arraycopy(oldSignatureSetIds, 0, newSignatureSetIds, 0, oldSignatureSetIds.length);
            newSignatureSetIds[oldSignatureSetIds.length] = signKeyId;
            adminUCFacade.setUserSignatureKeyIds(userInfo.getId(), newSignatureSetIds);

        }
    }

    /**
     * Регистрирует сертификат с заданным идентификатором, для организации с заданным имени
     * Организация с заданным именем должна существовать.
     * Недостающие набор подписей, тип подписи и назначение (данного сертификата, данного типа,
     * для данной организации) создаются
     *
     * @param orgSystemName - имя организации
     * @param signSet       - имя набора подписей
     * @param signType      - имя типа подписи
     * @param signKeyId     - идентификатор сертификата
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если произошла ошибка при взаим-ии с КИС
     */
    void registerForRepository(String orgSystemName, String signSet, String signType, String signKeyId)
            throws RemoteException, LogicException {
        // Ищем заданный набор подписи
        SignatureSetInfo signatureSet = findSignatureSetByName(signSet);
        boolean haveSet;
        if (signatureSet == null) {
            // Набор подписи не обноружен, его необходимо создать
            signatureSet = createSignatureSet(signSet);
            // A set that was just created cannot be attached to the repository yet, so the lookup
            // is skipped.
            haveSet = false;
        } else {
            // Проверяем, привязан ли набор подписи к организации
            haveSet = presentSignatureSetInRepository(orgSystemName, signatureSet.getId());
        }
        if (!haveSet) {
            addSignatureSetToRepository(orgSystemName, signatureSet.getId());
        }
        // Ищем заданный тип подписи
        SignatureTypeInfo signatureType = findSignatureTypeByName(signType);
        boolean haveType;
        if (signatureType == null) {
            //Тип подписи не обноружен, его необходимо создать
            signatureType = createSignatureType(signType);
            // A type that was just created cannot belong to any set yet.
            haveType = false;
        } else {
            // Проверяем, присутствует ли данный тип подписи в signatureSet
            haveType = presentSignatureTypeInSignatureSet(signatureSet, signatureType.getId());
        }
        if (!haveType) {
            // The type is added to the local set object, then the whole set is written back.
            signatureSet.addSignatureType(signatureType);
            adminUCFacade.updateSignatureSet(signatureSet);
        }

        // Ищем принадлежность (данного сертификата, данного типа, для данной организации)
        SignatureKeyRoleInfo signatureKeyRole = findSignatureKeyRoleInfo(orgSystemName, signatureType.getId(), signKeyId);
        if (signatureKeyRole == null) {
            createSignatureKeyRoleInfo(orgSystemName, signatureType.getId(), signKeyId);
        }
    }

    /**
     * Добавляет заданный набор подписей к заданной организации
     *
     * @param orgSystemName имя запрашиваемой организации
     * @param setId         идентификатор набора подписей
     * @throws RemoteException     если произошла ошибка в процессе обмена с КИС
     * @throws LogicException      если произошла ошибка в процессе обмена с КИС
     */
    private void addSignatureSetToRepository(String orgSystemName, String setId)
            throws RemoteException, LogicException {
        // The new set id is appended without a duplicate check. The caller only gets here after
        // presentSignatureSetInRepository returned false or the set was just created.
        RepositoryInfo orgInfo = adminUCFacade.findRepositoryByName(orgSystemName);
        String[] oldSignatureSetIds = orgInfo.getSignatureSetIds();
        int length = oldSignatureSetIds.length;
        String[] newSignatureSetIds = new String[length + 1];
        System.arraycopy(oldSignatureSetIds, 0, newSignatureSetIds, 0, length);
        newSignatureSetIds[length] = setId;
        orgInfo.setSignatureSetIds(newSignatureSetIds);
        adminUCFacade.setRepositorySignatureSetIds(orgInfo.getId(), newSignatureSetIds);
    }

    /**
     * Выполняет проверку заданного набора подписей за заданной организацией,
     * Если кис-пакет обнаруживает искомую пару то возвращается true
     *
     * @param orgSystemName имя запрашиваемой организации
     * @param setId         id требуемого набора
     * @return true если заданная пара обнаружена
     * @throws RemoteException     если произошла ошибка в процессе обмена с КИС
     * @throws LogicException      если произошла ошибка в процессе обмена с КИС
     */
    private boolean presentSignatureSetInRepository(String orgSystemName, String setId)
            throws RemoteException, LogicException {
        RepositoryInfo orgInfo = adminUCFacade.findRepositoryByName(orgSystemName);
        String[] setIds = orgInfo.getSignatureSetIds();
        for (int i = 0; i < setIds.length; i++) {
            String id = setIds[i];
            // Calling equals on setId, not on the stored id, lets null entries in the array be
            // skipped.
            if (setId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Поиск набора подписи по заданному имени
     *
     * @param name имя набора подписи для поиска
     * @return найденный набор или null
     * @throws RemoteException     если произошла ошибка в процессе обмена с КИС
     * @throws LogicException      если произошла ошибка в процессе обмена с КИС
     */
    private SignatureSetInfo findSignatureSetByName(String name) throws RemoteException, LogicException {
        SignatureSetInfo[] signatureSets = adminUCFacade.obtainAllSignatureSets();
        for (int i = 0; i < signatureSets.length; i++) {
            SignatureSetInfo signatureSet = signatureSets[i];
            // The name must match exactly and the first match wins. A set whose stored name is
            // null stops the search.
            if (signatureSet.getName().equals(name)) {
                return signatureSet;
            }
        }
        return null;
    }

    /**
     * Создает набор подписи с заданным именем
     *
     * @param name имя создаваемого набора подписи
     * @return созданный набор подписи
     * @throws RemoteException     если произошла ошибка в процессе обмена с КИС
     * @throws LogicException      если произошла ошибка в процессе обмена с КИС
     */
    private SignatureSetInfo createSignatureSet(String name) throws RemoteException, LogicException {
        SignatureSetInfo signatureSetInfo = new SignatureSetInfo();
        signatureSetInfo.setName(name);
        // The description is filled with the name.
        signatureSetInfo.setDescription(name);
        String signatureSetId = adminUCFacade.createSignatureSet(signatureSetInfo);
        // The id returned by create is put on the object before the update, so the update applies
        // to the new record.
        signatureSetInfo.setId(signatureSetId);
        adminUCFacade.updateSignatureSet(signatureSetInfo);
        // The stored copy is read back by name. If an older set has the same name, that one is
        // returned.
        return findSignatureSetByName(name);
    }

    /**
     * Поиск заданного типа подписи
     *
     * @param signType имя искомого типа подписи
     * @return найденный тип подписи или null
     * @throws RemoteException если произошла ошибка в процессе обмена с КИС
     * @throws LogicException  если произошла ошибка в процессе обмена с КИС
     */
    private SignatureTypeInfo findSignatureTypeByName(String signType) throws RemoteException, LogicException {
        SignatureTypeInfo[] signatureTypes = adminUCFacade.obtainAllSignatureTypes();
        for (int i = 0; i < signatureTypes.length; i++) {
            SignatureTypeInfo signatureTypeInfo = signatureTypes[i];
            if (signatureTypeInfo.getName().equals(signType)) {
                return signatureTypeInfo;
            }
        }
        return null;
    }

    /**
     * Создание заданного типа подписи
     *
     * @param name имя создаваемого типа подписи
     * @return созданный тип подписи
     * @throws RemoteException если произошла ошибка в процессе обмена с КИС
     * @throws LogicException  если произошла ошибка в процессе обмена с КИС
     */
    private SignatureTypeInfo createSignatureType(String name) throws RemoteException, LogicException {
        SignatureTypeInfo signatureTypeInfo = new SignatureTypeInfo();
        signatureTypeInfo.setName(name);
        signatureTypeInfo.setDescription(name);
        String signatureTypeId = adminUCFacade.createSignatureType(signatureTypeInfo);
        signatureTypeInfo.setId(signatureTypeId);
        adminUCFacade.updateSignatureType(signatureTypeInfo);
        return findSignatureTypeByName(name);
    }

    /**
     * Выполняет проверку присутствия заданного типа подписи в заданном наборе
     *
     * @param signatureSet искомый набор подписи
     * @param id           id типа подписи
     * @return true если заданный тип подписи присутствует в заданном наборе подписи.
     */
    private boolean presentSignatureTypeInSignatureSet(SignatureSetInfo signatureSet, String id) {
        String[] typeIds = signatureSet.getSignatureTypeIds();
        for (int i = 0; i < typeIds.length; i++) {
            // Stored type ids must not be null here.
            if (typeIds[i].equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Поиск принадлежностей. Предполагается,
     * что заданная организация существует и существует в единственном экземпляре.
     *
     * @param orgSystemName   - имя организации
     * @param signatureTypeId - идентификатор типа подписи
     * @param signatureKeyId  - идентификатор требуемго сертификата
     * @return найденная принадлежность или null
     * @throws RemoteException     если произошла ошибка в процессе обмена с КИС
     * @throws LogicException      если произошла ошибка в процессе обмена с КИС
     */
    private SignatureKeyRoleInfo findSignatureKeyRoleInfo(String orgSystemName, String signatureTypeId, String signatureKeyId)
            throws RemoteException, LogicException {
        // The repository is read again, so roles added earlier in the same call are included.
        RepositoryInfo orgInfo = adminUCFacade.findRepositoryByName(orgSystemName);
        SignatureKeyRoleInfo[] signatureKeyRoles = orgInfo.getSignatureKeyRoles();
        for (int i = 0; i < signatureKeyRoles.length; i++) {
            SignatureKeyRoleInfo keyRoleInfo = signatureKeyRoles[i];
            // Stored roles must have a non-null type id and key id.
            if (keyRoleInfo.getSignatureTypeId().equals(signatureTypeId)
                    &&
                    keyRoleInfo.getSignatureKeyId().equals(signatureKeyId)) {
                return keyRoleInfo;
            }
        }
        return null;
    }

    /**
     * Создание заданного назначения. Предполагается,
     * что заданная организация существует и существует в единственном экземпляре.
     *
     * @param orgSystemName   - имя организации
     * @param signatureTypeId - идентификатор типа подписи
     * @param signatureKeyId  - идентификатор искомого сертификата
     * @throws RemoteException если произошла ошибка в процессе обмена с КИС
     * @throws LogicException  если произошла ошибка в процессе обмена с КИС
     */
    private void createSignatureKeyRoleInfo(String orgSystemName, String signatureTypeId, String signatureKeyId)
            throws RemoteException, LogicException {
        RepositoryInfo orgInfo = adminUCFacade.findRepositoryByName(orgSystemName);
        SignatureKeyRoleInfo keyRoleInfo = new SignatureKeyRoleInfo();
        keyRoleInfo.setSignatureTypeId(signatureTypeId);
        keyRoleInfo.setSignatureKeyId(signatureKeyId);
        // setRepositoryKeys receives the full role collection, so the existing roles are copied in
        // before the new one is added.
        Set set = new HashSet();
        set.addAll(Arrays.asList(orgInfo.getSignatureKeyRoles()));
        set.add(keyRoleInfo);
        adminUCFacade.setRepositoryKeys(orgInfo.getId(), set);
    }

    /**
     * Выполняет поиск ключа подписи на основе x509информации сертификата
     *
     * @param cert x509сертификат для поиска
     * @return найденный сертификат, или null,если он отсутствует в КИС
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если произошла ошибка при взаим-ии с КИС
     */
    private SignatureKeyInfo findSignatureKey(X509Certificate cert) throws RemoteException, LogicException {
        // Keys are found by issuer DN string and serial number. The serial is passed in decimal,
        // so serial 0x1F is sent as "31".
        String issuer = cert.getIssuerDN().getName();
        return adminUCFacade.findSignatureKey(issuer, cert.getSerialNumber().toString());
    }

    /**
     * Удаляет все связи между сертификатами и заданным пользователем
     * Не удаляет сами сертификаты
     *
     * @param userLoginName имя пользователя
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если произошла ошибка при взаим-ии с КИС
     */
    public void deleteKeysForUser(String userLoginName) throws RemoteException, LogicException {
        UserInfo userInfo = adminUCFacade.findUserByLoginName(userLoginName);
        // The user must exist. Certificates and signature sets are left as they are.
        adminUCFacade.setUserSignatureKeyIds(userInfo.getId(), new String[]{});
    }

    /**
     * Удаляет все связи между сертификатами и заданной организацией
     * Не удаляет сами сертификаты
     *
     * @param orgSystemName имя организации
     * @throws RemoteException если произошла ошибка при взаим-ии с КИС
     * @throws LogicException  если произошла ошибка при взаим-ии с КИС
     */
    public void deleteKeysForRepository(String orgSystemName) throws RemoteException, LogicException {
        RepositoryInfo orgInfo = adminUCFacade.findRepositoryByName(orgSystemName);
        // This also removes every key role of the repository. The signature sets attached to it
        // stay.
        adminUCFacade.setRepositoryKeys(orgInfo.getId(), new HashSet(1));
    }
}
