-- Таблицы пенсионного модуля (ru.priretec.courier.exchange): журнал пакетов, переданных
-- через каталоги "Деловой почты" (SendPacketToBusinessMail, GetPacketFromBusinessMail,
-- CreateTransportReceipt). Повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS STAT_SEND_PACKET_LOG (
    ORG_FROM VARCHAR(255),
    ORG_TO VARCHAR(255),
    SEND_DATE TIMESTAMP,
    PACKET VARCHAR(255)
);
-- Свойства документов пенсионного обмена по типам (PFRDocumentProperty): тип ПФР, основной ли
-- документ пакета, вид обмена, класс формата файла (ClassName).
CREATE TABLE IF NOT EXISTS PFRDocProperty (
    JEDocType VARCHAR(64) NOT NULL,
    PfrDocType VARCHAR(255),
    isMainDoc BIT DEFAULT 0 NOT NULL,
    InPacket BIT DEFAULT 0 NOT NULL,
    IsCrypted BIT DEFAULT 0 NOT NULL,
    IsZipped BIT DEFAULT 0 NOT NULL,
    ContentType VARCHAR(64),
    TypeExchange VARCHAR(64),
    TransactionType VARCHAR(255),
    CryptoType VARCHAR(64),
    MainDocState INT,
    OrgType VARCHAR(64),
    CorrespondentType VARCHAR(64),
    AttachType VARCHAR(64),
    ClassName VARCHAR(255)
);
-- имена импортированных файлов пенсионных сведений по документам (ImportPens: повторный импорт файла)
CREATE TABLE IF NOT EXISTS ExtendedDocAttributes (
    DocID INT NOT NULL,
    FileName VARCHAR(255)
);
-- Регистрация страхователей по картам "Новый клиент" (AddInsurers; также SaveAsAbonent и выгрузка ExportDbToDb2):
-- таблицы прежней схемы, которые называет их SQL: группы корреспондентов и их члены, списки рассылки по группам, ключи
-- подписи корреспондентов с уровнями, признак блокировки передачи документов, система (qref_SOS) организации ПФР.
ALTER TABLE Org ADD COLUMN IF NOT EXISTS BlockAllDocumentsTransferDirection INT DEFAULT 0 NOT NULL;
CREATE TABLE IF NOT EXISTS AbonentGroupOrgs (
    AbonentGroup INT NOT NULL,
    Org INT NOT NULL
);
CREATE TABLE IF NOT EXISTS RecipientListOrgs (
    RecipientList INT NOT NULL,
    AbonentGroup INT NOT NULL
);
CREATE TABLE IF NOT EXISTS OrgSignKeys (
    Org INT NOT NULL,
    SignLevel INT NOT NULL,
    SignKey INT NOT NULL
);
CREATE TABLE IF NOT EXISTS qref_SOS (
    ID INT NOT NULL PRIMARY KEY,
    SystemName VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS qref_OrgPFR (
    ID INT NOT NULL PRIMARY KEY,
    ORG_ID INT,
    SOS_ID INT
);
COMMIT;
