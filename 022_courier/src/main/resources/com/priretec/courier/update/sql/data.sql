-- Тип документа UPGRADE: документ с обновлением программы (ProcessUpgrade); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (100, 'UPGRADE', 'Обновление')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES
    (1, 100, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
COMMIT;
