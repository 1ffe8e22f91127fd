-- Таблицы основной программы (com.priretec.courier): пользователи и группы, организации,
-- папки, типы и состояния документов, документы с полями, вложениями, связями и подписями,
-- журнал событий. Запросы к ним - queries.xml рядом.
-- Выполняется программой обновления (задача Sql, 011 ScriptExecutor) после схемы 008
-- (Counter, Defaults, Version, State); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS UserGroup (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255) NOT NULL,
    DefaultFolder INT,
    TrashFolder INT,
    ToAllOrgsAccess BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS UserInfo (
    ID INT NOT NULL PRIMARY KEY,
    LoginName VARCHAR(64) NOT NULL,
    UserGroup INT NOT NULL,
    Name VARCHAR(255),
    IsAdmin BIT DEFAULT 0 NOT NULL,
    Locked BIT DEFAULT 0 NOT NULL,
    Markant VARCHAR(64),
    Password VARCHAR(128),
    PasswordLength INT DEFAULT 0 NOT NULL,
    DayLimit INT DEFAULT 0 NOT NULL,
    ExpirePasswordDay DATETIME,
    PreferredCryptoKey INT,
    Deleted BIT DEFAULT 0 NOT NULL
);
-- Прежние пароли пользователя (PasswordChangeLog, длина истории - настройка SecurityParams)
CREATE TABLE IF NOT EXISTS PasswordChangeLog (
    ID INT IDENTITY PRIMARY KEY,
    UserInfo INT NOT NULL,
    Markant VARCHAR(64),
    Password VARCHAR(128)
);
-- Расширенные атрибуты документов (DocAttributesManager, home/config/extendedDocAttributes.xml), и в архиве
CREATE TABLE IF NOT EXISTS ExtendedDocAttributes (
    DocID INT NOT NULL,
    FileName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS FolderType (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    ImageName VARCHAR(255),
    EnterHandler VARCHAR(255),
    LeaveHandler VARCHAR(255),
    SubGrouping BIT DEFAULT 0 NOT NULL,
    Archive BIT DEFAULT 0 NOT NULL
);
-- Перемещения документов между папками разных типов (меню "Переместить")
CREATE TABLE IF NOT EXISTS DocMovement (
    FolderTypeFrom INT NOT NULL,
    FolderTypeTo INT NOT NULL,
    Name VARCHAR(255) NOT NULL
);
-- Дерево папок: Root - корень дерева, Parent - родитель, Lvl - глубина, Idx - порядок обхода
-- дерева; FirstIndex..LastIndex - вложенные интервалы папок организации LocalOrg
CREATE TABLE IF NOT EXISTS Folder (
    ID INT NOT NULL PRIMARY KEY,
    Root INT NOT NULL,
    Lvl INT NOT NULL,
    Idx INT NOT NULL,
    Name VARCHAR(255),
    Description VARCHAR(255),
    FolderType INT NOT NULL,
    OrderNumber INT DEFAULT 0 NOT NULL,
    Parent INT,
    LocalOrg INT,
    FirstIndex INT DEFAULT 0 NOT NULL,
    LastIndex INT DEFAULT 0 NOT NULL
);
-- тип папки также под именем Folder.Type, которое читают ArchPeriodUpdateTask и отборы документов по типу папки
ALTER TABLE Folder ADD COLUMN IF NOT EXISTS Type INT AS (FolderType);
CREATE TABLE IF NOT EXISTS FolderAccess (
    UserGroup INT NOT NULL,
    Folder INT NOT NULL,
    DocAccessLevel INT DEFAULT 2 NOT NULL,
    AllowTreeEdit BIT DEFAULT 0 NOT NULL,
    AllowDelete BIT DEFAULT 0 NOT NULL,
    AllowMoveTo BIT DEFAULT 0 NOT NULL,
    AllowModify BIT DEFAULT 0 NOT NULL
);
-- Организации: свои (IsLocal=1, с деревом папок) и корреспонденты
CREATE TABLE IF NOT EXISTS Org (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    ExchangeAgreement INT DEFAULT -1 NOT NULL,
    IsLocal BIT DEFAULT 0 NOT NULL,
    RootFolder INT,
    DefaultFolder INT,
    TrashFolder INT,
    Locked BIT DEFAULT 0 NOT NULL,
    ToAllOrgsAccess BIT DEFAULT 0 NOT NULL,
    SendDocLog BIT DEFAULT 0 NOT NULL,
    UsesThickClient BIT DEFAULT 1 NOT NULL,
    UsesThinClient BIT DEFAULT 0 NOT NULL,
    DocBlockingState INT DEFAULT 0 NOT NULL
);
-- Доступ пользователей к своим организациям (AccessManager "LocalOrg")
CREATE TABLE IF NOT EXISTS LocalOrgAccess (
    UserInfo INT NOT NULL,
    Org INT NOT NULL
);
CREATE TABLE IF NOT EXISTS RecipientList (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    ToAll BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS DocType (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    CreateDocLog BIT DEFAULT 0 NOT NULL,
    CheckBeforeSave BIT DEFAULT 0 NOT NULL,
    SaveWrong BIT DEFAULT 1 NOT NULL,
    UseCurrentOrgContext BIT DEFAULT 0 NOT NULL,
    Name VARCHAR(255),
    RecipientList INT,
    IsExist BIT DEFAULT 1 NOT NULL
);
CREATE TABLE IF NOT EXISTS DocTypeAccess (
    UserGroup INT NOT NULL,
    DocType INT NOT NULL,
    ReadOnly BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS LinkType (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    OwnerName VARCHAR(255),
    ItemName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS AttachType (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    UseModule BIT DEFAULT 0 NOT NULL,
    Module VARCHAR(255)
);
-- Документы: атрибуты (поля класса Doc) и причина состояния
CREATE TABLE IF NOT EXISTS Doc (
    ID INT NOT NULL PRIMARY KEY,
    Folder INT NOT NULL,
    Org INT NOT NULL,
    DBCreator INT NOT NULL,
    CreateDate DATETIME,
    RegisterDate DATETIME,
    LastModifyDate DATETIME,
    LastCheckDate DATETIME,
    LastPrintDate DATETIME,
    LastExportDate DATETIME,
    Checked BIT DEFAULT 0 NOT NULL,
    Printed BIT DEFAULT 0 NOT NULL,
    Exported BIT DEFAULT 0 NOT NULL,
    Imported BIT DEFAULT 0 NOT NULL,
    HasAttach BIT DEFAULT 0 NOT NULL,
    Linked BIT DEFAULT 0 NOT NULL,
    Signed BIT DEFAULT 0 NOT NULL,
    AllSigned BIT DEFAULT 0 NOT NULL,
    Sealed BIT DEFAULT 0 NOT NULL,
    DocType INT NOT NULL,
    Owner INT NOT NULL,
    State INT NOT NULL,
    ArchDate DATETIME,
    Name VARCHAR(255),
    StateReason VARCHAR(255)
);
-- Поля документа по одному в строке и все вместе в сериализованном виде
-- (удаляются вместе с документом)
CREATE TABLE IF NOT EXISTS DocField (
    Doc INT NOT NULL REFERENCES Doc (ID) ON DELETE CASCADE,
    Name VARCHAR(255) NOT NULL,
    ValueData VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS DocFieldsData (
    Doc INT NOT NULL PRIMARY KEY REFERENCES Doc (ID) ON DELETE CASCADE,
    Content BLOB
);
-- Вложения документа: порядковый номер, тип (AttachType.ID) и якорь данных в хранилище
CREATE TABLE IF NOT EXISTS Attach (
    ID INT NOT NULL PRIMARY KEY,
    Doc INT NOT NULL,
    SortOrder INT DEFAULT 0 NOT NULL,
    AttachType INT NOT NULL,
    Anchor VARCHAR(255),
    Content BLOB
);
-- Хранилище данных вложений (AttachStore): документ, имя файла, якорь, длина и данные
-- (данные здесь - при хранении в БД, AttachType=BlobRepository)
CREATE TABLE IF NOT EXISTS AttachStore (
    ID INT NOT NULL PRIMARY KEY,
    DocID INT NOT NULL,
    FileName VARCHAR(255),
    Anchor VARCHAR(255),
    FileLength INT DEFAULT 0 NOT NULL,
    Data BLOB
);
CREATE TABLE IF NOT EXISTS AttachParam (
    Attach INT NOT NULL REFERENCES Attach (ID) ON DELETE CASCADE,
    Name VARCHAR(64) NOT NULL,
    ParamValue VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS Link (
    ID INT NOT NULL PRIMARY KEY,
    LinkType INT NOT NULL,
    OwnerDoc INT NOT NULL,
    OwnerInfo VARCHAR(255),
    OwnerType VARCHAR(64),
    ItemDoc INT,
    ItemInfo VARCHAR(255),
    ItemType VARCHAR(64),
    ItemOrg VARCHAR(64),
    ItemDBCreator INT,
    ItemRemove DATETIME,
    Description VARCHAR(255)
);
-- Адресаты документа
CREATE TABLE IF NOT EXISTS Destination (
    Doc INT NOT NULL REFERENCES Doc (ID) ON DELETE CASCADE,
    TargetOrg INT NOT NULL,
    SendPacket INT
);
-- адресат под именем Destination.Org, которое читает отбор документов тонкого клиента (ThinClientCondition)
ALTER TABLE Destination ADD COLUMN IF NOT EXISTS Org INT AS (TargetOrg);
-- Входящие пакеты и их документы
CREATE TABLE IF NOT EXISTS ReceivePacket (
    ID INT NOT NULL PRIMARY KEY,
    FromOrg INT,
    ToOrg INT,
    FileName VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ReceivePacketDoc (
    Packet INT NOT NULL,
    Doc INT NOT NULL
);
-- Подписи документа: отдельные (поля Sign) и блоком старого формата (поля SignBlock)
CREATE TABLE IF NOT EXISTS Sign (
    ID INT NOT NULL PRIMARY KEY,
    Doc INT NOT NULL,
    SignDate DATETIME,
    Data BLOB,
    Checked BIT DEFAULT 0 NOT NULL,
    Valid BIT DEFAULT 0 NOT NULL,
    SignKey INT,
    SignFormat INT
);
CREATE TABLE IF NOT EXISTS SignLegacy (
    ID INT NOT NULL PRIMARY KEY,
    Doc INT NOT NULL,
    Algorithm INT,
    SignFormat INT,
    FirstLine VARCHAR(255),
    Data BLOB
);
-- подписи блока старого формата (SignBlock) с результатом их проверки: ключ, верна, результат, дата подписания
CREATE TABLE IF NOT EXISTS SignInfo (
    ID INT IDENTITY PRIMARY KEY,
    SignBlock INT NOT NULL,
    SignKey INT,
    Valid BIT DEFAULT 0 NOT NULL,
    CheckResult VARCHAR(4000),
    SignDate DATETIME
);
CREATE TABLE IF NOT EXISTS SignKey (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    Algorithm INT,
    PublicKeyRef VARCHAR(255),
    PrivateKeyRef VARCHAR(255),
    Org INT
);
-- алгоритм ключа также под именами SignKey.SignAlg и CryptoKey.CryptoAlg, признак SignAlg.LegacySupport: их называет
-- сценарий обновления ключей upgrkeys.sql (CryptoProExport)
ALTER TABLE SignKey ADD COLUMN IF NOT EXISTS SignAlg INT AS (Algorithm);
-- Ключи подписи, доступные пользователю (AccessManager "SignKey")
CREATE TABLE IF NOT EXISTS SignKeyAccess (
    UserInfo INT NOT NULL,
    SignKey INT NOT NULL
);
-- Правила обработки документов: условия (тип документа, папки и состояния до и после,
-- группа пользователей; пусто - любое) и заголовок меню правил
CREATE TABLE IF NOT EXISTS Rule (
    ID INT NOT NULL PRIMARY KEY,
    RuleTitle INT NOT NULL,
    DocType INT,
    FolderBefore INT,
    FolderAfter INT,
    StateBefore INT,
    StateAfter INT,
    UserGroup INT
);
-- Журнал результатов обработки документов у корреспондентов (документ-журнал, DocLogUtils):
-- изменения состояний, их внешние атрибуты и комментарии, описания внешних состояний
CREATE TABLE IF NOT EXISTS ResultsLog (
    ID INT NOT NULL PRIMARY KEY,
    DocLog INT NOT NULL,
    Correspondent INT NOT NULL,
    Doc INT NOT NULL,
    State INT NOT NULL,
    ExtState INT,
    ChangeComment VARCHAR(255),
    ChangeTime DATETIME NOT NULL
);
CREATE TABLE IF NOT EXISTS ResultsLogAttribute (
    ResultsLog INT NOT NULL REFERENCES ResultsLog (ID) ON DELETE CASCADE,
    Name VARCHAR(255) NOT NULL,
    AttrValue VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS ResultsLogComment (
    ResultsLog INT NOT NULL REFERENCES ResultsLog (ID) ON DELETE CASCADE,
    Doc INT NOT NULL,
    DocLog INT NOT NULL,
    Correspondent INT NOT NULL,
    Content BLOB
);
CREATE TABLE IF NOT EXISTS ResultsExtState (
    ID INT NOT NULL PRIMARY KEY,
    Description VARCHAR(255)
);
-- Журнал событий: типы событий, события по типам документов, записи журнала
CREATE TABLE IF NOT EXISTS EventType (
    ID INT NOT NULL PRIMARY KEY,
    Description VARCHAR(255),
    Audit BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS EventFilter (
    DocType INT NOT NULL,
    EventType INT NOT NULL
);
CREATE TABLE IF NOT EXISTS EventsHistory (
    ID INT IDENTITY PRIMARY KEY,
    SessionID INT,
    EventType INT NOT NULL,
    EventTime DATETIME NOT NULL,
    UserName VARCHAR(64),
    UserInfo INT,
    Doc INT,
    EventValue VARCHAR(1000),
    ExtValue VARCHAR(1000),
    Success BIT DEFAULT 1 NOT NULL,
    OrgName VARCHAR(255),
    DocTypeName VARCHAR(64),
    Folder INT,
    DocInfo VARCHAR(1000)
);
-- Форматы файлов обмена: класс интерпретатора (IExchangeFormat) и расширение файлов
CREATE TABLE IF NOT EXISTS FileFormat (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    ClassName VARCHAR(255),
    Ext VARCHAR(16)
);
-- Архивные периоды (год, месяц, неделя, день: StrID) по датам архивирования документов
CREATE TABLE IF NOT EXISTS ArchPeriod (
    ID INT NOT NULL PRIMARY KEY,
    DateFrom DATETIME NOT NULL,
    DateTo DATETIME NOT NULL,
    StrID VARCHAR(16) NOT NULL
);
-- пенсионный модуль: каталоги обмена корреспондентов в ПО "Деловая почта" (FileTransportPFR)
CREATE TABLE IF NOT EXISTS qref_OrgRecipient (
    RecipientID INT NOT NULL,
    SystemName VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS qref_RecipientFolder (
    ID INT NOT NULL PRIMARY KEY,
    FolderIN VARCHAR(1000),
    FolderOUT VARCHAR(1000)
);
-- Алгоритмы подписи и шифрования: провайдер, имя алгоритма, фабрика закрытых ключей, хранилище открытых
CREATE TABLE IF NOT EXISTS SignAlg (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    Provider VARCHAR(64),
    AlgName VARCHAR(64),
    PrivateKF VARCHAR(64),
    PublicKS VARCHAR(64)
);
ALTER TABLE SignAlg ADD COLUMN IF NOT EXISTS LegacySupport BIT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS CryptoAlg (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    Provider VARCHAR(64),
    AlgName VARCHAR(64),
    PrivateKF VARCHAR(64),
    PublicKS VARCHAR(64)
);
-- Форматы подписи (класс IDocSignFormat) и шифрования (шифратор файлов провайдера)
CREATE TABLE IF NOT EXISTS SignFormat (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    ClassName VARCHAR(255),
    LegacySupport BIT DEFAULT 0 NOT NULL
);
CREATE TABLE IF NOT EXISTS CryptoFormat (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    Provider VARCHAR(64),
    FormatName VARCHAR(64),
    MulticastSupport BIT DEFAULT 0 NOT NULL
);
-- формат, добавленный программой обновления (AddCryptoFormat): провайдер в CryptoProvider, без системного имени
ALTER TABLE CryptoFormat ADD COLUMN IF NOT EXISTS CryptoProvider VARCHAR(64);
ALTER TABLE CryptoFormat ALTER COLUMN SystemName SET NULL;
-- Соглашения об обмене: формат файлов, формат и алгоритм подписи, формат и алгоритм шифрования
CREATE TABLE IF NOT EXISTS ExchangeAgreement (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255),
    FileFormat INT,
    SignFormat INT,
    SignAlgorithm INT,
    CryptoFormat INT,
    CryptoAlgorithm INT
);
-- Сведения о ключах (CryptoKeyInfo): срок действия сертификата, блокировка, сертификат; KeyType 1 - подпись, 2 - шифрование
CREATE TABLE IF NOT EXISTS KeyInfo (
    ID INT NOT NULL PRIMARY KEY,
    KeyId INT NOT NULL,
    KeyType INT NOT NULL,
    BeginDate DATETIME,
    EndDate DATETIME,
    LockedDate DATETIME,
    LockedCode INT DEFAULT 0 NOT NULL,
    LockedComment VARCHAR(255),
    Encode BLOB
);
-- Операции над документами: заголовки меню правил, типы обработчиков (класс исполнителя
-- DocProcess) и обработчики правила по порядку, с именем сценария
CREATE TABLE IF NOT EXISTS RuleTitle (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255) NOT NULL,
    Description VARCHAR(255),
    Hotkey VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS RouteType (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255) NOT NULL,
    Executor VARCHAR(255),
    Description VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS RuleRoute (
    Rule INT NOT NULL,
    Idx INT NOT NULL,
    RouteType INT NOT NULL,
    Script VARCHAR(255)
);
ALTER TABLE Rule ADD COLUMN IF NOT EXISTS Description VARCHAR(255);
-- Ключи шифрования и ключи организаций (OrgCryptoKeys: ключ, организация)
CREATE TABLE IF NOT EXISTS CryptoKey (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    Algorithm INT,
    PublicKeyRef VARCHAR(255),
    PrivateKeyRef VARCHAR(255),
    SystemName VARCHAR(64)
);
ALTER TABLE CryptoKey ADD COLUMN IF NOT EXISTS CryptoAlg INT AS (Algorithm);
CREATE TABLE IF NOT EXISTS OrgCryptoKeys (
    CryptoKey INT NOT NULL,
    Org INT NOT NULL
);
-- Отправляемые пакеты (SendBatch): отправитель, получатель, файл, отметки об отправке и доставке;
-- документы пакета - назначения документов (Destination.SendPacket)
CREATE TABLE IF NOT EXISTS SendPacket (
    ID INT NOT NULL PRIMARY KEY,
    FromOrg INT NOT NULL,
    ToOrg INT NOT NULL,
    FileName VARCHAR(255) NOT NULL,
    Sended BIT DEFAULT 0 NOT NULL,
    Delivered BIT DEFAULT 0 NOT NULL,
    SendedTime DATETIME,
    DeliveredTime DATETIME
);
-- Транспортные сети (тип транспорта из config/transports.xml) и доступ своих организаций к ним:
-- настройки доступа (AccessContext) хранятся сериализованными
CREATE TABLE IF NOT EXISTS TransportNetwork (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255) NOT NULL,
    TypeName VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS NetworkAccess (
    ID INT NOT NULL PRIMARY KEY,
    Org INT NOT NULL,
    Name VARCHAR(255),
    Network INT NOT NULL,
    ToAllOrgsAccess BIT DEFAULT 1 NOT NULL,
    Config BLOB
);
-- Значения полей по умолчанию и счётчики номеров по типу документа и своей организации (FieldDefaults)
CREATE TABLE IF NOT EXISTS FieldDefaults (
    FieldName VARCHAR(255) NOT NULL,
    DocType INT NOT NULL,
    LocalOrg INT NOT NULL,
    DefValue VARCHAR(255)
);
-- Справочники карты "Новый клиент" (action/docedit/proc/newclient): ПИН клиента, его сеансовые ключи, последний
-- номер ключа на системное имя; Counters хранит последний ID справочника (и счетчики налогового модуля) под его именем.
CREATE TABLE IF NOT EXISTS Counters (
    Name VARCHAR(64) NOT NULL,
    LastID INT
);
CREATE TABLE IF NOT EXISTS QREF_ORG_PIN (
    ID INT NOT NULL,
    SYSTEMNAME VARCHAR(64) NOT NULL,
    PIN VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS QREF_ORG_SESSION_KEY (
    ID INT NOT NULL,
    SYSTEMNAME VARCHAR(64) NOT NULL,
    NUM INT,
    [KEY] VARCHAR(32),
    DATE_USE_KEY VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS QREF_ORG_SESSION_KEY_NEXTVAL (
    ID INT,
    SYSTEMNAME VARCHAR(64) NOT NULL,
    MAXNUM INT
);
-- Таблицы карты "Новый клиент" (FORM/NEWCLIENT): ключи подписи (signs) и шифрования (cryptoClient), сертификаты (certs)
-- и сеансовые ключи (TABLE_SESSION_KEYS) документа
CREATE TABLE IF NOT EXISTS NEWCLIENT_SIGN (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    SignKey VARCHAR(255),
    SignName VARCHAR(255),
    SignAlg VARCHAR(255),
    SignDateIn VARCHAR(255),
    SignDateOut VARCHAR(255),
    SignCodBlock VARCHAR(255),
    SignLevel VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS NEWCLIENT_CRYPTO (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    CryptoKey VARCHAR(255),
    CryptoKeyName VARCHAR(255),
    CryptoAlg VARCHAR(255),
    CryptoDateIn VARCHAR(255),
    CryptoDateOut VARCHAR(255),
    CryptoCodBlock VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS NEWCLIENT_CERT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    CertID VARCHAR(255),
    CertName VARCHAR(255),
    ForCrypt INT
);
CREATE TABLE IF NOT EXISTS NEWCLIENT_SESSION_KEY (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    ID VARCHAR(255),
    SYSTEMNAME VARCHAR(255),
    NUM VARCHAR(255),
    [KEY] VARCHAR(255),
    DATE_USE_KEY VARCHAR(255)
);
-- Признак клиента телефонии (typePhone) по системному имени организации: его читает из системной базы кнопка поиска
-- карты "Новый клиент" (SearchPinAndKeysFromDicBySystemname).
CREATE TABLE IF NOT EXISTS qref_org_attrib (
    SYSTEMNAME VARCHAR(64) NOT NULL,
    typePhone VARCHAR(8)
);
COMMIT;
