-- Таблицы общих модулей (006): версии и состав установленных модулей, их поддержка и внешние
-- программы, полученные обновления и способ их получения, дата последнего архивирования,
-- комментарии к документам.
-- Выполняется программой обновления (home/upgrade.xml) после схемы 017; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS VersioningModules (
    ModuleSystemName VARCHAR(64) NOT NULL PRIMARY KEY,
    ModuleName VARCHAR(255),
    Version VARCHAR(64),
    Build VARCHAR(64),
    BuildDate DATETIME
);
CREATE TABLE IF NOT EXISTS ComponentsModules (
    SystemName VARCHAR(64) NOT NULL,
    Name VARCHAR(255) NOT NULL,
    Version VARCHAR(64),
    Build VARCHAR(64),
    BuildDate DATETIME
);
CREATE TABLE IF NOT EXISTS SupportModules (
    ModulesSystemName VARCHAR(64) NOT NULL PRIMARY KEY,
    Email VARCHAR(255),
    Url VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS ExtProgModules (
    ModulesSystemName VARCHAR(64) NOT NULL,
    ProgName VARCHAR(255) NOT NULL,
    Path VARCHAR(1024)
);
CREATE TABLE IF NOT EXISTS UpdateModules (
    SystemName VARCHAR(64) NOT NULL,
    UpdateFile VARCHAR(255),
    UpdateDesc VARCHAR(1024),
    UpdateDate DATETIME
);
CREATE TABLE IF NOT EXISTS UpdateTransportProperty (
    Transport VARBINARY(65536),
    TransportName VARCHAR(255),
    LastDate VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS ModelArchInfo (
    UserNameID INT NOT NULL,
    LastDate DATETIME
);
CREATE TABLE IF NOT EXISTS DocComment (
    Doc INT NOT NULL PRIMARY KEY,
    comment VARCHAR(4000)
);
-- состояния входящих: принят (общие процессы, приём ошибочных), исполнен (ProcessIncomingTask берёт 12 и 9)
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (5, 'Принят', 0, 1, 'Документ принят', 5),
    (9, 'Исполнен', 0, 1, 'Документ исполнен', 9)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- история документа (ShowDocHistory): журнал событий EventsHistory и их типы под именами, которые читает запрос окна
CREATE VIEW IF NOT EXISTS Events AS SELECT ID, Description FROM EventType;
CREATE VIEW IF NOT EXISTS DocHistory AS SELECT H.EventTime AS TimeDate, H.EventType AS EventID, H.EventValue AS ExtEventValue,
    COALESCE(H.Folder, D.Folder) AS FolderID, COALESCE(H.OrgName, O.SystemName) AS OrgName,
    COALESCE(H.UserName, U.LoginName) AS LoginName, H.Success AS IsSuccess, H.Doc AS DocId
    FROM EventsHistory H INNER JOIN Doc D ON D.ID = H.Doc LEFT JOIN Org O ON O.ID = D.Org LEFT JOIN UserInfo U ON U.ID = H.UserInfo;
ALTER TABLE DocType ADD COLUMN IF NOT EXISTS DisplayName VARCHAR(255) AS Name;
