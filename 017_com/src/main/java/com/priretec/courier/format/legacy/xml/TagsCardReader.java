/*
 * Collects, as string constants, the element and attribute names of a Cyrillic-named XML format
 * for mail, packages, registration info and dictionaries, along with configuration key names and
 * package description file names. Fields declared in an interface are implicitly public, static
 * and final, so the modifiers written here add nothing. Each value is a compile-time constant that
 * is inlined into any class reading it, so changing a value means recompiling those classes too.
 * Several element and attribute names share the same string, so only the context of the lookup
 * tells them apart.
 */
package com.priretec.courier.format.legacy.xml;

public interface TagsCardReader {
	/**
	 * The values are Cyrillic literals, so the source must be compiled with the encoding it was
	 * saved in; otherwise every name here would hold garbled characters and fail to equal names
	 * read from documents.
	 */
	final public static String TAG_MAIL_DESCRIPTION = "описаниеПисьма";
	final public static String TAG_MAIL_SUBJECT = "тема";
	final public static String TAG_MAIL_ATTACH_LIST = "списокПриложений";
	final public static String TAG_MAIL_ATTACH = "приложение";
	final public static String TAG_MAIL_ANSWER = "ответНаПисьмо";
	final public static String TAG_MAIL_ID = "идентификаторПисьма"; 
	final public static String TAG_MAIL_TRANSPORT_INFO = "транспортнаяИнформация"; 
	final public static String TAG_CERTIFICATE_INCOME = "сертификатПолучателя"; 
	final public static String TAG_ERROR = "ошибка"; 
	final public static String TAG_DESCRIPTION = "описание"; 
	final public static String TAG_TYPE_ANSWER = "подтверждениеПолучения"; 
	final public static String TAG_PROTOCOL = "протокол"; 
	final public static String TAG_PROTOCOL_VALIDATE = "являетсяПоложительным"; 
	final public static String TAG_ATTACH_DESCRIPTION = "описаниеПриложений"; 
	final public static String TAG_TYPE_SVED = "описаниеСведений"; 
	final public static String TAG_DATETIME_SEND = "датаВремяОтправки"; 
	final public static String TAG_DATETIME_IN = "датаВремяПолучения"; 
	final public static String TAG_DATETIME_ACCEPT = "датаВремяПоступления"; 
	final public static String TAG_REG_NUMBER_ORG = "регистрационныйНомерОрганизации"; 
	final public static String TAG_OPIS_PACH = "описаниеПачек"; 
	final public static String TAG_PACH = "пачка"; 
	/**
	 * Holds the same string as ATTR_DOCUMENT_ID, so an equality check cannot tell the two apart;
	 * only looking it up as an element rather than an attribute does.
	 */
	final public static String TAG_ID_DOC = "идентификаторДокумента"; 
	final public static String TAG_FILE_NAME = "имяФайла"; 
	final public static String TAG_PACKET = "пакет"; 
	final public static String TAG_CRYPTO = "СКЗИ"; 
	final public static String TAG_SENDER = "отправитель"; 
	final public static String TAG_SENDER_SYSTEM = "системаОтправителя"; 
	final public static String TAG_CORRESPONDENT = "получатель"; 
	final public static String TAG_DOCUMENT = "документ"; 
	final public static String TAG_CONTENT = "содержимое"; 
	final public static String TAG_SIGN = "подпись"; 
	final public static String TAG_TRANSACTION_TYPE_SVED = "сведения"; 

