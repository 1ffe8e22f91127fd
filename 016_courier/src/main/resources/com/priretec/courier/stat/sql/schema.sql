-- Таблицы модуля статистики (001, 016). Выполняется программой обновления (home/upgrade.xml) до data.sql;
-- повторный запуск ничего не меняет.
CONNECT SystemDBMS();
-- Свойства документов обмена с органом статистики по типам. Одна таблица (имена без кавычек не различают
-- регистр) служит обоим форматам: пакетному (StatDocumentProperty: тип документа программы JEDocType, тип
-- документа статистики, класс IStatFileFormat в ClassName) и формату пакета отчета (STATDocProperty: шаблон
-- имени файла, тип вложения, признак подписи, тип и состояния ответного документа, InputOutput 1 - входящий,
-- 2 - исходящий, класс ISTATFileFormatPriretecReport в FileFormatClassName).
CREATE TABLE IF NOT EXISTS StatDocProperty (
    ID INT,
    JEDocType VARCHAR(64),
    StatDocType VARCHAR(255),
    isMainDoc BIT DEFAULT 0 NOT NULL,
    InPacket BIT DEFAULT 0 NOT NULL,
    IsCrypted BIT DEFAULT 0 NOT NULL,
    IsZipped BIT DEFAULT 0 NOT NULL,
    ContentType VARCHAR(64),
    TypeExchange VARCHAR(255),
    TransactionType VARCHAR(255),
    CryptoType VARCHAR(64),
    MainDocState INT,
    OrgType VARCHAR(255),
    CorrespondentType VARCHAR(255),
    AttachType VARCHAR(255),
    ClassName VARCHAR(255),
    CirculationDocID VARCHAR(64),
    TransactionTypeID VARCHAR(64),
    FilePattern VARCHAR(255),
    SignNeeded VARCHAR(1),
    DocType VARCHAR(64),
    Extention VARCHAR(64),
    AnswerDocTypeID VARCHAR(16),
    AnswerCopySign VARCHAR(1),
    AnswerCopyAttach VARCHAR(1),
    AnswerNotCopyExtentionForAtt VARCHAR(255),
    AnswerDocState VARCHAR(16),
    OriginalDocCopySign VARCHAR(1),
    OriginalDocState VARCHAR(16),
    InputOutput VARCHAR(1),
    ExtendedDocAttributesFieldDate VARCHAR(64),
    FileFormatClassName VARCHAR(255)
);
-- те же свойства для пакетов отчетов прежнего формата (STATDocPropertyOldFormat)
CREATE TABLE IF NOT EXISTS STATDocPropertyOldFormat (
    ID INT NOT NULL PRIMARY KEY,
    FilePattern VARCHAR(255),
    AttachType VARCHAR(255),
    SignNeeded VARCHAR(1),
    DocType VARCHAR(64),
    Extention VARCHAR(64),
    AnswerDocTypeID VARCHAR(16),
    AnswerCopySign VARCHAR(1),
    AnswerCopyAttach VARCHAR(1),
    AnswerNotCopyExtentionForAtt VARCHAR(255),
    AnswerDocState VARCHAR(16),
    OriginalDocCopySign VARCHAR(1),
    OriginalDocState VARCHAR(16),
    InputOutput VARCHAR(1),
    ExtendedDocAttributesFieldDate VARCHAR(64),
    FileFormatClassName VARCHAR(255)
);
-- справочники форм статистической отчетности (код формы - первая часть имени файла отчета) и
-- периодичности (FormAttrib)
CREATE TABLE IF NOT EXISTS qref_Stat_Report_Forms (
    CODE VARCHAR(16) NOT NULL,
    NAME VARCHAR(1000),
    TYPE VARCHAR(64)
);
-- коды ОКПО своих организаций-респондентов (StatUtils.checkOKPO: имя и содержимое файла отчета)
CREATE TABLE IF NOT EXISTS qref_OKPO (
    SystemName VARCHAR(64) NOT NULL,
    OKPO VARCHAR(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS qref_Stat_Report_Period (
    CODE VARCHAR(16) NOT NULL,
    PERIOD VARCHAR(255)
);
-- сертификаты регистрационной информации STAT_CARDRECORD (таблица certs формы FORM/STAT_CARDRECORD)
CREATE TABLE IF NOT EXISTS STAT_CARDRECORD_CERT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    CERT_ID VARCHAR(255),
    CERT_NAME VARCHAR(255),
    ForCrypt INT
);
-- ключи подписи и шифрования и коды ОКПО регистрационной информации STAT_CARDRECORD (таблицы signs, cryptoClient и
-- okpos, которые читает запрос на регистрацию, CardRecordSAXDriver)
CREATE TABLE IF NOT EXISTS STAT_CARDRECORD_SIGN (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    SignKey VARCHAR(255),
    SignLevel VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS STAT_CARDRECORD_CRYPTO (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    CryptoKey VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS STAT_CARDRECORD_OKPO (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    OKPO VARCHAR(16)
);
COMMIT;
