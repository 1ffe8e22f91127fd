-- Начальные данные основной программы: администратор admin (пароль admin), своя организация
-- с деревом папок, тип документа LETTER ("Письмо"), состояния, типы вложений и событий.
-- Выполняется после schema.sql; повторный запуск ничего не меняет (MERGE по ключу).
CONNECT SystemDBMS();
MERGE INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) KEY (ID) VALUES
    (1, 'Подготовлен', 0, 0, 'Документ подготовлен', 1);
MERGE INTO FolderType (ID, SystemName, Name, ImageName, SubGrouping, Archive) KEY (ID) VALUES
    (1, 'Root', 'Организация', 'root.gif', 0, 0),
    (2, 'Work', 'Рабочая', 'work.gif', 0, 0),
    (3, 'Store', 'Хранилище', 'store.gif', 0, 0),
    (4, 'Trash', 'Корзина', 'trash.gif', 0, 0);
DELETE FROM DocMovement;
INSERT INTO DocMovement (FolderTypeFrom, FolderTypeTo, Name) VALUES
    (2, 3, 'В хранилище'),
    (3, 2, 'В работу'),
    (4, 2, 'Восстановить');
MERGE INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) KEY (ID) VALUES
    (1, 1, 0, 0, 'Своя организация', ' ', 1, 1, NULL, 1, 1, 8),
    (2, 1, 1, 1, 'Подготовка', ' ', 2, 1, 1, 1, 2, 3),
    (3, 1, 1, 2, 'Хранилище', ' ', 3, 2, 1, 1, 4, 5),
    (4, 1, 1, 3, 'Корзина', ' ', 4, 3, 1, 1, 6, 7);
MERGE INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) KEY (ID) VALUES
    (1, 'ORG', 'Своя организация', -1, 1, 1, 2, 4);
MERGE INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) KEY (ID) VALUES
    (1, 'Администраторы', 2, 4, 1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
MERGE INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) KEY (ID) VALUES
    (1, 'admin', 1, 'Администратор', 1, 0, '', 'dd94709528bb1c83d08f3088d4043f4742891f4f');
DELETE FROM LocalOrgAccess WHERE UserInfo = 1;
INSERT INTO LocalOrgAccess (UserInfo, Org) VALUES (1, 1);
DELETE FROM FolderAccess WHERE UserGroup = 1;
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) VALUES
    (1, 1, 2, 1, 1, 1, 1),
    (1, 2, 2, 1, 1, 1, 1),
    (1, 3, 2, 1, 1, 1, 1),
    (1, 4, 2, 1, 1, 1, 1);
MERGE INTO DocType (ID, SystemName, Name) KEY (ID) VALUES
    (1, 'LETTER', 'Письмо');
DELETE FROM DocTypeAccess WHERE UserGroup = 1;
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) VALUES (1, 1, 0);
MERGE INTO AttachType (ID, SystemName, Name) KEY (ID) VALUES
    (1, 'Text', 'Текст'),
    (2, 'BinaryFile', 'Файл');
MERGE INTO EventType (ID, Description, Audit) KEY (ID) VALUES
    (1, 'Создание документа', 1),
    (3, 'Перемещение документа', 1),
    (14, 'Изменение документа', 1),
    (16, 'Переименование документа', 1),
    (17, 'Удаление документа', 1),
    (19, 'Вход в систему', 1),
    (20, 'Выход из системы', 1),
    (21, 'Неудачная попытка входа', 1),
    (23, 'Смена пароля', 1),
    (28, 'Изменение доступа к организациям', 1),
    (32, 'Копирование документа', 1),
    (34, 'Открытие документа', 1),
    (38, 'Сохранение документа', 1);
-- события, которые пишутся в журнал для документов типа LETTER
DELETE FROM EventFilter WHERE DocType = 1;
INSERT INTO EventFilter (DocType, EventType) VALUES
    (1, 1), (1, 3), (1, 14), (1, 16), (1, 32), (1, 34), (1, 38);
MERGE INTO FileFormat (ID, SystemName, Name, ClassName, Ext) KEY (ID) VALUES
    (1, 'XML', 'Документ XML', 'com.priretec.courier.format.xml.SingleDocXMLExchange', '.xml'),
    (2, 'MultiXML', 'Документы XML', 'com.priretec.courier.format.xml.MultiDocXMLExchange', '.xml'),
    (3, 'ZipXML', 'Документы XML в архиве', 'com.priretec.courier.format.xml.ZipXMLExchange', '.zip'),
    (4, 'Legacy', 'Совместимый формат', 'com.priretec.courier.format.legacy.LegacyExchange', '');
