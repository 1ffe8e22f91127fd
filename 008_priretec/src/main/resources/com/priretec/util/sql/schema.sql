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
-- Версия структуры БД (одна строка): её поднимает задача обновления UpdateDB, читают вход и окно "О программе";
-- сценарии UpdateDB называются <DatabaseID>_<с>-<по>.sql, например Main_1.0-1.1.sql
CREATE TABLE IF NOT EXISTS Versioning (
    StructureMajor INT NOT NULL,
    StructureMinor INT NOT NULL,
    DatabaseID VARCHAR(64) NOT NULL,
    ProjectID VARCHAR(255)
);
INSERT INTO Versioning (StructureMajor, StructureMinor, DatabaseID, ProjectID) SELECT * FROM (VALUES (1, 0, 'Main', 'Системная БД')) V
    WHERE NOT EXISTS (SELECT 1 FROM Versioning);
CREATE TABLE IF NOT EXISTS State (
    ID INT NOT NULL PRIMARY KEY,
    Name VARCHAR(255),
    DocSealed BIT,
    DocReadonly BIT,
    Description VARCHAR(255),
    LegacyCode INT
);
COMMIT;
