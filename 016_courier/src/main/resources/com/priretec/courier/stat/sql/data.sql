-- Начальные данные модуля статистики (001, 016): своя организация модуля STAT (респондент: системное имя - имя СОС
-- (Stat.CommunicationStatement, по умолчанию PRIRETEC), точка и код ОКПО, ExchangeUtil.getRespondentSystemNamePattern),
-- папки, которые ищут действия модуля (Исходящие: Отправленные, К отправке с Отложенными, Черновики),
-- пользователь stat (пароль stat), единственный с доступом к ней. Идентификаторы 300-319.
-- Выполняется программой обновления (home/upgrade.xml); повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (300, 300, 0, 0, 'Участник обмена Росстата', ' ', 1, 1, NULL, 300, 1, 22),
    (301, 300, 1, 1, 'Подготовка', ' ', 2, 1, 300, 300, 2, 3),
    (302, 300, 1, 2, 'Хранилище', ' ', 3, 2, 300, 300, 4, 5),
    (303, 300, 1, 3, 'Корзина', ' ', 4, 3, 300, 300, 6, 7),
    (304, 300, 1, 4, 'Архив', ' ', 5, 4, 300, 300, 8, 9),
    (305, 300, 1, 5, 'Исходящие', ' ', 7, 5, 300, 300, 10, 19),
    (306, 300, 2, 6, 'Отправленные', ' ', 21, 1, 305, 300, 11, 12),
    (307, 300, 2, 7, 'К отправке', ' ', 20, 2, 305, 300, 13, 16),
    (309, 300, 3, 8, 'Отложенные', ' ', 12, 1, 307, 300, 14, 15),
    (310, 300, 2, 9, 'Черновики', ' ', 8, 3, 305, 300, 17, 18),
    (308, 300, 1, 10, 'Входящие', ' ', 22, 6, 300, 300, 20, 21)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO Org (ID, SystemName, Name, ExchangeAgreement, IsLocal, RootFolder, DefaultFolder, TrashFolder) SELECT * FROM (VALUES
    (300, 'PRIRETEC.01300300', 'Участник обмена Росстата', 1, 1, 300, 310, 303)) V
    WHERE NOT EXISTS (SELECT 1 FROM Org WHERE ID = V.C1);
