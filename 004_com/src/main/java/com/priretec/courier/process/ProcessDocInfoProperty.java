/*
 * Holds static reference data shared by the document tree builders: three fixed lists of document
 * type system names, two lazily built lists of attachment titles, a shared date format and a
 * lazily built map from signature keys to level names. The lazy getters build their value on the
 * first call and return that same instance on every later call; nothing resets them. So the
 * sign-key map reflects the session's organisations and keys as they were at that first call.
 * Callers receive the shared collections themselves, so any change made through one caller is seen
 * by all others.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Хранение общих свойств обработки дерева документов.
 */
public class ProcessDocInfoProperty {
    /** Перечень типов документов для связанных данных. */
    private static final List<String> linkHeadDocList = Arrays.asList(new String[] {
            "PACHADV",/*Пачка АДВ*/ "ZUPLDSV",/*Заявление об уплате ДСВ*/ "PACHIS",
            "ZAPISKA",/*Пояснительная запись*/ "REESTRDSV",/*Реестр ДСВ*/
            "PACHRSV",/*Пачка РСВ*/ "TEXTENCLOSURE",/*ТекстовыйФайл*/
            "TEXTDESC",/*описаниеПисьма*/ "TEXTTRANSPORTINFO",/*транспортнаяИнформация*/
            "PACHZPF",/*Пачка СЗВ*/ "PACHZVUK", "PACHOPIS",/*Пачка ОПИС*/
            "PACHSVV"/*Пачка СВВ*/});
    
    /**
     * Contains every type in the head list, in a different order, plus the processing, receipt,
     * error, answer and request types; all four entries of the protocol list also appear here.
     */
    private static final List<String> allLinkDocList = Arrays.asList(new String[] {
            "PACHADV",/*Пачка АДВ*/ "ZUPLDSV",/*Заявление об уплате ДСВ*/ "PACHIS",
            "PACHRSV",/*Пачка РСВ*/ "ZAPISKA",/*Пояснительная запись*/
            "REESTRDSV",/*Реестр ДСВ*/ "TEXTENCLOSURE",/*ТекстовыйФайл*/
            "TEXTDESC",/*описаниеПисьма*/ "TEXTTRANSPORTINFO",/*транспортнаяИнформация*/
            "PROTOCOL",/*Протокол обработки*/ "VEDUPLPROTOCOL",/*Ведомость к оплате*/
            "PROTOCOLANSWER",/*Ответ на протокол обработки*/ "ANSWERDOC",/*Квитанция*/
            "ERRORDOC",/*Ошибка приема*/
            "PACHZPF",/*Пачка СЗВ*/ "PACHZVUK", "PACHOPIS",/*Пачка ОПИС*/
            "PACHSVV",/*Пачка СВВ*/ "MAILANSWER",/*Ответное письмо*/
            "PFR_ZAPROS",/*Запрос сведений в ПФР/СЗВ-ИД*/"PFR_ZAPROS_ANSWER",/*Ответ на запрос сведений/СЗВ-Ответ*/
            "PFR_ZAPROS_ANSWEROTVET","PFR_ZAPROS_OTVET"/*Ответ организации на запрос Свв-14*/
                ,"PFR_ZAPROS_SPRAVKA"/*Выписка по запросу ПФР*/});
    /** Перечень типов документов протоколов обработки. */
    private static final List<String> linkProtocol = Arrays.asList(new String[] {
            "ANSWERDOC",/*Квитанция*/
            "PROTOCOLANSWER",/*Ответ на протокол обработки*/
            "VEDUPLPROTOCOL",/*Протокол обработки*/
            "MAILANSWER"/*Ответное письмо*/
            });
    /**
     * Stays null until the first getDocAttachesName call fills it.
     */
    private static List<String> docAttachesName = null;

    /**
     * Builds the list on first use and afterwards returns the same mutable ArrayList, so an
     * element added by a caller persists for every later caller.
     */
    public static List<String> getDocAttachesName() {
        if (docAttachesName == null) {
            initDocAttachesName();
        }
        return docAttachesName;
    }

