-- Тип документа UPGRADE: документ с обновлением программы (ProcessUpgrade); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
MERGE INTO DocType (ID, SystemName, Name) KEY (ID) VALUES
    (100, 'UPGRADE', 'Обновление');
MERGE INTO DocTypeAccess (UserGroup, DocType, ReadOnly) KEY (UserGroup, DocType) VALUES (1, 100, 0);
COMMIT;