INSERT INTO UserGroup (ID, Name, DefaultFolder, TrashFolder, ToAllOrgsAccess) SELECT * FROM (VALUES
    (300, 'Участник обмена Росстата', 310, 303, 0)) V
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
    (300, 306, 2, 1, 1, 1, 1), (300, 307, 2, 1, 1, 1, 1), (300, 308, 2, 1, 1, 1, 1),
    (300, 309, 2, 1, 1, 1, 1), (300, 310, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- форматы обмена с органом статистики: пакетный формат (StatExchangeFormat; свойства типов документов -
-- строки StatDocProperty с ClassName) и формат пакета отчета (STATExchangeFormatPriretecReport: архив с
-- файлами и подписями .sgn, свойства - строки StatDocProperty с FileFormatClassName), их подписи в режиме
-- совместимости и соглашения об обмене; формат шифрования MSCAPI_ASN_BER, который ищут по имени форматы
-- статистики, ЕГРЮЛ и ФСС (StatCryptoFormat, EGRULFormat, FSSFormat)
INSERT INTO CryptoFormat (ID, SystemName, Name, Provider, FormatName, MulticastSupport) SELECT * FROM (VALUES
    (300, 'MSCAPI_ASN_BER', 'Шифрование CryptoAPI', 'PriretecMSCAPI', 'MSCAPI_ASN_BER', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM CryptoFormat WHERE ID = V.C1);
INSERT INTO FileFormat (ID, SystemName, Name, ClassName, Ext) SELECT * FROM (VALUES
    (300, 'STAT', 'Формат обмена с органом статистики', 'com.priretec.courier.format.legacy.exchange.StatExchangeFormat', '.zip'),
    (301, 'STATReport', 'Пакет отчета органу статистики', 'com.priretec.courier.format.legacy.STATExchangeFormatPriretecReport', '.zip')) V
    WHERE NOT EXISTS (SELECT 1 FROM FileFormat WHERE ID = V.C1);
INSERT INTO SignFormat (ID, SystemName, Name, ClassName, LegacySupport) SELECT * FROM (VALUES
    (300, 'STAT', 'Подпись пакета статистики', 'com.priretec.courier.format.legacy.StatSignFormat', 1),
    (301, 'STATReport', 'Подпись отчета статистики', 'com.priretec.courier.format.legacy.STATSignFormatPriretecReport', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM SignFormat WHERE ID = V.C1);
INSERT INTO ExchangeAgreement (ID, SystemName, Name, FileFormat, SignFormat, SignAlgorithm, CryptoFormat, CryptoAlgorithm) SELECT * FROM (VALUES
    (300, 'STAT', 'Обмен пакетами с органом статистики', 300, 300, 1, 1, 1),
    (301, 'STATReport', 'Обмен отчетами с органом статистики', 301, 301, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM ExchangeAgreement WHERE ID = V.C1);
-- отчет органу статистики (файл КодФормы_ОКПО_Год_Период.xml, импорт добавляет к имени _GUID) и ответ органа
-- статистики на него: архив <имя отчета>.zip с протоколом <имя отчета>.prt; ответ связывается с отправленным
-- отчетом, отчет получает состояние "Доставлен"
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (310, 'STAT_REPORT', 'Отчет органу статистики'),
    (311, 'STAT_ANSWER', 'Ответ органа статистики')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 310, 0), (1, 311, 0), (300, 310, 0), (300, 311, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (310, 'StatFile', 'Файл отчета статистики', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (311, 'STAT_ANSWER', 'Ответ органа статистики', 'Отчет')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO StatDocProperty (ID, FilePattern, AttachType, SignNeeded, DocType, Extention, AnswerDocTypeID, AnswerCopySign,
    AnswerCopyAttach, AnswerNotCopyExtentionForAtt, AnswerDocState, OriginalDocCopySign, OriginalDocState, InputOutput,
    ExtendedDocAttributesFieldDate, FileFormatClassName) SELECT * FROM (VALUES
    (310, '\d+_\d+_\d{4}_\d+(_[0-9a-f]+)?\.xml', 'StatFile', '1', 'STAT_REPORT', '', '', '0', '0', '', '', '0', '', '2', '',
     'com.priretec.courier.format.legacy.stat.STATFileFormatPriretecReportDefault'),
    (311, '\d+_\d+_\d{4}_\d+(_[0-9a-f]+)?\.xml\.zip', 'StatFile', '0', 'STAT_ANSWER', '.zip', '', '0', '0', '', '', '0', '3', '1', '',
     'com.priretec.courier.format.legacy.stat.STATFileFormatPriretecReportDefault'),
    (312, '\d+_\d+_\d{4}_\d+(_[0-9a-f]+)?\.xml\.prt', 'StatFile', '0', 'STAT_ANSWER', '.prt', '', '0', '0', '', '', '0', '', '1', '',
     'com.priretec.courier.format.legacy.stat.STATFileFormatPriretecReportDefault')) V
    WHERE NOT EXISTS (SELECT 1 FROM StatDocProperty WHERE ID = V.C1);
-- отчет - главный документ статистики: связанные с ним документы следуют за ним (StatDocumentProperty.isMainFile,
-- DelDocStat); правило "Удалить (Статистика)": отчет и связанные с ним - в корзину своей организации
INSERT INTO StatDocProperty (ID, JEDocType, isMainDoc) SELECT * FROM (VALUES (313, 'STAT_REPORT', 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM StatDocProperty WHERE ID = V.C1);
-- его файл - вложение StatFile (сводный отчет импорта бухгалтерской отчетности, ImportBuchReport)
UPDATE StatDocProperty SET AttachType = 'StatFile' WHERE ID = 313 AND AttachType IS NULL;
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (300, 'Удалить (Статистика)', 'Перенести отчет и связанные с ним документы в корзину')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (300, 'Удаление (Статистика)', 'com.priretec.courier.process.DelDocStat', 'Удаление документа обмена с органом статистики')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (300, 300, 310, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (300, 0, 300, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- ОКПО своей организации модуля (последняя часть системного имени респондента)
INSERT INTO qref_OKPO (SystemName, OKPO) SELECT * FROM (VALUES ('PRIRETEC.01300300', '01300300')) V
    WHERE NOT EXISTS (SELECT 1 FROM qref_OKPO WHERE SystemName = V.C1);
-- базовые типы вложений пакетов органа статистики: подписываемые Stat и служебные StatNotSign; их описания
-- (config/attaches.xml) открывает ViewSTATXmlAttach2HTML по шаблонам STAT/XSL, служебные скрывает OpenAttachActionSTAT
INSERT INTO AttachType (ID, SystemName, Name, UseModule, Module) SELECT * FROM (VALUES
    (312, 'Stat', 'Файл статистики', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach'),
    (313, 'StatNotSign', 'Служебный файл статистики', 1, 'com.priretec.courier.doc.attach.BinaryFileAttach')) V
    WHERE NOT EXISTS (SELECT 1 FROM AttachType WHERE ID = V.C1);
-- правила отчета органу статистики: отложить, вернуть в черновики, подготовить к отправке (подписи и адресаты
-- отчета и связанных документов) и перенести в архив; связанные с отчетом документы следуют за ним
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (301, 'Отложить (Статистика)', 'Перенести отчет и связанные с ним документы в папку Отложенные'),
    (302, 'В черновики (Статистика)', 'Перенести отчет и связанные с ним документы в папку Черновики'),
    (303, 'К отправке (Статистика)', 'Перенести подписанный отчет с адресатами в папку К отправке'),
    (304, 'В архив (Статистика)', 'Перенести отчет и связанные с ним документы в архив без обработки')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (301, 'Отложить (Статистика)', 'com.priretec.courier.process.MoveToDelayedStat', 'Перенос в папку Отложенные'),
    (302, 'В черновики (Статистика)', 'com.priretec.courier.process.MoveToWorkStat', 'Перенос в папку Черновики'),
    (303, 'К отправке (Статистика)', 'com.priretec.courier.process.MoveToSendForlderStat', 'Перенос в папку К отправке'),
    (304, 'В архив (Статистика)', 'com.priretec.courier.process.MoveToArchStat', 'Перенос в архив')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (301, 301, 310, NULL, NULL), (302, 302, 310, NULL, NULL), (303, 303, 310, NULL, NULL), (304, 304, 310, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (301, 0, 301, ''), (302, 0, 302, ''), (303, 0, 303, ''), (304, 0, 304, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- документ произвольного формата: файл, выбранный импортом "Документы произвольного формата (Статистика)"
-- (ImportFreeFormatDoc), - вложение типа StatFileДокумент произвольного формата (config/attaches.xml, ViewFreeFormatDoc)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (312, 'STAT_FREEFORMATDOC', 'Документ произвольного формата')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 312, 0), (300, 312, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- правило "Отказать в приеме (Статистика)" (StatProcessCreateError): отчет и связанные с ним документы пакета получают
-- состояние 6 "Отвергнут" (018 data.sql) с введенной причиной
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (305, 'Отказать в приеме (Статистика)', 'Отвергнуть полученный отчет с указанием причины')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (305, 'Отказ в приеме (Статистика)', 'com.priretec.courier.process.StatProcessCreateError', 'Отказ в приеме документа')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (305, 305, 310, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (305, 0, 305, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- письмо органу статистики STAT_TEXT (FORM/STAT_TEXT): текст письма при сохранении становится вложением
-- Statписьмо (StatCreateTextDoc); правило "Ответить (Статистика)" (AnswerToLetterStat) создает ответ на полученное
-- письмо, связанный с ним и адресованный его отправителю
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (313, 'STAT_TEXT', 'Письмо органа статистики')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 313, 0), (300, 313, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (313, 'STAT_TEXT', 'Ответ', 'Письмо')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (306, 'Ответить (Статистика)', 'Создать ответ на полученное письмо органа статистики')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (306, 'Ответ на письмо (Статистика)', 'com.priretec.courier.process.AnswerToLetterStat', 'Ответ на письмо')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (306, 306, 313, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (306, 0, 306, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- приложение к письму STAT_TEXTENCLOSURE: файл, добавленный к письму правилом "Добавить приложение (Статистика)"
-- (StatAddFile), - вложение StatприложениеПисьма; приложение связано с письмом и адресовано его адресатам
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (314, 'STAT_TEXTENCLOSURE', 'Приложение к письму органа статистики')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 314, 0), (300, 314, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (307, 'Добавить приложение (Статистика)', 'Добавить к письму органа статистики файлы приложений')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (307, 'Приложение к письму (Статистика)', 'com.priretec.courier.process.StatAddFile', 'Добавление приложения к письму')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (307, 307, 313, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (307, 0, 307, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- подтверждение ранее представленных данных STAT_REPORT_SPECIFY: правило отчета "Подтвердить данные (Статистика)"
-- (ConfirmData) создает его с комментарием (вложение StatподтверждениеРанееПредставленныхДанных), связанным с
-- отчетом и адресованным первому адресату отчета; отчет получает состояние 2007
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (2007, 'Отчетность подтверждена', 0, 1, 'Ранее представленные данные подтверждены', 2007)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (315, 'STAT_REPORT_SPECIFY', 'Подтверждение ранее представленных данных')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 315, 0), (300, 315, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (315, 'STAT_REPORT_SPECIFY', 'Подтверждение данных', 'Отчет')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (308, 'Подтвердить данные (Статистика)', 'Подтвердить данные отправленного отчета')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (308, 'Подтверждение данных (Статистика)', 'com.priretec.courier.process.ConfirmData', 'Подтверждение ранее представленных данных')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (308, 308, 310, NULL, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (308, 0, 308, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- регистрационная информация STAT_CARDRECORD (FORM/STAT_CARDRECORD): карта абонента (оператор, респондент, орган
-- ФСГС - виды STAT/cardrecord.xml) с его сертификатами; при сохранении - вложение StatрегистрационнаяИнформация
-- (StatCreateCardRecord), полученная карта регистрирует абонентов (ProcessCardRecordStat); идентификаторы 360-379
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (360, 'STAT_CARDRECORD', 'Регистрационная информация (Статистика)')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 360, 0), (300, 360, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO StatDocProperty (ID, JEDocType, StatDocType, TransactionType, AttachType, ClassName) SELECT * FROM (VALUES
    (360, 'STAT_CARDRECORD', 'регистрационнаяИнформация', 'регистрация', 'StatрегистрационнаяИнформация',
     'com.priretec.courier.format.legacy.exchange.StatFileFormatCardRecordDoc')) V
    WHERE NOT EXISTS (SELECT 1 FROM StatDocProperty WHERE ID = V.C1);
-- группы, в которые ProcessCardRecordStat заносит новых респондентов и операторов (СОС); орган ФСГС - в группу
-- своего системного имени
INSERT INTO AbonentGroup (ID, Name) SELECT * FROM (VALUES (360, 'респондент'), (361, 'СОС')) V
    WHERE NOT EXISTS (SELECT 1 FROM AbonentGroup WHERE ID = V.C1);
-- запрос на регистрацию CARDRECORDSTAT: кнопка карты STAT_CARDRECORD "Сформировать запрос на регистрацию"
-- (CreateCardRecordSTAT) пишет карту в XML (CardRecordSAXDriver), прикладывает файл к новому документу этого типа,
-- связывает его с картой и адресует территориальному органу статистики, системное имя которого названо в форме
-- (01-00, вид органФСГС STAT/cardrecord.xml)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (362, 'CARDRECORDSTAT', 'Запрос на регистрацию (Статистика)')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 362, 0), (300, 362, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (362, 'CARDRECORDSTAT', 'Запрос на регистрацию', 'Регистрационная информация')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
COMMIT;
