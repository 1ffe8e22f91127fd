-- Таблицы справочников администратора (com.priretec.courier.admin): группы абонентов, соглашения об обмене,
-- транспортные сети, доступы и адреса, уровни и варианты подписи, ключи шифрования, режимы работы,
-- обработчики и операции. Запросы к ним - queries.xml рядом. Выполняется программой обновления после схемы 017.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS AbonentGroup (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS NetworkAddress (
    ID INT NOT NULL PRIMARY KEY,
    Org INT,
    Network INT,
    Address VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SignLevel (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS SignVariant (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    AnySign BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS Schedule (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(255),
    Description VARCHAR(255),
    Blob VARBINARY(1000000)
);
-- маршрутизация документов по пользователям: тип документа от корреспондента получает пользователь
CREATE TABLE IF NOT EXISTS UserRoute (
    UserID INT NOT NULL,
    OrgID INT NOT NULL,
    DocTypeID INT NOT NULL
);
-- удостоверяющие центры, сертификаты которых импортируются как ключи: отпечаток MD5 названия центра (O издателя), как FingerPrints.toHexString
CREATE TABLE IF NOT EXISTS CertificateCenter (
    Hash VARCHAR(64) NOT NULL
);
-- центр программного криптопровайдера: сертификат его ключа шифрования (X509CertificateImpl по имени ключа) выдан O=Sample Org (PrincipalImp)
INSERT INTO CertificateCenter (Hash) SELECT * FROM (VALUES ('75 73 54 FE DA 19 86 EF AA F7 22 0A AD AE 02 F9')) V
    WHERE NOT EXISTS (SELECT 1 FROM CertificateCenter WHERE Hash = V.C1);
-- принтер для печати документов данного типа у пользователя
CREATE TABLE IF NOT EXISTS PrinterRoute (
    UserID INT NOT NULL,
    PrinterName VARCHAR(255),
    DocTypeID INT NOT NULL
);
-- операции (таблица Rule схемы 017): описание, маршруты (обработчики по порядку) и группы с доступом к операции
ALTER TABLE Rule ADD COLUMN IF NOT EXISTS Description VARCHAR(255);
CREATE TABLE IF NOT EXISTS RuleAccess (
    RuleID INT NOT NULL,
    UserGroup INT NOT NULL
);
-- типы (уровни) подписей, входящие в вариант набора подписей
CREATE TABLE IF NOT EXISTS SignVariantLevel (
    SignVariant INT NOT NULL,
    SignLevel INT NOT NULL
);
-- тип (уровень) подписи, который ключ подписи дает в своей организации, и его блокировка (SignKeyLevelProvider)
CREATE TABLE IF NOT EXISTS SignKeyLevel (
    Org INT NOT NULL,
    SignLevel INT NOT NULL,
    SignKey INT NOT NULL,
    Blocked BIT DEFAULT 0 NOT NULL
);
-- перемещения для папки подготовки документов новых организаций (тип Draft, шаблон config/neworg.xml)
INSERT INTO DocMovement (FolderTypeFrom, FolderTypeTo, Name) SELECT * FROM (VALUES
    (8, 3, 'В хранилище'),
    (3, 8, 'В работу'),
    (4, 8, 'Восстановить')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocMovement WHERE FolderTypeFrom = V.C1 AND FolderTypeTo = V.C2);
-- группы абонентов, доступные группе пользователей (корреспонденты группы - в AbonentGroupOrgs схемы 004)
CREATE TABLE IF NOT EXISTS AbonentGroupAccess (
    UserGroup INT NOT NULL,
    AbonentGroup INT NOT NULL
);
-- группы корреспондентов своей организации (вкладка "Корреспонденты" её свойств)
CREATE TABLE IF NOT EXISTS LocalOrgAbonents (
    Org INT NOT NULL,
    AbonentGroup INT NOT NULL
);
-- группы корреспондентов, с которыми обменивается способ связи своей организации (если он не для всех корреспондентов)
CREATE TABLE IF NOT EXISTS NetworkAccessAbonents (
    NetworkAccess INT NOT NULL,
    AbonentGroup INT NOT NULL
);
-- варианты наборов подписей, допустимые для типа документа
CREATE TABLE IF NOT EXISTS DocTypeSignVariant (
    DocType INT NOT NULL,
    SignVariant INT NOT NULL
);
-- блокировка документов корреспондента (вкладка "Блокировка документов"): типы и состояние по направлению (1 - прием, 2 - отправка)
CREATE TABLE IF NOT EXISTS LockedDocTypes (
    Org INT NOT NULL,
    DocType INT NOT NULL,
    TransferDirection INT NOT NULL
);
CREATE TABLE IF NOT EXISTS LockedDocState (
    Org INT NOT NULL,
    DocState INT,
    Description VARCHAR(255),
    TransferDirection INT NOT NULL
);
COMMIT;