	// описание атрибутов
	final public static String ATTR_VERSION = "версияФормата"; 
	final public static String ATTR_DOC_CYCLE_ID = "идентификаторДокументооборота"; 
	final public static String ATTR_DOC_CYCLE_TYPE = "типДокументооборота"; 
	final public static String ATTR_TRANSACTION_TYPE = "типТранзакции"; 
	final public static String ATTR_CRYPTO_TYPE = "типСКЗИ"; 
	/**
	 * Equal to ATTR_REGISTER_INFO_SUBJECT_ID, so either constant matches the same attribute name.
	 */
	final public static String ATTR_SUBJECT_ID = "идентификаторСубъекта"; 
	final public static String ATTR_SUBJECT_TYPE = "типСубъекта"; 
	final public static String ATTR_ENCRYPTED = "зашифрован"; 
	final public static String ATTR_ZIPPED = "сжат"; 
	final public static String ATTR_DOCUMENT_ID = "идентификаторДокумента"; 
	final public static String ATTR_DOCUMENT_TYPE = "типДокумента"; 
	final public static String ATTR_CONTENT_TYPE = "типСодержимого"; 
	/**
	 * Equal to TAG_FILE_NAME; one is meant for an attribute and the other for an element with the
	 * same name.
	 */
	final public static String ATTR_FILE_NAME = "имяФайла"; 
	final public static String ATTR_SIGN_TYPE = "роль"; 
	// описание пакета регистрационной информации 
	final public static String TAG_REGISTER_INFO_START = "регистрационнаяИнформация"; 
	final public static String TAG_REGISTER_INFO_DATE = "датаВремяФормирования"; 
	final public static String TAG_REGISTER_SUBJECT_LIST = "списокСубъектов"; 
	final public static String TAG_REGISTER_SUBJECT = "субъект"; 
	/**
	 * Has the same value as ATTR_SUBJECT_ID, so a change to one without the other would make the
	 * two attributes diverge.
	 */
	final public static String ATTR_REGISTER_INFO_SUBJECT_ID = "идентификаторСубъекта"; 
	final public static String ATTR_SUBJECT_NAME = "имя"; 
	final public static String TAG_REGISTER_CERT_LIST = "списокСертификатов"; 
	final public static String ATTR_REGISTER_CERT_TYPE = "типПодписанта"; 
	final public static String TAG_REGISTER_CERT = "сертификат"; 
	final public static String ATTR_REGISTER_CETR_ACTIV = "активный"; 
	// выбор шифровального блока
	final static public String KEY_CRYPTO_TYPE = "PFR_CryptoType"; 
	// шаблон формата справочника
	final public static String TAG_DICTIONARY = "справочник"; 
	final public static String TAG_STRING = "строка"; 
	final public static String ATTR_COLUMN = "столбец"; 
	final public static String ATTR_NAME = "наименование"; 
	final public static String ATTR_VALUE = "значение"; 
	final public static String ATTR_KEY_FIELD = "ключевоеПоле"; 
	// выбор типа участника
	final public static String KEY_PARTISIPANT_TYPE = "PFR_OrgType";
	// имя каталога, содержащего информацию об абоненте
	final public static String PFRBASE = "PFRBase";
	// имя под-каталога, содержащего информацию об абоненте
	final public static String PFRABONENT = "PFRAbonent";
	// выбор алгоритма подписи 
	final public static String KEY_SIGN_ALG = "PFR_SIGN_ALG";	
	//	Атрибут: Идентификатор сертификата
	final public static String KEY_PUBLICKEYREFERENCE= "PFR_SIGN_KEY_ID";
	// описание атрибутов пакета
	//	основное имя для файла описания пакета
	final public static String PACKAGE_DESCRIPTION_MAIN_FILE_NAME = "packageDescription";
	//	файл с описанием пакета
	final public static String PACKAGE_DESCRIPTION_FILE_NAME = PACKAGE_DESCRIPTION_MAIN_FILE_NAME + ".xml";
	//	файл с ЭП на описание пакета
	final public static String PACKAGE_DESCRIPTION_SIGN_FILE_NAME = PACKAGE_DESCRIPTION_MAIN_FILE_NAME + ".sign";
	//	основное имя для файла содержимого
	final public static String DESCRIPTION_MAIN_FILE_NAME = "Description";
	//	ключ каталога пакета
	final public static String KEY_PACKAGE_DIR = "PFR_PackageDir";
	//	Ключ для задания формата подписи
	final public static String KEY_SIGN_FORMAT_NAME = "PFR_SignFormatName";
}
