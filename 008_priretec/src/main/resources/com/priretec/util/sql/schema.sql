-- Таблицы базовых классов (com.priretec.util): счётчики, значения по умолчанию,
-- версия структуры БД, состояния документов (Database.Tuning.CheckerSelectQuery).
-- Выполняется программой обновления (задача Sql, 011 ScriptExecutor).
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS Counter (
    Name VARCHAR(64) NOT NULL PRIMARY KEY,
    CurrentValue INT
);
CREATE TABLE IF NOT EXISTS Defaults (
    Name VARCHAR(255) NOT NULL PRIMARY KEY,
    Content VARCHAR(4000)
);
CREATE TABLE IF NOT EXISTS Version (
    Name VARCHAR(64) NOT NULL PRIMARY KEY,
    Major INT NOT NULL,
    Minor INT NOT NULL,
    DatabaseID VARCHAR(64) NOT NULL
);
INSERT INTO Version (Name, Major, Minor, DatabaseID) SELECT * FROM (VALUES ('StructureVersion', 1, 0, 'Main')) V
    WHERE NOT EXISTS (SELECT 1 FROM Version WHERE Name = V.C1);
CREATE TABLE IF NOT EXISTS State (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    DocSealed BIT,
    DocReadonly BIT,
    Description VARCHAR(255),
    LegacyCode INT
);
COMMIT;