    /**
     * Each of the 24 entries joins a prefix, "PFR" or "BinaryFile", directly to a human-readable
     * title with no separator, so callers must match the whole combined string.
     */
    private static void initDocAttachesName() {
        docAttachesName = new ArrayList<String>();
        docAttachesName.add("PFRОписание сведений");
        docAttachesName.add("PFRПачка АДВ");
        docAttachesName.add("PFRПачка ИС");
        docAttachesName.add("PFRПачка РСВ");
        docAttachesName.add("PFRРасчет по страховым взносам на ОПС и ОМС плательщиками, производящими выплаты физическим лицам");
        docAttachesName.add("PFRРасчет по страховым взносам на ОПС и ОМС плательщиками, не производящими выплаты физическим лицам");
        docAttachesName.add("PFRОпись сведений, передаваемых страхователем в ПФР (АДВ-6-2)");
        docAttachesName.add("PFRСведения о взносах и страховом стаже ЗЛ (СЗВ-6-1)");
        docAttachesName.add("PFRРеестр сведений о  страховых взносах и страховом стаже ЗЛ (СЗВ 6 2)");
        docAttachesName.add("PFRСведения о  страховых взносах и страховом стаже ЗЛ для установления трудовой пенсии (СПВ-1)");
        docAttachesName.add("PFRЗаявление об уплате ДСВ");
        docAttachesName.add("PFRПояснительная записка");
        docAttachesName.add("PFRПодтверждение получения");
        docAttachesName.add("PFRОшибка при приеме");
        docAttachesName.add("PFRПротокол обработки в ПФР");
        docAttachesName.add("PFRОтвет на протокол обработки в ПФР");
        docAttachesName.add("PFRРеестр ДСВ");
        docAttachesName.add("PFRПисьмо");
        docAttachesName.add("PFRписьмоПриложение");
        docAttachesName.add("PFRописаниеПисьма");
        docAttachesName.add("PFRтранспортнаяИнформация");
        docAttachesName.add("PFRТекстовый файл");
        docAttachesName.add("BinaryFileРезультат обработки в ПФР");
        docAttachesName.add("BinaryFileПротокол расхождения взносов");
    }
    /**
     * Filled lazily with 9 titles, each carrying the "BinaryFile" prefix.
     */
    private static List<String> oldDocAttachesName = null;

    private static void initOldDocAttachesName() {
        oldDocAttachesName = new ArrayList<String>();
        oldDocAttachesName.add("BinaryFile(СЗВ-4-1) Индивидуальные сведения застрахованного лица");
        oldDocAttachesName.add("BinaryFile(СЗВ-4-2) Индивидуальные сведения застрахованного лица");
        oldDocAttachesName.add("BinaryFileВедомость уплаты страховых взносов");
        oldDocAttachesName.add("BinaryFileЗаявление об уплате ДСВ");
        oldDocAttachesName.add("BinaryFileПояснительная записка");
        oldDocAttachesName.add("BinaryFileПодтверждение получения");
        oldDocAttachesName.add("BinaryFileОшибка при приеме");
        oldDocAttachesName.add("BinaryFileПротокол обработки в ПФР");
        oldDocAttachesName.add("BinaryFileОтвет на протокол обработки в ПФР");
    }

    public static List<String> getOldDocAttachesName() {
        if (oldDocAttachesName == null) {
            initOldDocAttachesName();
        }
        return oldDocAttachesName;
    }
    /**
     * SimpleDateFormat keeps mutable parsing state, so this one shared instance needs external
     * coordination if several threads use it.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    private static Map<SignKey,String> signKeysOrgs;

    /**
     * If the first build throws, the exception reaches the caller and the field stays null, so the
     * next call tries the whole build again.
     */
    public static Map<SignKey,String> getSignKeysOrgs() throws Exception {
        if (signKeysOrgs == null) {
            initSignKeysOrgs();
        }
        return signKeysOrgs;
    }

    /**
     * Despite the map's name, each value is the level name of the key rather than an organisation.
     * External organisations are read first and the current organisation last, so a key found in
     * both ends with the current organisation's level because put overwrites.
     */
    private static void initSignKeysOrgs() throws Exception {
        Map<SignKey,String> keysOrgs = new HashMap<SignKey,String>();
        for (ExternalOrg externalOrg : Session.getCoreManager().getOrgManager().getExternalOrgList()) {
            for (SignKeyLevel key : Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(externalOrg)) {
                String signLevel = key.getLevel().getName();
                keysOrgs.put(key.getKey(),signLevel);
            }
        }
        for (SignKeyLevel key : Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(Session.getSession().getCurrentOrg())) {
            SignKey signkey = key.getKey();
            String signLevel = key.getLevel().getName();
            keysOrgs.put(signkey,signLevel);
        }
        // The field is assigned only after both loops finish, so a failure midway discards the
        // partial map instead of caching it.
        signKeysOrgs = keysOrgs;
    }

    /**
     * Returns the shared fixed-size list from Arrays.asList: set changes it for all callers, while
     * add and remove throw UnsupportedOperationException.
     */
    public static List<String> getLinkHeadDocList() {
        return linkHeadDocList;
    }

    public static List<String> getAllLinkDocList() {
        return allLinkDocList;
    }

    public static List<String> getLinkProtocol() {
        return linkProtocol;
    }

}