-- программный криптопровайдер: подпись DSA, шифрование по Диффи-Хеллману; соглашение по умолчанию
MERGE INTO SignAlg (ID, Name, Provider, AlgName, PrivateKF, PublicKS) KEY (ID) VALUES
    (1, 'DSA', '', 'SHA1withDSA', 'PriretecSignKF', 'PriretecSignKS');
MERGE INTO CryptoAlg (ID, Name, Provider, AlgName, PrivateKF, PublicKS) KEY (ID) VALUES
    (1, 'Диффи-Хеллман, DESede', '', 'DESede', 'PriretecCipherKF', 'PriretecCipherKS');
MERGE INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) KEY (ID) VALUES
    (1, 'Normal', 'Подпись документа', 'com.priretec.courier.format.sign.SignFormatNormal', 0);
MERGE INTO CryptoFormat (ID, SystemName, Name, Provider, FormatName, MulticastSupport) KEY (ID) VALUES
    (1, 'CryptoZip', 'Шифрование по Диффи-Хеллману', 'Priretec', 'CryptoZip', 1);
MERGE INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) KEY (ID) VALUES
    (1, 'Default', 'По умолчанию', 3, 1, 1, 1, 1);
UPDATE Org SET ExchangeAgreement = 1 WHERE ID = 1 AND ExchangeAgreement = -1;
-- своя организация обменивается со всеми корреспондентами
UPDATE Org SET ToAllOrgsAccess = 1 WHERE ID = 1;
-- операция "В хранилище": письмо проверяется и переходит из подготовки в хранилище
MERGE INTO RuleTitle (ID, Name, Description) KEY (ID) VALUES
    (1, 'В хранилище', 'Проверить и отправить в хранилище');
MERGE INTO RouteType (ID, Name, Executor, Description) KEY (ID) VALUES
    (1, 'Проверка', 'com.priretec.courier.process.CheckDoc', 'Проверка документа'),
    (2, 'Журнал', 'com.priretec.courier.process.DocHistory', 'Запись в журнал документа');
MERGE INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) KEY (ID) VALUES
    (1, 1, 1, 2, 3);
DELETE FROM RuleRoute WHERE Rule = 1;
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) VALUES (1, 0, 1, '');
-- состояния документов при обмене (DocState: отправлен, доставлен, получен, частично)
MERGE INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) KEY (ID) VALUES
    (2, 'Отправлен', 1, 1, 'Документ отправлен', 2),
    (3, 'Доставлен', 1, 1, 'Документ доставлен', 3),
    (12, 'Получен', 0, 1, 'Документ получен', 12),
    (-2, 'Частично отправлен', 1, 1, 'Документ отправлен части адресатов', -2),
    (-3, 'Частично доставлен', 1, 1, 'Документ доставлен части адресатов', -3);
-- папки обмена своей организации: к отправке, отправленные, входящие (EncryptTask, MoveDocsToSentFolderTask, DecryptTask)
MERGE INTO FolderType (ID, SystemName, Name, ImageName, SubGrouping, Archive) KEY (ID) VALUES
    (20, 'ToSend', 'К отправке', 'work.gif', 0, 0),
    (21, 'Sended', 'Отправленные', 'store.gif', 0, 0),
    (22, 'Income', 'Входящие', 'work.gif', 0, 0);
MERGE INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) KEY (ID) VALUES
    (20, 1, 1, 20, 'К отправке', ' ', 20, 20, 1, 1, 20, 21),
    (21, 1, 1, 21, 'Отправленные', ' ', 21, 21, 1, 1, 22, 23),
    (22, 1, 1, 22, 'Входящие', ' ', 22, 22, 1, 1, 24, 25);
DELETE FROM FolderAccess WHERE UserGroup = 1 AND Folder IN (20, 21, 22);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) VALUES
    (1, 20, 2, 1, 1, 1, 1),
    (1, 21, 2, 1, 1, 1, 1),
    (1, 22, 2, 1, 1, 1, 1);
DELETE FROM DocMovement WHERE FolderTypeTo = 20;
INSERT INTO DocMovement (FolderTypeFrom, FolderTypeTo, Name) VALUES (2, 20, 'К отправке');
-- сеть обмена через общую папку
MERGE INTO TransportNetwork (ID, Name, TypeName) KEY (ID) VALUES
    (1, 'Общая папка', 'File');
-- счётчики идентификаторов (<префикс запросов>ID) продолжают после начальных записей
MERGE INTO Counter (Name, CurrentValue) KEY (Name) VALUES
    ('FolderID', 4),
    ('FolderTypeID', 4),
    ('LocalOrgID', 1),
    ('UserID', 1),
    ('UserGroupID', 1),
    ('DocTypeID', 1);
COMMIT;
