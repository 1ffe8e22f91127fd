-- Журнал изменений справочников (системная БД)
CREATE TABLE IF NOT EXISTS DictsLog (
  ID INT IDENTITY PRIMARY KEY,
  EventTime DATETIME NOT NULL,
  EventType INT NOT NULL,
  TableName VARCHAR(255) NOT NULL,
  KeyValue VARCHAR(255)
);
