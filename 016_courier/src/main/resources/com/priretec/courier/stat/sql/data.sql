-- Начальные данные модуля статистики (001, 016): своя организация модуля STAT (респондент: системное имя - имя СОС
-- (Stat.CommunicationStatement, по умолчанию PRIRETEC), точка и код ОКПО, ExchangeUtil.getRespondentSystemNamePattern),
-- папки как у пенсионного модуля, пользователь stat (пароль stat), единственный с доступом к ней. Идентификаторы 300-319.
-- Выполняется программой обновления (home/upgrade.xml); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (300, 300, 0, 0, 'Участник обмена Росстата', ' ', 1, 1, NULL, 300, 1, 18),
    (301, 300, 1, 1, 'Подготовка', ' ', 2, 1, 300, 300, 2, 3),
    (302, 300, 1, 2, 'Хранилище', ' ', 3, 2, 300, 300, 4, 5),
    (303, 300, 1, 3, 'Корзина', ' ', 4, 3, 300, 300, 6, 7),
    (304, 300, 1, 4, 'Архив', ' ', 5, 4, 300, 300, 8, 9),
    (305, 300, 1, 5, 'Исходящие', ' ', 7, 5, 300, 300, 10, 13),
    (306, 300, 2, 6, 'Отправленные', ' ', 21, 1, 305, 300, 11, 12),
    (307, 300, 1, 7, 'К отправке', ' ', 20, 6, 300, 300, 14, 15),
    (308, 300, 1, 8, 'Входящие', ' ', 22, 7, 300, 300, 16, 17)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (300, 'PRIRETEC.01300300', 'Участник обмена Росстата', 1, 1, 300, 301, 303)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (300, 'Участник обмена Росстата', 301, 303, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (300, 'stat', 300, 'Участник обмена Росстата', 0, 0, '', 'f2f461bf1d87f64d559c035a22489038d6ed44d2')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (300, 300)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (300, 300, 2, 1, 1, 1, 1), (300, 301, 2, 1, 1, 1, 1), (300, 302, 2, 1, 1, 1, 1),
    (300, 303, 2, 1, 1, 1, 1), (300, 304, 2, 1, 1, 1, 1), (300, 305, 2, 1, 1, 1, 1),
    (300, 306, 2, 1, 1, 1, 1), (300, 307, 2, 1, 1, 1, 1), (300, 308, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- папка "Черновики" (Draft): в ней общие команды подписывают документы и снимают с них подписи
UPDATE Folder SET LastIndex = 20 WHERE ID = 300 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (309, 300, 1, 9, 'Черновики', ' ', 8, 8, 300, 300, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (300, 309, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
COMMIT;
