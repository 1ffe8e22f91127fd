-- Таблицы налогового модуля (002): справочники налоговых органов и КБК (задания UpdateSprFNS, UpdateSprKBK)
-- и счётчики их записей.
-- Выполняется программой обновления (home/upgrade.xml); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS qref_nalorg (
    ID INT NOT NULL PRIMARY KEY,
    CODE VARCHAR(16),
    NAME VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS qref_kbk (
    ID INT NOT NULL PRIMARY KEY,
    CODE VARCHAR(32),
    NAME VARCHAR(2048)
);
-- Counters (последние ID по имени) - в схеме 017.
-- ИдФайл и ИдДок импортированных файлов отчетности (ru.priretec.courier.deploy.util.IdFile, IdDoc).
CREATE TABLE IF NOT EXISTS MNSIdFile (
    DocID INT NOT NULL,
    IdFile VARCHAR(255) NOT NULL
);
CREATE TABLE IF NOT EXISTS MNSIdDoc (
    DocID INT NOT NULL,
    IdDoc VARCHAR(255) NOT NULL
);
-- Свойства обработки документов обмена с налоговым органом (MNSDocumentProperty).
CREATE TABLE IF NOT EXISTS MNSDocProperty (
    ID INT NOT NULL PRIMARY KEY,
    ExchangeType VARCHAR(64),
    ExchangeTypeID INT,
    TransactionType VARCHAR(64),
    TransactionTypeID INT,
    MNSDocType VARCHAR(64),
    DocumentTypeID INT,
    JEDocType VARCHAR(64),
    AttachType VARCHAR(64),
    ContentType VARCHAR(16),
    CryptoType VARCHAR(64),
    OrgType VARCHAR(64),
    MainDocState INT,
    MainFile INT,
    Zipped INT,
    Crypted INT,
    InPacket INT,
    OldFormat INT,
    FilePattern VARCHAR(255),
    Subject VARCHAR(255)
);
-- класс обработки пакета типа документа (IMNSFileFormat190R), его создает формат обмена MNSExchangeFormat190R
ALTER TABLE MNSDocProperty ADD COLUMN IF NOT EXISTS ClassName VARCHAR(255);
-- файлы, принятые транспортом обмена с налоговым органом, и X-Message-ID их писем (MNSUtils.insertFileNameReceive;
-- старый формат отвечает на письмо с тем же X-Message-ID: OldFormatUtils.getReceiveMessageIDByFileName)
CREATE TABLE IF NOT EXISTS MNSReceiveFiles (
    FileName VARCHAR(255),
    XMessageID VARCHAR(255),
    ReceiveDate TIMESTAMP
);
-- свойства писем старого формата по шаблонам имен файлов (MNSDocumentPropertyOldFormat)
CREATE TABLE IF NOT EXISTS MNSDocPropertyOldFormat (
    ID INT NOT NULL PRIMARY KEY,
    FilePattern VARCHAR(255),
    AttachType VARCHAR(64),
    SignNeeded VARCHAR(8),
    Subject VARCHAR(255),
    DocType VARCHAR(64),
    Extention VARCHAR(16),
    AnswerDocTypeID VARCHAR(16),
    AnswerCopySign VARCHAR(8),
    AnswerCopyAttach VARCHAR(8),
    AnswerNotCopyExtentionForAtt VARCHAR(64),
    AnswerDocState VARCHAR(16),
    OriginalDocCopySign VARCHAR(8),
    OriginalDocState VARCHAR(16),
    Mail_X_TAX_TYPE VARCHAR(255),
    InputOutput VARCHAR(8),
    ExtendedDocAttributesFieldDate VARCHAR(64),
    FileFormatClassName VARCHAR(255),
    Mail_X_TAX_RECEIVER VARCHAR(255),
    AnswerCreateInfo VARCHAR(255),
    Mail_X_TAX_SENDER VARCHAR(255)
);
