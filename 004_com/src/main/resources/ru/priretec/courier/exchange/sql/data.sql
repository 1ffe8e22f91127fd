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
    (405, 400, 1, 5, 'Исходящие', ' ', 7, 5, 400, 400, 10, 17),
    (406, 400, 2, 6, 'Отправленные', ' ', 21, 1, 405, 400, 11, 12),
    (407, 400, 2, 7, 'К отправке', ' ', 20, 2, 405, 400, 13, 14),
    (408, 400, 1, 9, 'Входящие', ' ', 22, 6, 400, 400, 18, 19)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (400, '087-001-000400', 'Страхователь ПФР', 1, 1, 400, 409, 403)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (400, 'Страхователь ПФР', 409, 403, 0)) V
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
-- ведомость уплаты - основной документ пакета; пачка АДВ-11 - документ сведений пакета (docTypePfr.xml), файлы - вложения PFR
INSERT INTO PFRDocProperty (JEDocType, PfrDocType, isMainDoc, InPacket, AttachType) SELECT * FROM (VALUES
    ('VEDUPL', 'ВЕДОМОСТЬ_УПЛАТЫ', 1, 1, 'PFR'),
    ('PACHADV', 'ВЕДОМОСТЬ_УПЛАТЫ', 0, 1, 'PFR')) V
    WHERE NOT EXISTS (SELECT 1 FROM PFRDocProperty WHERE JEDocType = V.C1);
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (400, 'PFR', 'Файл ПФР', 1, 'com.priretec.courier.doc.attach.PFRAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (401, 'PACHADV', 'Пачка АДВ-11')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 401, 0), (400, 401, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- связь основного документа пакета с документами сведений (PensUtil.createLink: тип связи - тип основного документа)
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (400, 'VEDUPL', 'Ведомость уплаты', 'Сведения')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
-- операции ведомости уплаты: копия с приложениями открывается в окне редактирования (исполнитель CopyDocUDC);
-- перенос в архив своей организации без обработки вместе со связанными документами сведений (MoveToArch)
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (400, 'Копировать с приложениями', 'Создать копию документа с его приложениями'),
    (401, 'В архив', 'Перенести документ и его сведения в архив без обработки')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (400, 'Копирование (ПФР)', 'com.priretec.courier.process.CopyDocUDC', 'Копия документа с приложениями'),
    (401, 'Перенос в архив (ПФР)', 'com.priretec.courier.process.MoveToArch', 'Перенос документа пакета в архив')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (400, 400, 11, 2, NULL),
    (401, 401, 11, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (400, 0, 400, ''),
    (401, 0, 401, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- папка "Черновики" (Draft) в Исходящих, рядом с "К отправке": в ней общие команды подписывают документы и снимают с
-- них подписи, подготовка к отправке берет их оттуда (Исходящие\Черновики) и кладет в Исходящие\К отправке
UPDATE Folder SET LastIndex = 20 WHERE ID = 400 AND LastIndex = 18;
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (409, 400, 2, 8, 'Черновики', ' ', 8, 3, 405, 400, 15, 16)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (400, 409, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
COMMIT;
-- формат обмена с ПФР 1.9.0R (PFRExchangeFormat190R: класс записи каждого типа - PFRDocProperty.ClassName), подпись
-- вложений ПФР (PFRSignFormat, блок подписи в устаревшем формате) и соглашение об обмене своей организации модуля PFR
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (400, 'PFR190R', 'Формат ПФР 1.9.0R', 'com.priretec.courier.format.legacy.exchange.PFRExchangeFormat190R', '.zip')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) SELECT * FROM (VALUES
    (400, 'PFR', 'Подпись ПФР', 'com.priretec.courier.format.legacy.PFRSignFormat', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM SignFormat WHERE ID = V.C1);
INSERT INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) SELECT * FROM (VALUES
    (400, 'PFR190R', 'Обмен с ПФР', 400, 400, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM ExchangeAgreement WHERE ID = V.C1);
UPDATE Org SET ExchangeAgreement = 400 WHERE ID = 400 AND ExchangeAgreement = 1;
-- ведомость уплаты уходит пакетом "сведения" (СведенияПФР) от страхователя (АбонентСЭД) органу ПФР
UPDATE PFRDocProperty SET ClassName = 'com.priretec.courier.format.legacy.exchange.PFRFileFormatMain190R',
    TypeExchange = 'СведенияПФР', TransactionType = 'сведения', CryptoType = 'Priretec', OrgType = 'АбонентСЭД',
    CorrespondentType = 'ОрганПФР' WHERE JEDocType = 'VEDUPL' AND ClassName IS NULL;
COMMIT;
-- запрос об уточнении платежей, ответ на него, квитанции о их получении и транспортная квитанция пакета: формат
-- записи и разбора ответов каждого типа (PFRDocProperty.ClassName), тип вложения основного файла; состояние 3002,
-- которое транспортная квитанция ставит отправленным документам (PFRFileFormatTransportReceipt), и отказ (6), который
-- ставит запросу неуспешный ответ на него (PFRFileFormatOtvet190R); типы вложений
-- PFRЗапрос, PFRрегистрационнаяИнформация и PFRОтвет на запрос... - в config/attaches.xml поверх типа PFR
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (410, 'SOS_TRANSPORTRECEIPT', 'Транспортная квитанция'),
    (411, 'PFR_ZAPROS', 'Запрос об уточнении платежей'),
    (412, 'PFR_ZAPROS_ANSWER', 'Квитанция о получении запроса'),
    (413, 'PFR_ZAPROS_OTVET', 'Ответ на запрос об уточнении платежей'),
    (414, 'PFR_ZAPROS_ANSWEROTVET', 'Квитанция о получении ответа')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES
    (1, 410, 0), (1, 411, 0), (1, 412, 0), (1, 413, 0), (1, 414, 0),
    (400, 410, 0), (400, 411, 0), (400, 412, 0), (400, 413, 0), (400, 414, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO PFRDocProperty (JEDocType, PfrDocType, isMainDoc, InPacket, AttachType, TypeExchange, TransactionType, ClassName) SELECT * FROM (VALUES
    ('SOS_TRANSPORTRECEIPT', 'транспортнаяКвитанция', 1, 1, 'PFRрегистрационнаяИнформация', NULL, 'транспортнаяКвитанция',
        'com.priretec.courier.format.legacy.exchange.PFRFileFormatTransportReceipt'),
    ('PFR_ZAPROS', 'запрос', 1, 1, 'PFRЗапрос', 'УточнениеПлатежей', 'Запрос',
        'com.priretec.courier.format.legacy.exchange.PFRFileFormatZapros190R'),
    ('PFR_ZAPROS_ANSWER', 'запросКвитанция', 1, 1, 'PFR', 'УточнениеПлатежей', 'подтверждениеПолучения',
        'com.priretec.courier.format.legacy.exchange.PFRFileFormatZaprosAnswer190R'),
    ('PFR_ZAPROS_OTVET', 'ответ', 1, 1, 'PFRОтвет на запрос об уточнении платежей', 'УточнениеПлатежей', 'Ответ',
        'com.priretec.courier.format.legacy.exchange.PFRFileFormatOtvet190R'),
    ('PFR_ZAPROS_ANSWEROTVET', 'ответКвитанция', 1, 1, 'PFR', 'УточнениеПлатежей', 'подтверждениеПолучения',
        'com.priretec.courier.format.legacy.exchange.PFRFileFormatZaprosAnswerOtvet190R')) V
    WHERE NOT EXISTS (SELECT 1 FROM PFRDocProperty WHERE JEDocType = V.C1);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (410, 'SOS_TRANSPORTRECEIPT', 'Транспортная квитанция', 'Документы пакета'),
    (411, 'PFR_ZAPROS', 'Запрос', 'Квитанция'),
    (412, 'PFR_ZAPROS_ANSWER', 'Квитанция о получении запроса', 'Запрос'),
    (413, 'PFR_ZAPROS_OTVET', 'Ответ на запрос', 'Запрос'),
    (414, 'PFR_ZAPROS_ANSWEROTVET', 'Квитанция о получении ответа', 'Ответ')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (3002, 'Доставлен в ПФР', 1, 1, 'Пакет документа доставлен в ПФР (транспортная квитанция)', 3002),
    (6, 'Отказ в приеме', 0, 1, 'Отказ в приеме документа внешней стороной', 6)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
COMMIT;
-- простые форматы обмена с ПФР (импорт и экспорт файлов): один документ с отделенными подписями в архиве
-- (PFRExchangeFormat) и документы XML клиента ПФР в архиве (MultiDocXMLExchangePFRClient); принятый файл первого
-- получает общий тип NOTHING - тип файлов в исходном виде, как у совместимого формата (FileFormatLegacy)
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (401, 'PFR', 'Документ ПФР с подписями', 'com.priretec.courier.format.legacy.PFRExchangeFormat', '.zip'),
    (402, 'PFRClient', 'Документы XML клиента ПФР', 'com.priretec.courier.format.xml.MultiDocXMLExchangePFRClient', '.zip')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (415, 'NOTHING', 'Файл')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 415, 0), (400, 415, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
COMMIT;
-- регистрационная карта страхователя "Новый клиент" (FORM/NEWCLIENT): её создает импорт "Карты страхователей ПФР"
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (416, 'NEWCLIENT', 'Новый клиент')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 416, 0), (400, 416, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
COMMIT;
-- протокол ведомости уплаты и подтверждение его получения, которое формат документов XML клиента ПФР создает для
-- каждого принятого протокола (MultiDocXMLPFRClient): связь подтверждения с протоколом - тип подтверждения
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (417, 'VEDUPLPROTOCOL', 'Протокол ведомости уплаты'),
    (418, 'PFRANSWERDOC', 'Подтверждение получения протокола')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 417, 0), (1, 418, 0), (400, 417, 0), (400, 418, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (418, 'PFRANSWERDOC', 'Подтверждение получения', 'Протокол')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
COMMIT;
