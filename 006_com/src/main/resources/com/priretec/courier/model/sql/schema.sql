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
-- операции над документами, заданные для папок организации (OrgPropertySaveHandlerBase.clearRules), под именем RuleDoc:
-- таблица Rule схемы 017, куда их пишут администратор и задача обновления UpdateRules (прежняя пустая таблица удаляется)
DROP TABLE IF EXISTS RuleDoc;
CREATE SYNONYM IF NOT EXISTS RuleDoc FOR Rule;
