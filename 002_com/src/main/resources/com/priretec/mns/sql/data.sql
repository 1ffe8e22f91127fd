-- Начальные данные налогового модуля (002): тип документа MNS_DECLARATION (FORM/MNS_DECLARATION).
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (200, 'MNS_DECLARATION', 'Налоговая декларация')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 200, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- Свойства обмена налоговой декларации (MNSDocumentProperty) и правило "Удалить (ФНС)": документ и
-- связанные с ним - в корзину (DelDocMNS).
INSERT INTO MNSDocProperty (ID, ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, MNSDocType,
    DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, MainFile, Zipped, Crypted,
    InPacket, OldFormat, FilePattern, Subject, ClassName) SELECT * FROM (VALUES
    (200, 'Декларация', 1, 'ДекларацияНП', 1, 'декларация', 1, 'MNS_DECLARATION', 'MNS', 'xml', 'GOST', 'налогоплательщик',
     NULL, 1, 1, 1, 1, 0, 'NO_.*', 'Декларация', 'com.priretec.courier.format.legacy.exchange.MNSFileFormatMain190R'),
    (201, 'Декларация', 1, 'ИзвещениеПодтверждениеНП', 2, 'извещениеОПолучении', 2, 'MNS_DELIVERYADVICE', 'MNS', 'xml',
     NULL, 'налогоплательщик', NULL, 1, 1, 0, 1, 0, NULL, NULL,
     'com.priretec.courier.format.legacy.exchange.MNSFileFormatMain190R')) V
    WHERE NOT EXISTS (SELECT 1 FROM MNSDocProperty WHERE ID = V.C1);
