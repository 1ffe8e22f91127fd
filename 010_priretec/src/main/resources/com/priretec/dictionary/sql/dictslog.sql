-- Журнал изменений справочников (TableModifyEvent, запросы DictsLog.* в queries.xml рядом).
-- Выполняется программой обновления (задача Sql, 011 ScriptExecutor) в системной БД.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS DictsLog (
    ID INT IDENTITY PRIMARY KEY,
    EventTime DATETIME NOT NULL,
    EventType INT NOT NULL,
    TableName VARCHAR(255) NOT NULL,
    KeyValue VARCHAR(255)
);
