-- Начальные данные налогового модуля (002): тип документа MNS_DECLARATION (FORM/MNS_DECLARATION).
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (200, 'MNS_DECLARATION', 'Налоговая декларация')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 200, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
