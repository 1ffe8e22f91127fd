-- Начальные данные основной программы: администратор admin (пароль admin), своя организация
-- с деревом папок, тип документа LETTER ("Письмо"), состояния, типы вложений и событий.
-- Выполняется после schema.sql; строки добавляются только там, где их нет, так что повторный запуск
-- не меняет данных, измененных пользователями (например, пароль admin).
CONNECT SystemDBMS();
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (1, 'Подготовлен', 0, 0, 'Документ подготовлен', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
INSERT INTO FolderType (ID, SystemName, Name, ImageName, SubGrouping, Archive) SELECT * FROM (VALUES
    (1, 'Root', 'Организация', 'root.gif', 0, 0),
    (2, 'Work', 'Рабочая', 'work.gif', 0, 0),
    (3, 'Store', 'Хранилище', 'store.gif', 0, 0),
    (4, 'Trash', 'Корзина', 'trash.gif', 0, 0),
    -- типы, которые программа ищет по системному имени (FolderType.getFolderTypeBySystemName)
    (7, 'Outgone', 'Исходящие', NULL, 0, 0),
    (8, 'Draft', 'Черновики', NULL, 0, 0),
    (9, 'ToSign', 'На подпись', NULL, 0, 0),
    (12, 'Delayed', 'Отложенные', NULL, 0, 0),
    (13, 'Report', 'Отчеты', NULL, 0, 0),
    (14, 'Default', 'Стандартные', NULL, 0, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderType WHERE ID = V.C1);
-- архивная папка: при входе документа (MoveDoc, архивирование при выходе) ставится дата архивирования Doc.ArchDate
-- по правилу архивирования его типа, при выходе из папки она снимается
INSERT INTO FolderType (ID, SystemName, Name, ImageName, EnterHandler, LeaveHandler, SubGrouping, Archive) SELECT * FROM (VALUES
    (5, 'Archive', 'Архив', NULL, 'com.priretec.courier.process.CheckArchPeriod', 'com.priretec.courier.process.DropArchPeriod', 0, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderType WHERE ID = V.C1);
INSERT INTO DocMovement (FolderTypeFrom, FolderTypeTo, Name) SELECT * FROM (VALUES
    (2, 3, 'В хранилище'),
    (3, 2, 'В работу'),
    (4, 2, 'Восстановить')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocMovement WHERE FolderTypeFrom = V.C1 AND FolderTypeTo = V.C2);
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (1, 1, 0, 0, 'Своя организация', ' ', 1, 1, NULL, 1, 1, 20),
    (2, 1, 1, 1, 'Подготовка', ' ', 2, 1, 1, 1, 2, 3),
    (3, 1, 1, 2, 'Хранилище', ' ', 3, 2, 1, 1, 4, 5),
    (4, 1, 1, 3, 'Корзина', ' ', 4, 3, 1, 1, 6, 7)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (1, 'ORG', 'Своя организация', -1, 1, 1, 5, 4)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (1, 'Администраторы', 2, 4, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (1, 'admin', 1, 'Администратор', 1, 0, '', 'dd94709528bb1c83d08f3088d4043f4742891f4f')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (1, 1, 2, 1, 1, 1, 1),
    (1, 2, 2, 1, 1, 1, 1),
    (1, 3, 2, 1, 1, 1, 1),
    (1, 4, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1, 'LETTER', 'Письмо')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
-- тип связи с письмом (связи документов, Link)
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (1, 'LETTER', 'Письмо', 'Письмо')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO AttachType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1, 'Text', 'Текст'),
    (2, 'BinaryFile', 'Файл')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
INSERT INTO EventType (ID, Description, Audit) SELECT * FROM (VALUES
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
    (38, 'Сохранение документа', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM EventType WHERE ID = V.C1);
-- события, которые пишутся в журнал для документов типа LETTER
INSERT INTO EventFilter (DocType, EventType) SELECT * FROM (VALUES
    (1, 1), (1, 3), (1, 14), (1, 16), (1, 32), (1, 34), (1, 38)) V
    WHERE NOT EXISTS (SELECT 1 FROM EventFilter WHERE DocType = V.C1 AND EventType = V.C2);
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (1, 'XML', 'Документ XML', 'com.priretec.courier.format.xml.SingleDocXMLExchange', '.xml'),
    (2, 'MultiXML', 'Документы XML', 'com.priretec.courier.format.xml.MultiDocXMLExchange', '.xml'),
    (3, 'ZipXML', 'Документы XML в архиве', 'com.priretec.courier.format.xml.ZipXMLExchange', '.zip'),
    (4, 'Legacy', 'Совместимый формат', 'com.priretec.courier.format.legacy.LegacyExchange', '')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
-- тип документа BugReport: отчёт об ошибке из окна ошибки (формы в home/FORM/BugReport)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (90, 'BugReport', 'Отчёт об ошибке')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 90, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- программный криптопровайдер: подпись DSA, шифрование по Диффи-Хеллману; соглашение по умолчанию
INSERT INTO SignAlg (ID, Name, Provider, AlgName, PrivateKF, PublicKS) SELECT * FROM (VALUES
    (1, 'DSA', '', 'SHA1withDSA', 'PriretecSignKF', 'PriretecSignKS')) V
    WHERE NOT EXISTS (SELECT 1 FROM SignAlg WHERE ID = V.C1);
INSERT INTO CryptoAlg (ID, Name, Provider, AlgName, PrivateKF, PublicKS) SELECT * FROM (VALUES
    (1, 'Диффи-Хеллман, DESede', '', 'DESede', 'PriretecCipherKF', 'PriretecCipherKS')) V
    WHERE NOT EXISTS (SELECT 1 FROM CryptoAlg WHERE ID = V.C1);
INSERT INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) SELECT * FROM (VALUES
    (1, 'Normal', 'Подпись документа', 'com.priretec.courier.format.sign.SignFormatNormal', 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM SignFormat WHERE ID = V.C1);
INSERT INTO CryptoFormat (ID, SystemName, Name, Provider, FormatName, MulticastSupport) SELECT * FROM (VALUES
    (1, 'CryptoZip', 'Шифрование по Диффи-Хеллману', 'Priretec', 'CryptoZip', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM CryptoFormat WHERE ID = V.C1);
INSERT INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) SELECT * FROM (VALUES
    (1, 'Default', 'По умолчанию', 3, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM ExchangeAgreement WHERE ID = V.C1);
UPDATE Org SET ExchangeAgreement = 1 WHERE ID = 1 AND ExchangeAgreement = -1;
-- своя организация обменивается со всеми корреспондентами
UPDATE Org SET ToAllOrgsAccess = 1 WHERE ID = 1;
-- операция "В хранилище": письмо проверяется и переходит из подготовки в хранилище
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (1, 'В хранилище', 'Проверить и отправить в хранилище')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (1, 'Проверка', 'com.priretec.courier.process.CheckDoc', 'Проверка документа'),
    (2, 'Журнал', 'com.priretec.courier.process.DocHistory', 'Запись в журнал документа')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (1, 1, 1, 2, 3)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (1, 0, 1, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- состояния документов при обмене (DocState: отправлен, доставлен, получен, частично)
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (2, 'Отправлен', 1, 1, 'Документ отправлен', 2),
    (3, 'Доставлен', 1, 1, 'Документ доставлен', 3),
    (12, 'Получен', 0, 1, 'Документ получен', 12),
    (-2, 'Частично отправлен', 1, 1, 'Документ отправлен части адресатов', -2),
    (-3, 'Частично доставлен', 1, 1, 'Документ доставлен части адресатов', -3)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- состояния, которые ставит обработка входящих (IncomeProcessExecutor): отклонен, повтор
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (4, 'Отклонен', 0, 1, 'Документ отклонен', 4),
    (11, 'Повтор', 0, 1, 'Повтор документа', 11)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- папки обмена своей организации: исходящие с папками к отправке и отправленные, входящие (EncryptTask,
-- MoveDocsToSentFolderTask, DecryptTask); "К отправке" и "Черновики" - в Исходящих, где их ищут подготовка к отправке и
-- отправка подписанных (SendPrepareActionBase, AddSignCommonHandler)
INSERT INTO FolderType (ID, SystemName, Name, ImageName, SubGrouping, Archive) SELECT * FROM (VALUES
    (20, 'ToSend', 'К отправке', 'work.gif', 0, 0),
    (21, 'Sended', 'Отправленные', 'store.gif', 0, 0),
    (22, 'Income', 'Входящие', 'work.gif', 0, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderType WHERE ID = V.C1);
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (7, 1, 1, 4, 'Исходящие', ' ', 7, 4, 1, 1, 8, 15),
    (21, 1, 2, 5, 'Отправленные', ' ', 21, 1, 7, 1, 9, 10),
    (20, 1, 2, 6, 'К отправке', ' ', 20, 2, 7, 1, 11, 12),
    (22, 1, 1, 8, 'Входящие', ' ', 22, 5, 1, 1, 16, 17),
    -- архивная папка: в нее архивирование при выходе из программы переносит документы (Archiver, DocArhiver)
    (6, 1, 1, 9, 'Архив', ' ', 5, 6, 1, 1, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (1, 7, 2, 1, 1, 1, 1),
    (1, 20, 2, 1, 1, 1, 1),
    (1, 21, 2, 1, 1, 1, 1),
    (1, 22, 2, 1, 1, 1, 1),
    (1, 6, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO DocMovement (FolderTypeFrom, FolderTypeTo, Name) SELECT * FROM (VALUES
    (2, 20, 'К отправке')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocMovement WHERE FolderTypeFrom = V.C1 AND FolderTypeTo = V.C2);
-- сеть обмена через общую папку
INSERT INTO TransportNetwork (ID, Name, TypeName) SELECT * FROM (VALUES
    (1, 'Общая папка', 'File')) V
    WHERE NOT EXISTS (SELECT 1 FROM TransportNetwork WHERE ID = V.C1);
-- счётчики идентификаторов (<префикс запросов>ID) продолжают после начальных записей
INSERT INTO Counter (Name, CurrentValue) SELECT * FROM (VALUES
    ('FolderID', 22),
    ('FolderTypeID', 22),
    ('LocalOrgID', 1),
    ('ExternalOrgID', 1000),
    ('UserID', 1),
    ('UserGroupID', 1),
    ('DocTypeID', 1),
    ('LinkTypeID', 1),
    ('RuleTitleID', 1),
    ('RouteTypeID', 2),
    ('RuleTypeID', 1),
    ('TransportNetworkID', 1),
    ('ExchangeAgreementID', 1),
    ('SignAlgorithmID', 1),
    ('CryptoAlgorithmID', 1),
    ('SignFormatID', 1),
    ('CryptoFormatID', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM Counter WHERE Name = V.C1);
-- пенсионный модуль: тип документа VEDUPL (ведомость уплаты, FORM/VEDUPL)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (11, 'VEDUPL', 'Ведомость уплаты')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES
    (1, 11, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- пенсионный модуль: состояние 3001, которое ищет выгрузка посылок (ExportPackets)
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (3001, 'Принят в ПФР', 0, 0, 'Документ принят в ПФР', 3001)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- тип документа UPGRADEDICT: обновление справочников для корреспондентов (Сервис -> Архивирование справочников,
-- BackupHandler); список рассылки по умолчанию - все корреспонденты
INSERT INTO RecipientList (ID, Name, ToAll) SELECT * FROM (VALUES
    (120, 'Все корреспонденты', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM RecipientList WHERE ID = V.C1);
INSERT INTO DocType (ID, SystemName, Name, RecipientList) SELECT * FROM (VALUES
    (120, 'UPGRADEDICT', 'Обновление справочников', 120)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES
    (1, 120, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- опись результатов (DocLog): тип документа DOCLOG, его вложение results.xml (тип Results: ResultsAttach,
-- AttachResults) и связь описи с документами, изменения которых она перечисляет
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (121, 'DOCLOG', 'Опись результатов')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES
    (1, 121, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO AttachType (ID, SystemName, Name) SELECT * FROM (VALUES
    (3, 'Results', 'Результаты')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (121, 'DOCLOG', 'Опись результатов', 'Документ')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
-- Счётчики справочников карты "Новый клиент": строка Counters под именем справочника (ПИН, сеансовые ключи).
INSERT INTO Counters (Name, LastID) SELECT * FROM (VALUES
    ('QREF_ORG_PIN', 0),
    ('QREF_ORG_SESSION_KEY', 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM Counters WHERE Name = V.C1);
COMMIT;
