-- Тип документа TEXT, который создаёт генератор текстовых документов (TextGenerator); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
MERGE INTO DocType (ID, SystemName, Name) KEY (ID) VALUES
    (101, 'TEXT', 'Текстовый документ');
MERGE INTO DocTypeAccess (UserGroup, DocType, ReadOnly) KEY (UserGroup, DocType) VALUES (1, 101, 0);
COMMIT;
