/*
 * Holds the XML element and attribute names, setting keys and fixed file names used to read and
 * write exchange packets. They fall into four groups: the mail and error description, the content
 * of a description (received data, batches and attachments), the common packet envelope, and
 * registration info with its subjects and certificates. There is no behaviour here. Every value is
 * a compile-time constant, so the literal is copied into each class that uses it, and those
 * classes must be recompiled after a value changes. Several constants share one literal, so an XML
 * name on its own does not show which group it came from.
 */
package com.priretec.courier.format.legacy.xml.pfr;

/**
 * As interface fields, the members are implicitly public, static and final, so the explicit
 * modifiers add nothing. A class that implements this interface can use the names without
 * qualification.
 */
public interface PFRTags {
/**
 * Таги письма и ошибок
 */
    public static final String TAG_MAIL_DESCRIPTION     = "описаниеПисьма";
    public static final String TAG_MAIL_SUBJECT         = "тема";
    public static final String TAG_MAIL_ATTACH_LIST     = "списокПриложений";
    /**
     * Has the same literal as TAG_ATTACH below. A handler that matches on the name alone cannot
     * tell the two apart, and editing one constant leaves the other unchanged.
     */
    public static final String TAG_MAIL_ATTACH          = "приложение";
    public static final String TAG_MAIL_ANSWER          = "ответНаПисьмо";
    public static final String TAG_MAIL_ID              = "идентификаторПисьма";
    public static final String TAG_MAIL_CATEGORY        = "категорияПисьма";
    public static final String TAG_MAIL_CONTENT         = "телоПисьма";
    public static final String TAG_MAIL_SIGNS           = "подписи";
    /**
     * Has the same literal as TAG_SIGN, and the role attribute on the next line has the same
     * literal as ATTR_SIGN_TYPE. Each pair is two separate literals that happen to be equal.
     */
    public static final String TAG_MAIL_SIGN            = "подпись";
    public static final String ATTR_MAIL_SIGN_RULE      = "роль";
    public static final String TAG_MAIL_TRANSPORT_INFO  = "транспортнаяИнформация";
    public static final String TAG_CERTIFICATE_INCOME   = "сертификатПолучателя";
    public static final String TAG_ERROR                = "ошибка";
    public static final String TAG_DESCRIPTION          = "описание";
    public static final String TAG_DESCRIPTION_EROR     = "описаниеОшибочногоПакета";
/**
 * Таги для description
 */
    public static final String TAG_TYPE_ANSWER          = "подтверждениеПолучения";
    /**
     * Name of the root element that the protocol driver opens and closes. Its literal is also the
     * value of TAG_TRANSACTION_TYPE_PROTOCOL.
     */
    public static final String TAG_PROTOCOL             = "протокол";
    /**
     * The protocol driver writes the text true or false here, taken from its boolean flag.
     */
    public static final String TAG_PROTOCOL_VALIDATE    = "являетсяПоложительным";
    public static final String TAG_ATTACH_DESCRIPTION   = "описаниеПриложений";
    public static final String TAG_ATTACH               = "приложение";
    public static final String TAG_TYPE_SVED            = "описаниеСведений";
    /**
     * The protocol driver fills this element with its dateOut value, formatted through
     * PensUtil.ATTR_DATE_TIME_XML.
     */
    public static final String TAG_DATETIME_SEND        = "датаВремяОтправки";
    public static final String TAG_DATETIME_IN          = "датаВремяПолучения";
    public static final String TAG_DATETIME_ACCEPT      = "датаВремяПоступления";
    public static final String TAG_REG_NUMBER_ORG       = "регистрационныйНомерОрганизации";

