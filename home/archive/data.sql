-- Начальные данные БД архива: своя организация с папками "Архив" и "Корзина" (типы Archive и Trash),
-- в которые переносятся документы, и администратор admin (пароль admin). Типы документов, состояния, пользователи и прочие справочники
-- переносятся в архив из системной БД вместе с первым документом.
CONNECT SystemDBMS();
-- типы папок - те же, что в системной БД (папки организации, которую документ приносит в архив, берут их по системному имени)
INSERT INTO FolderType (ID, SystemName, Name, ImageName, SubGrouping, Archive) SELECT * FROM (VALUES
    (1, 'Root', 'Организация', 'root.gif', 0, 0),
    (2, 'Work', 'Рабочая', 'work.gif', 0, 0),
    (3, 'Store', 'Хранилище', 'store.gif', 0, 0),
    (4, 'Trash', 'Корзина', 'trash.gif', 0, 0),
    (5, 'Archive', 'Архив', NULL, 0, 0),
    (7, 'Outgone', 'Исходящие', NULL, 0, 0),
    (8, 'Draft', 'Черновики', NULL, 0, 0),
    (9, 'ToSign', 'На подпись', NULL, 0, 0),
    (12, 'Delayed', 'Отложенные', NULL, 0, 0),
    (13, 'Report', 'Отчеты', NULL, 0, 0),
    (14, 'Default', 'Стандартные', NULL, 0, 0),
    (20, 'ToSend', 'К отправке', 'work.gif', 0, 0),
    (21, 'Sended', 'Отправленные', 'store.gif', 0, 0),
    (22, 'Income', 'Входящие', 'work.gif', 0, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderType WHERE ID = V.C1);
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (1, 1, 0, 0, 'Своя организация', ' ', 1, 1, NULL, 1, 1, 6),
    (2, 1, 1, 1, 'Архив', ' ', 5, 1, 1, 1, 2, 3),
    (3, 1, 1, 2, 'Корзина', ' ', 4, 2, 1, 1, 4, 5)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (1, 'ORG', 'Своя организация', -1, 1, 1, 2, 3)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (1, 'Администраторы', 2, 3, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (1, 'admin', 1, 'Администратор', 1, 0, '', 'dd94709528bb1c83d08f3088d4043f4742891f4f')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (1, 1, 2, 1, 1, 1, 1),
    (1, 2, 2, 1, 1, 1, 1),
    (1, 3, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO Counter (Name, CurrentValue) SELECT * FROM (VALUES
    ('FolderID', 3),
    ('FolderTypeID', 22),
    ('LocalOrgID', 1),
    ('ExternalOrgID', 1000),
    ('UserID', 1),
    ('UserGroupID', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM Counter WHERE Name = V.C1);
