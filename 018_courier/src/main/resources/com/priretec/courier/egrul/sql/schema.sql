-- Таблицы модуля ЕГРЮЛ (018): корреспонденты, созданные по именам файлов запросов (ИНН, КПП,
-- уникальный номер), и число запросов по умолчанию для корреспондента (CSCPTransportEGRUL,
-- CSCPTransportEGRULAbonent). Повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS EGRUL_ORG_PROPERTY (
    ID INT NOT NULL,
    INN VARCHAR(12),
    KPP VARCHAR(9),
    UID VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS EGRUL_COUNT (
    ID INT NOT NULL,
    FIELD_COUNT INT
);
COMMIT;
