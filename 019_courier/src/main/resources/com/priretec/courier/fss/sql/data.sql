-- Начальные данные модуля ФСС (019): состояния документа после обмена с порталом ФСС (FSSState),
-- тип документа и тип вложения импорта расчетов.
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (5000, 'Не доставлен в ФСС', 1, 1, 'Отчет не принят шлюзом ФСС', 5000),
    (5001, 'Ошибка обработки в ФСС', 1, 1, 'Протокол обработки ФСС содержит ошибки', 5001),
    (5002, 'Принят ФСС', 1, 1, 'Отчет принят ФСС', 5002)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- тип документа FSS_F4 (расчет по форме 4-ФСС, FORM/FSS_F4) и тип вложения его файла (ImportFSSReport)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (300, 'FSS_F4', 'Расчет по форме 4-ФСС')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 300, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- (вложение - двоичный файл: класс задан в Module)
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (300, 'FSS', 'Файл ФСС', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
-- своя организация модуля FSS (страхователь, системное имя - регистрационный номер в ФСС из 10 цифр), папки как у
-- пенсионного модуля, пользователь fss (пароль fss), единственный с доступом к ней. Идентификаторы 340-359.
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (340, 340, 0, 0, 'Страхователь ФСС', ' ', 1, 1, NULL, 340, 1, 18),
    (341, 340, 1, 1, 'Подготовка', ' ', 2, 1, 340, 340, 2, 3),
    (342, 340, 1, 2, 'Хранилище', ' ', 3, 2, 340, 340, 4, 5),
    (343, 340, 1, 3, 'Корзина', ' ', 4, 3, 340, 340, 6, 7),
    (344, 340, 1, 4, 'Архив', ' ', 5, 4, 340, 340, 8, 9),
    (345, 340, 1, 5, 'Исходящие', ' ', 7, 5, 340, 340, 10, 17),
    (346, 340, 2, 6, 'Отправленные', ' ', 21, 1, 345, 340, 11, 12),
    (347, 340, 2, 7, 'К отправке', ' ', 20, 2, 345, 340, 13, 14),
    (348, 340, 1, 9, 'Входящие', ' ', 22, 6, 340, 340, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (340, '7700000340', 'Страхователь ФСС', 1, 1, 340, 349, 343)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (340, 'Страхователь ФСС', 349, 343, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (340, 'fss', 340, 'Страхователь ФСС', 0, 0, '', 'e12fa71f5ce2531c47212a6d4af2b10ee45e2e79')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (340, 340)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (340, 340, 2, 1, 1, 1, 1), (340, 341, 2, 1, 1, 1, 1), (340, 342, 2, 1, 1, 1, 1),
    (340, 343, 2, 1, 1, 1, 1), (340, 344, 2, 1, 1, 1, 1), (340, 345, 2, 1, 1, 1, 1),
    (340, 346, 2, 1, 1, 1, 1), (340, 347, 2, 1, 1, 1, 1), (340, 348, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (340, 300, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- папка "Черновики" (Draft) в Исходящих, рядом с "К отправке": в ней общие команды подписывают документы и снимают с
-- них подписи, подготовка к отправке берет их оттуда (Исходящие\Черновики) и кладет в Исходящие\К отправке
UPDATE Folder SET LastIndex = 20 WHERE ID = 340 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (349, 340, 2, 8, 'Черновики', ' ', 8, 3, 345, 340, 15, 16)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (340, 349, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- формат обмена с ФСС (FSSExchangeFormat: протоколы и квитанции портала), его подпись (FSSSignFormat) и
-- соглашение об обмене для корреспондента-ФСС; квитанции расшифровываются форматом MSCAPI_ASN_BER (FSSFormat)
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (340, 'FSS', 'Формат обмена с ФСС', 'com.priretec.courier.format.legacy.exchange.FSSExchangeFormat', '')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) SELECT * FROM (VALUES
    (340, 'FSS', 'Подпись ФСС', 'com.priretec.courier.format.legacy.FSSSignFormat', 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM SignFormat WHERE ID = V.C1);
INSERT INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) SELECT * FROM (VALUES
    (340, 'FSS', 'Обмен с ФСС', 340, 340, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM ExchangeAgreement WHERE ID = V.C1);
-- протокол обработки и квитанция портала ФСС (FSSFileFormat) и их вложения: служебный (неподписываемый) файл
-- FSSNotSign, пакет квитанции - FSS
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (301, 'FSS_PROTOCOL', 'Протокол обработки ФСС'),
    (302, 'FSS_TICKET', 'Квитанция ФСС')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 301, 0), (1, 302, 0), (340, 301, 0), (340, 302, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- протокол и квитанция связываются с отправленным отчетом (CommonUtils.createLink: тип связи по типу документа)
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (301, 'FSS_PROTOCOL', 'Протокол обработки ФСС', 'Отчет'),
    (302, 'FSS_TICKET', 'Квитанция ФСС', 'Отчет')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (301, 'FSSNotSign', 'Служебный файл ФСС', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
-- правило расчета 4-ФСС "Протокол ФСС" (ViewProtocol): открывает страницу протокола портала по идентификатору
-- сообщения (FSS_DOC_ID), для недоставленного расчета сообщает причину
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (340, 'Протокол ФСС', 'Показать протокол обработки расчета на портале ФСС')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (340, 'Протокол ФСС', 'com.priretec.courier.process.ViewProtocol', 'Просмотр протокола обработки ФСС')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (340, 340, 300, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (340, 0, 340, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