-- извещение о получении пакета (MNSFileFormatMain190R.createAnswerDoc; сжимается, не шифруется); базовые типы вложений файлов
-- налогового формата: файл документа и служебный (неподписываемый) файл пакета; оба - файл пакета
-- документооборота с параметрами PACKET_ID и ID_FILE (PFRAttach)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (201, 'MNS_DELIVERYADVICE', 'Извещение о получении')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 201, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (200, 'MNS', 'Файл налогового формата', 1, 'com.priretec.courier.doc.attach.PFRAttach'),
    (201, 'MNSNotSign', 'Служебный файл налогового формата', 1, 'com.priretec.courier.doc.attach.PFRAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
-- связи извещения с документом пакета, на который оно получено (MNSFileFormatMain190R.createLinks), и пакета НБО
-- с его декларацией и квитанцией (MNSPacketImport)
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (200, 'MNS_DELIVERYADVICE', 'Извещение о получении', 'Полученный документ'),
    (201, 'MNS_PACKET', 'Пакет документов НБО', 'Документ пакета')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
-- импорт пакета НБО (MNSPacketImport): пакет, его декларация и квитанция о приеме - документы корреспондента
-- в состоянии 6000 во Входящих; вложения - служебный файл пакета и типы MNSдекларация, MNSквитанцияОПриеме
-- (config/attaches.xml)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (202, 'MNS_PACKET', 'Пакет документов НБО'),
    (203, 'MNS_NOTICE_CORRECT', 'Квитанция о приеме')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 202, 0), (1, 203, 0), (250, 202, 0), (250, 203, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (6000, 'Импортирован из пакета НБО', 0, 1, 'Документ импортирован из пакета НБО', 6000)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- формат обмена с налоговым органом 1.9.0R
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (200, 'MNS190R', 'Налоговый формат 1.9.0R', 'com.priretec.courier.format.legacy.exchange.MNSExchangeFormat190R', '.zip')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (200, 'Удалить (ФНС)', 'Перенести документ и связанные с ним в корзину')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (200, 'Удаление (ФНС)', 'com.priretec.courier.process.DelDocMNS', 'Удаление документа обмена с налоговым органом')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (200, 200, 200, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (200, 0, 200, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- своя организация модуля MNS (налогоплательщик, системное имя ИНН-КПП, шаблон в config/serviceConfig.xml) с папками
-- как у пенсионного модуля, пользователь mns (пароль mns), единственный с доступом к ней. Идентификаторы 250-259.
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (250, 250, 0, 0, 'Участник обмена ФНС', ' ', 1, 1, NULL, 250, 1, 18),
    (251, 250, 1, 1, 'Подготовка', ' ', 2, 1, 250, 250, 2, 3),
    (252, 250, 1, 2, 'Хранилище', ' ', 3, 2, 250, 250, 4, 5),
    (253, 250, 1, 3, 'Корзина', ' ', 4, 3, 250, 250, 6, 7),
    (254, 250, 1, 4, 'Архив', ' ', 5, 4, 250, 250, 8, 9),
    (255, 250, 1, 5, 'Исходящие', ' ', 7, 5, 250, 250, 10, 17),
    (256, 250, 2, 6, 'Отправленные', ' ', 21, 1, 255, 250, 11, 12),
    (257, 250, 2, 7, 'К отправке', ' ', 20, 2, 255, 250, 13, 14),
    (258, 250, 1, 9, 'Входящие', ' ', 22, 6, 250, 250, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (250, '7701000250-770101001', 'Участник обмена ФНС', 1, 1, 250, 259, 253)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (250, 'Участник обмена ФНС', 259, 253, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM UserGroup WHERE ID = V.C1);
-- пароль: SHA-1 от байтов имени, марканта (пустого) и пароля (UserPassword.hashPassword)
INSERT INTO UserInfo (ID, LoginName, UserGroup, Name, IsAdmin, Locked, Markant, Password) SELECT * FROM (VALUES
    (250, 'mns', 250, 'Участник обмена ФНС', 0, 0, '', 'c4432eb42a029a0bae524a6eb3d877386d9b2bb0')) V
    WHERE NOT EXISTS (SELECT 1 FROM UserInfo WHERE ID = V.C1);
INSERT INTO LocalOrgAccess (UserInfo, Org) SELECT * FROM (VALUES (250, 250)) V
    WHERE NOT EXISTS (SELECT 1 FROM LocalOrgAccess WHERE UserInfo = V.C1 AND Org = V.C2);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (250, 250, 2, 1, 1, 1, 1), (250, 251, 2, 1, 1, 1, 1), (250, 252, 2, 1, 1, 1, 1),
    (250, 253, 2, 1, 1, 1, 1), (250, 254, 2, 1, 1, 1, 1), (250, 255, 2, 1, 1, 1, 1),
    (250, 256, 2, 1, 1, 1, 1), (250, 257, 2, 1, 1, 1, 1), (250, 258, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (250, 200, 0), (250, 201, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- папка "Черновики" (Draft) в Исходящих, рядом с "К отправке": в ней общие команды подписывают документы и снимают с
-- них подписи, подготовка к отправке берет их оттуда (Исходящие\Черновики) и кладет в Исходящие\К отправке
UPDATE Folder SET LastIndex = 20 WHERE ID = 250 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (259, 250, 2, 8, 'Черновики', ' ', 8, 3, 255, 250, 15, 16)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (250, 259, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- подтверждение, полученное на отправленную декларацию (MNSFileFormatAnswerDoc190R): дата получения из его
-- извещения (answerDoc.xml) - в поле RECIVE_DATE декларации пакета, декларация - в состояние 3 (Доставлен)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (230, 'MNS_CONFIRMATION', 'Подтверждение даты отправки')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 230, 0), (250, 230, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO MNSDocProperty (ID, ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, MNSDocType,
    DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, MainFile, Zipped, Crypted,
    InPacket, OldFormat, FilePattern, Subject, ClassName) SELECT * FROM (VALUES
    (230, 'Декларация', 1, 'ПодтверждениеДатыОтправки', 3, 'подтверждение', 3, 'MNS_CONFIRMATION', 'MNS', 'xml',
     NULL, 'налогоплательщик', 3, 1, 0, 0, 1, 0, NULL, NULL,
     'com.priretec.courier.format.legacy.exchange.MNSFileFormatAnswerDoc190R')) V
    WHERE NOT EXISTS (SELECT 1 FROM MNSDocProperty WHERE ID = V.C1);
-- шаблон имени файла пакета (FNS_..._типДокументооборота_типТранзакции_типДокумента.zip, MNSFileFormatMain190R) и тема
-- письма с ним (MNSJavaMailTransportPriretecReport: {0} - имя файла; письма формата 1.9.0R помечены "ФНС:1.0")
UPDATE MNSDocProperty SET FilePattern = 'FNS_.*_01_01_01\.zip', Subject = 'ФНС:1.0 Декларация {0}' WHERE ID = 200 AND FilePattern = 'NO_.*';
UPDATE MNSDocProperty SET FilePattern = 'FNS_.*_01_02_02\.zip', Subject = 'ФНС:1.0 Извещение о получении {0}' WHERE ID = 201 AND FilePattern IS NULL;
-- документ налогового органа (MNSFileFormatDocument190R): на принятый документ отправляется извещение о получении
-- (MNS_DELIVERYADVICE, файл IZ_...) с полученными файлами и их подписями; извещение пакуется основным форматом
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (231, 'MNS_DOC', 'Документ налогового органа')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 231, 0), (250, 231, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO MNSDocProperty (ID, ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, MNSDocType,
    DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, MainFile, Zipped, Crypted,
    InPacket, OldFormat, FilePattern, Subject, ClassName) SELECT * FROM (VALUES
    (231, 'Документ', 5, 'ДокументНО', 1, 'документ', 1, 'MNS_DOC', 'MNS', 'xml', NULL, 'налоговыйОрган', NULL, 1, 0, 0, 1, 0,
     NULL, NULL, 'com.priretec.courier.format.legacy.exchange.MNSFileFormatDocument190R'),
    (232, 'Документ', 5, 'ИзвещениеДокументНП', 2, 'извещениеОПолучении', 2, 'MNS_DELIVERYADVICE', 'MNS', 'xml', NULL,
     'налогоплательщик', NULL, 1, 1, 0, 1, 0, 'FNS_.*_05_02_02\.zip', 'ФНС:1.0 Извещение о получении {0}',
     'com.priretec.courier.format.legacy.exchange.MNSFileFormatMain190R')) V
    WHERE NOT EXISTS (SELECT 1 FROM MNSDocProperty WHERE ID = V.C1);
-- сообщение об ошибке на отправленный пакет (MNSFileFormatError190R): исходное описание пакета
-- (исходный_packageDescription.xml, основной файл) называет документы, к которым относится ошибка; они переходят
-- в состояние 4 (Отклонен) и связываются с сообщением
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (232, 'MNS_ERROR', 'Сообщение об ошибке')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 232, 0), (250, 232, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (230, 'MNS_ERROR', 'Сообщение об ошибке', 'Документ с ошибкой')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO MNSDocProperty (ID, ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, MNSDocType,
    DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, MainFile, Zipped, Crypted,
    InPacket, OldFormat, FilePattern, Subject, ClassName) SELECT * FROM (VALUES
    (233, 'Декларация', 1, 'СообщениеОбОшибке', 4, 'описаниеПакета', 5, 'MNS_ERROR', 'MNS', 'xml', NULL, 'налоговыйОрган',
     4, 1, 0, 0, 1, 0, NULL, NULL, 'com.priretec.courier.format.legacy.exchange.MNSFileFormatError190R'),
    (234, 'Декларация', 1, 'СообщениеОбОшибке', 4, 'сообщениеОбОшибке', 4, 'MNS_ERROR', 'MNS', 'xml', NULL, 'налоговыйОрган',
     4, 0, 0, 0, 1, 0, NULL, NULL, 'com.priretec.courier.format.legacy.exchange.MNSFileFormatError190R')) V
    WHERE NOT EXISTS (SELECT 1 FROM MNSDocProperty WHERE ID = V.C1);
-- заявление налогоплательщика (MNS_ZVLRPOK, FORM/MNS_ZVLRPOK; формат заявлений MNSFileFormatApplicationBase190R) и
-- сообщение банка (MNS_BANK_NOTICE, FORM/MNS_BANK_NOTICE); извещение о получении, пришедшее на них (документ
-- MNS_CONFIRMATION; MNSFileFormatAnswerDocZVLRPOK190R, MNSFileFormatAnswerDocBankNotice229), ставит отправленному
-- документу дату получения (RECIVE_DATE) и состояние 3 (Доставлен)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (235, 'MNS_ZVLRPOK', 'Заявление'),
    (236, 'MNS_BANK_NOTICE', 'Сообщение банка')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 235, 0), (250, 235, 0), (1, 236, 0), (250, 236, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO MNSDocProperty (ID, ExchangeType, ExchangeTypeID, TransactionType, TransactionTypeID, MNSDocType,
    DocumentTypeID, JEDocType, AttachType, ContentType, CryptoType, OrgType, MainDocState, MainFile, Zipped, Crypted,
    InPacket, OldFormat, FilePattern, Subject, ClassName) SELECT * FROM (VALUES
    (235, 'Заявление', 2, 'ЗаявлениеНП', 1, 'заявление', 1, 'MNS_ZVLRPOK', 'MNS', 'xml', 'GOST', 'налогоплательщик',
     NULL, 1, 1, 1, 1, 0, 'FNS_.*_02_01_01\.zip', 'ФНС:1.0 Заявление {0}',
     'com.priretec.courier.format.legacy.exchange.MNSFileFormatApplicationBase190R'),
    (236, 'Заявление', 2, 'ПодтверждениеДатыОтправки', 3, 'извещениеОПолучении', 2, 'MNS_CONFIRMATION', 'MNS', 'xml', NULL,
     'налоговыйОрган', 3, 1, 0, 0, 1, 0, NULL, NULL, 'com.priretec.courier.format.legacy.exchange.MNSFileFormatAnswerDocZVLRPOK190R'),
    (237, 'СообщениеБанка', 3, 'СообщениеБанка', 1, 'сообщение', 1, 'MNS_BANK_NOTICE', 'MNS', 'xml', 'GOST', 'налогоплательщик',
     NULL, 1, 1, 1, 1, 0, 'FNS_.*_03_01_01\.zip', 'ФНС:1.0 Сообщение банка {0}',
     'com.priretec.courier.format.legacy.exchange.MNSFileFormatMain190R'),
    (238, 'СообщениеБанка', 3, 'ПодтверждениеДатыОтправки', 3, 'извещениеОПолучении', 2, 'MNS_CONFIRMATION', 'MNS', 'xml', NULL,
     'налоговыйОрган', 3, 1, 0, 0, 1, 0, NULL, NULL, 'com.priretec.courier.format.legacy.exchange.MNSFileFormatAnswerDocBankNotice229')) V
    WHERE NOT EXISTS (SELECT 1 FROM MNSDocProperty WHERE ID = V.C1);
-- учетная запись абонента налогового модуля (FORM/MNS_ADDORG): тип <модуль>_ADDORG команд настройки и добавления учетной записи
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (250, 'MNS_ADDORG', 'Учетная запись абонента ФНС')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 250, 0), (250, 250, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
COMMIT;