    public static final String TAG_OPIS_PACH            = "описаниеПачек";
    public static final String TAG_PACH                 = "пачка";
    /**
     * TAG_ID_DOC equals ATTR_DOCUMENT_ID, and TAG_FILE_NAME on the next line equals
     * ATTR_FILE_NAME. The same names therefore appear both as elements and as attributes.
     */
    public static final String TAG_ID_DOC               = "идентификаторДокумента";
    public static final String TAG_FILE_NAME            = "имяФайла";
/**
 * Общие таги
 */
    public static final String TAG_PACKET                   = "пакет";
    public static final String TAG_CRYPTO                   = "СКЗИ";
    public static final String TAG_SENDER                   = "отправитель";
    public static final String TAG_SENDER_SYSTEM            = "системаОтправителя";
    public static final String TAG_CORRESPONDENT            = "получатель";
    public static final String TAG_DOCUMENT                 = "документ";
    public static final String TAG_CONTENT                  = "содержимое";
    public static final String TAG_SIGN                     = "подпись";
    public static final String TAG_TRANSACTION_TYPE_SVED    = "сведения";
    public static final String TAG_TRANSACTION_TYPE_PROTOCOL = "протокол";
    public static final String TAG_TRANSACTION_TYPE_MAIL    = "письмо";

    public static final String ATTR_VERSION             = "версияФормата";
    public static final String ATTR_DOC_CYCLE_ID        = "идентификаторДокументооборота";
    public static final String ATTR_DOC_CYCLE_TYPE      = "типДокументооборота";
    public static final String ATTR_TRANSACTION_TYPE    = "типТранзакции";
    public static final String ATTR_CRYPTO_TYPE         = "типСКЗИ";
    public static final String ATTR_SUBJECT_ID          = "идентификаторСубъекта";
    public static final String ATTR_SUBJECT_TYPE        = "типСубъекта";
    public static final String ATTR_ENCRYPTED           = "зашифрован";
    public static final String ATTR_ZIPPED              = "сжат";
    public static final String ATTR_DOCUMENT_ID         = "идентификаторДокумента";
    public static final String ATTR_DOCUMENT_TYPE       = "типДокумента";
    public static final String ATTR_CONTENT_TYPE        = "типСодержимого";
    public static final String ATTR_FILE_NAME           = "имяФайла";
    public static final String ATTR_SIGN_TYPE           = "роль";
/**
 * Таги для регистрационной информации
 */
    public static final String TAG_REGISTER_INFO_START  = "регистрационнаяИнформация";
    public static final String TAG_REGISTER_INFO_DATE   = "датаВремяФормирования";
    public static final String TAG_REGISTER_SUBJECT_LIST= "списокСубъектов";
    public static final String TAG_REGISTER_SUBJECT     = "субъект";
    /**
     * Equal to ATTR_SUBJECT_ID in the common group, but kept as a separate literal.
     */
    public static final String ATTR_REGISTER_INFO_SUBJECT_ID = "идентификаторСубъекта";
    public static final String ATTR_SUBJECT_NAME        = "имя";
    public static final String TAG_REGISTER_CERT_LIST   = "списокСертификатов";
    public static final String ATTR_REGISTER_CERT_TYPE  = "типПодписанта";
    public static final String TAG_REGISTER_CERT        = "сертификат";
    public static final String ATTR_REGISTER_CETR_ACTIV = "активный";
/**
 * Ключи настроек и имена файлов
 */
    public static final String KEY_CRYPTO_TYPE          = "PFR_CryptoType";
    public static final String KEY_PARTISIPANT_TYPE     = "PFR_OrgType";
    public static final String PFRBASE                  = "PFRBase";
    public static final String PFRABONENT               = "PFRAbonent";
    public static final String KEY_SIGN_ALG             = "PFR_SIGN_ALG";
    public static final String KEY_PUBLICKEYREFERENCE   = "PFR_SIGN_KEY_ID";
    public static final String PACKAGE_DESCRIPTION_MAIN_FILE_NAME   = "packageDescription";
    /**
     * This is the base name above with ".xml" added, and the sign file name below adds ".sign".
     * All three are independent literals, so renaming the base name does not rename the derived
     * file names.
     */
    public static final String PACKAGE_DESCRIPTION_FILE_NAME        = "packageDescription.xml";
    public static final String PACKAGE_ERROR_DESCRIPTION_FILE_NAME  = "packageErrorDescription.xml";
    public static final String PACKAGE_DESCRIPTION_SIGN_FILE_NAME   = "packageDescription.sign";
    public static final String DESCRIPTION_MAIN_FILE_NAME                = "Description";
    public static final String KEY_PACKAGE_DIR                       = "PFR_PackageDir";
    public static final String KEY_SIGN_FORMAT_NAME  = "PFR_SignFormatName";

}
