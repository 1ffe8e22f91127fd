-- Процедуры налогового модуля (002): доверенность к документу отчетности (AddFileDoverMNS) и к представлению
-- (AddFileOnDovMNS), файл к письму (AddFileMNS), приложения к обращению налогоплательщика (AddEnclosureForObrNP,
-- RemoveEnclosureFromApplication), его копирование (CopyReference), запрос с проверкой доверенности (FORM/MNS_QRY_ION),
-- проверка пакета НБО (CheckNBOPacket). Выполняется программой обновления (home/upgrade.xml) после data.sql.
CONNECT SystemDBMS();
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (220, 'MNS_DOV', 'Доверенность'),
    (221, 'MNS_OBRNP', 'Обращение налогоплательщика'),
    (222, 'MNS_ENCLOSURE501', 'Приложение к обращению'),
    (223, 'MNS_QRY_ION', 'Запрос на информационное обслуживание'),
    (224, 'MNS_MESSAGE', 'Письмо в налоговый орган'),
    (225, 'MNS_TEXTENCLOSURE', 'Приложение к письму'),
    (226, 'MNS_PRESENTATION', 'Представление'),
    (227, 'ON_DOV', 'Доверенность к представлению')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 220, 0), (1, 221, 0), (1, 222, 0),
    (1, 223, 0), (250, 220, 0), (250, 221, 0), (250, 222, 0), (250, 223, 0), (1, 224, 0), (1, 225, 0), (1, 226, 0), (1, 227, 0),
    (250, 224, 0), (250, 225, 0), (250, 226, 0), (250, 227, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- связи документов с доверенностями и приложениями (тип связи - тип главного документа, MNSUtils.createLink)
INSERT INTO LinkType (ID, SystemName, OwnerName, ItemName) SELECT * FROM (VALUES
    (220, 'MNS_DECLARATION', 'Налоговая декларация', 'Доверенность'),
    (221, 'MNS_OBRNP', 'Обращение налогоплательщика', 'Приложение или доверенность'),
    (222, 'MNS_MESSAGE', 'Письмо в налоговый орган', 'Приложение'),
    (223, 'MNS_PRESENTATION', 'Представление', 'Доверенность')) V
    WHERE NOT EXISTS (SELECT 1 FROM LinkType WHERE ID = V.C1);
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (220, 'Добавить доверенность', 'Связать с документом доверенность из выбранного файла'),
    (221, 'Добавить приложение', 'Приложить к обращению выбранные файлы'),
    (222, 'Удалить приложение', 'Удалить приложение обращения и его имя из файла обращения'),
    (223, 'Проверить пакет', 'Проверить комплектность и подписи пакета документов НБО'),
    (224, 'Копировать документ', 'Создать копии обращения без приложений (с доверенностью представителя)'),
    (225, 'Добавить файл', 'Приложить к письму выбранный файл')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (220, 'Доверенность (ФНС)', 'com.priretec.courier.process.AddFileDoverMNS', 'Доверенность к документу отчетности'),
    (221, 'Приложение к обращению (ФНС)', 'com.priretec.courier.process.AddEnclosureForObrNP', 'Приложение к обращению налогоплательщика'),
    (222, 'Удаление приложения (ФНС)', 'com.priretec.courier.process.RemoveEnclosureFromApplication', 'Удаление приложения обращения'),
    (223, 'Проверка пакета НБО', 'com.priretec.courier.process.CheckNBOPacket', 'Проверка пакета документов НБО'),
    (224, 'Копирование (ФНС)', 'com.priretec.courier.process.CopyReference', 'Копирование документа обмена с налоговым органом'),
    (225, 'Приложение к письму (ФНС)', 'com.priretec.courier.process.AddFileMNS', 'Приложение к письму налоговому органу'),
    (226, 'Доверенность ON_DOV (ФНС)', 'com.priretec.courier.process.AddFileOnDovMNS', 'Доверенность к представлению')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES
    (220, 220, 200, 2, NULL), (221, 221, 221, 2, NULL), (222, 222, 222, 2, NULL), (223, 223, 202, 258, NULL), (224, 224, 221, 2, NULL),
    (225, 225, 224, 2, NULL), (226, 220, 226, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES
    (220, 0, 220, ''), (221, 0, 221, ''), (222, 0, 222, ''), (223, 0, 223, ''), (224, 0, 224, ''), (225, 0, 225, ''), (226, 0, 226, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
-- состояния документов и пакета НБО после проверки пакета (CheckNBOPacket): результат - вложение result.xml пакета
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (6001, 'Документ пакета НБО корректен', 0, 1, 'Подписи документа пакета НБО верны', 6001),
    (6002, 'Документ пакета НБО ошибочен', 0, 1, 'Подпись документа пакета НБО неверна', 6002),
    (6011, 'Пакет НБО корректен', 0, 1, 'Пакет НБО комплектен, подписи его документов верны', 6011),
    (6012, 'Пакет НБО ошибочен', 0, 1, 'Пакет НБО некомплектен или подпись его документа неверна', 6012)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- приложения бухгалтерской отчетности (КНД 0710099, версии 5.02 и 5.03, за год) из папки импорта (AddDeclEnclosure)
INSERT INTO RuleTitle (ID, Name, Description) SELECT * FROM (VALUES
    (226, 'Добавить приложения отчетности', 'Приложить к бухгалтерской отчетности файлы приложений из папки импорта')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleTitle WHERE ID = V.C1);
INSERT INTO RouteType (ID, Name, Executor, Description) SELECT * FROM (VALUES
    (227, 'Приложения отчетности (ФНС)', 'com.priretec.courier.process.AddDeclEnclosure', 'Приложения бухгалтерской отчетности')) V
    WHERE NOT EXISTS (SELECT 1 FROM RouteType WHERE ID = V.C1);
INSERT INTO Rule (ID, RuleTitle, DocType, FolderBefore, FolderAfter) SELECT * FROM (VALUES (227, 226, 200, 2, NULL)) V
    WHERE NOT EXISTS (SELECT 1 FROM Rule WHERE ID = V.C1);
INSERT INTO RuleRoute (Rule, Idx, RouteType, Script) SELECT * FROM (VALUES (227, 0, 227, '')) V
    WHERE NOT EXISTS (SELECT 1 FROM RuleRoute WHERE Rule = V.C1 AND Idx = V.C2);
COMMIT;
