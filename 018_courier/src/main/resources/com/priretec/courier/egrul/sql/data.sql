-- Начальные данные модуля ЕГРЮЛ (018): состояние запроса, не прошедшего проверку регистрации или
-- оплаченного лимита (ProcessEGRULRequest, EgrulUtils.STATE_ERROR).
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (6006, 'Ошибка обработки запроса', 0, 1, 'Запрос не прошел проверку регистрации или лимита', 6006)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- своя организация модуля EGRUL (абонент, системное имя EGRUL_Abonent - ИНН и КПП берутся из имени файла запроса,
-- EgrulUtils), папки как у пенсионного модуля, пользователь egrul (пароль egrul). Идентификаторы 320-339.
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (320, 320, 0, 0, 'Участник обмена ЕГРЮЛ', ' ', 1, 1, NULL, 320, 1, 18),
    (321, 320, 1, 1, 'Подготовка', ' ', 2, 1, 320, 320, 2, 3),
    (322, 320, 1, 2, 'Хранилище', ' ', 3, 2, 320, 320, 4, 5),
    (323, 320, 1, 3, 'Корзина', ' ', 4, 3, 320, 320, 6, 7),
    (324, 320, 1, 4, 'Архив', ' ', 5, 4, 320, 320, 8, 9),
    (325, 320, 1, 5, 'Исходящие', ' ', 7, 5, 320, 320, 10, 17),
    (326, 320, 2, 6, 'Отправленные', ' ', 21, 1, 325, 320, 11, 12),
    (327, 320, 2, 7, 'К отправке', ' ', 20, 2, 325, 320, 13, 14),
    (328, 320, 1, 9, 'Входящие', ' ', 22, 6, 320, 320, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (320, 'EGRUL_Abonent', 'Участник обмена ЕГРЮЛ', 1, 1, 320, 329, 323)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (320, 'Участник обмена ЕГРЮЛ', 329, 323, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (320, 'egrul', 320, 'Участник обмена ЕГРЮЛ', 0, 0, '', '0f55987b616840598c8df1c27d965e8526489cf1')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (320, 320)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (320, 320, 2, 1, 1, 1, 1), (320, 321, 2, 1, 1, 1, 1), (320, 322, 2, 1, 1, 1, 1),
    (320, 323, 2, 1, 1, 1, 1), (320, 324, 2, 1, 1, 1, 1), (320, 325, 2, 1, 1, 1, 1),
    (320, 326, 2, 1, 1, 1, 1), (320, 327, 2, 1, 1, 1, 1), (320, 328, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- папка "Черновики" (Draft) в Исходящих, рядом с "К отправке": в ней общие команды подписывают документы и снимают с
-- них подписи, подготовка к отправке берет их оттуда (Исходящие\Черновики) и кладет в Исходящие\К отправке
UPDATE Folder SET LastIndex = 20 WHERE ID = 320 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (329, 320, 2, 8, 'Черновики', ' ', 8, 3, 325, 320, 15, 16)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (320, 329, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- форматы обмена ЕГРЮЛ: формат регистратора (EGRULExchangeFormat) и упрощенный формат абонента
-- (EGRULAbonentExchangeFormat), оба - документ XML в архиве с именем EGRUL_ИНН_КПП_ключ_дата_UUID (EGRULFileName);
-- подпись с блоками вложений (EGRULSignFormat); соглашения об обмене: 320 - для абонентов регистратора,
-- 321 - для регистратора у абонента
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (320, 'EGRUL', 'Формат ЕГРЮЛ', 'com.priretec.courier.format.legacy.exchange.EGRULExchangeFormat', '.zip'),
    (321, 'EGRULAbonent', 'Формат абонента ЕГРЮЛ', 'com.priretec.courier.format.legacy.exchange.EGRULAbonentExchangeFormat', '.zip')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) SELECT * FROM (VALUES
    (320, 'EGRUL', 'Подпись ЕГРЮЛ', 'com.priretec.courier.format.legacy.EGRULSignFormat', 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM SignFormat WHERE ID = V.C1);
INSERT INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) SELECT * FROM (VALUES
    (320, 'EGRUL', 'Обмен с абонентом ЕГРЮЛ', 320, 320, 1, 1, 1),
    (321, 'EGRULAbonent', 'Обмен с регистратором ЕГРЮЛ', 321, 320, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM ExchangeAgreement WHERE ID = V.C1);
-- запрос выписки: тип EGRUL (FORM/EGRUL) обрабатывается при поступлении (ProcessEGRULRequest, группа income
-- config/process.xml); ответ на него EGRUL_RESPONSE (FORM/EGRUL_RESPONSE) формирует CreateResponse (меню ЕГРЮЛ ->
-- в папке Входящие) с выпиской или уведомлением об отказе во вложении EGRULRequestВыписка и связью с запросом, а у
-- абонента связывает с отправленным запросом ProcessEGRULResponse; состояния запроса: 5 - принят, 6 - отвергнут (его
-- ставит и отказ в приеме документа модуля статистики, StatProcessCreateError; строка состояния - в данных пенсионного
-- модуля, 004), 4009 - получена выписка (EgrulUtils)
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (4009, 'Получена выписка', 0, 1, 'На запрос получена выписка', 4009)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (320, 'EGRUL', 'Запрос выписки из ЕГРЮЛ'),
    (321, 'EGRUL_RESPONSE', 'Выписка из ЕГРЮЛ')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 320, 0), (1, 321, 0), (320, 320, 0), (320, 321, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (321, 'EGRUL_RESPONSE', 'Выписка из ЕГРЮЛ', 'Запрос')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (320, 'EGRULRequest', 'Файл ЕГРЮЛ', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
COMMIT;
