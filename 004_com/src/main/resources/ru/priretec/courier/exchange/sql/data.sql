-- Начальные данные пенсионного модуля: своя организация модуля PFR (страхователь, шаблон имени
-- в config/serviceConfig.xml) с папками, которые ищет выгрузка посылок (Архив, Исходящие\Отправленные),
-- пользователь pfr (пароль pfr), единственный с доступом к ней, и свойства типа VEDUPL. Идентификаторы 400-499.
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (400, 400, 0, 0, 'Страхователь ПФР', ' ', 1, 1, NULL, 400, 1, 18),
    (401, 400, 1, 1, 'Подготовка', ' ', 2, 1, 400, 400, 2, 3),
    (402, 400, 1, 2, 'Хранилище', ' ', 3, 2, 400, 400, 4, 5),
    (403, 400, 1, 3, 'Корзина', ' ', 4, 3, 400, 400, 6, 7),
    (404, 400, 1, 4, 'Архив', ' ', 5, 4, 400, 400, 8, 9),
    (405, 400, 1, 5, 'Исходящие', ' ', 7, 5, 400, 400, 10, 13),
    (406, 400, 2, 6, 'Отправленные', ' ', 21, 1, 405, 400, 11, 12),
    (407, 400, 1, 7, 'К отправке', ' ', 20, 6, 400, 400, 14, 15),
    (408, 400, 1, 8, 'Входящие', ' ', 22, 7, 400, 400, 16, 17)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (400, '087-001-000400', 'Страхователь ПФР', 1, 1, 400, 401, 403)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (400, 'Страхователь ПФР', 401, 403, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (400, 'pfr', 400, 'Страхователь ПФР', 0, 0, '', 'd4215ad192a89822dacfcdfc9d1b12412cdee431')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (400, 400)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (400, 400, 2, 1, 1, 1, 1), (400, 401, 2, 1, 1, 1, 1), (400, 402, 2, 1, 1, 1, 1),
    (400, 403, 2, 1, 1, 1, 1), (400, 404, 2, 1, 1, 1, 1), (400, 405, 2, 1, 1, 1, 1),
    (400, 406, 2, 1, 1, 1, 1), (400, 407, 2, 1, 1, 1, 1), (400, 408, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (400, 11, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- ведомость уплаты - основной документ пакета
INSERT INTO PFRDocProperty (JEDocType, PfrDocType, isMainDoc, InPacket) SELECT * FROM (VALUES
    ('VEDUPL', 'ВЕДОМОСТЬ_УПЛАТЫ', 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM PFRDocProperty WHERE JEDocType = V.C1);
-- папка "Черновики" (Draft): в ней общие команды подписывают документы и снимают с них подписи
UPDATE Folder SET LastIndex = 20 WHERE ID = 400 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (409, 400, 1, 9, 'Черновики', ' ', 8, 8, 400, 400, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (400, 409, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
COMMIT;
