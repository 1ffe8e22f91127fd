-- состояния входящих: принят (общие процессы, приём ошибочных), исполнен (ProcessIncomingTask берёт 12 и 9)
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (5, 'Принят', 0, 1, 'Документ принят', 5),
    (9, 'Исполнен', 0, 1, 'Документ исполнен', 9)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
-- история документа (ShowDocHistory): журнал событий EventsHistory и их типы под именами, которые читает запрос окна
CREATE VIEW IF NOT EXISTS Events AS SELECT ID, Description FROM EventType;
CREATE VIEW IF NOT EXISTS DocHistory AS SELECT H.EventTime AS TimeDate, H.EventType AS EventID, H.EventValue AS ExtEventValue,
    COALESCE(H.Folder, D.Folder) AS FolderID, COALESCE(H.OrgName, O.SystemName) AS OrgName,
    COALESCE(H.UserName, U.LoginName) AS LoginName, H.Success AS IsSuccess, H.Doc AS DocId
    FROM EventsHistory H INNER JOIN Doc D ON D.ID = H.Doc LEFT JOIN Org O ON O.ID = D.Org LEFT JOIN UserInfo U ON U.ID = H.UserInfo;
ALTER TABLE DocType ADD COLUMN IF NOT EXISTS DisplayName VARCHAR(255) AS Name;
-- папка "Черновики" (Draft) своей организации ORG в Исходящих: рабочая папка в настройках организации выбирается среди
-- папок Draft
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (5, 1, 2, 7, 'Черновики', ' ', 8, 3, 7, 1, 13, 14)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
INSERT INTO FolderAccess (UserGroup, Folder, DocAccessLevel, AllowTreeEdit, AllowDelete, AllowMoveTo, AllowModify) SELECT * FROM (VALUES
    (1, 5, 2, 1, 1, 1, 1)) V
    WHERE NOT EXISTS (SELECT 1 FROM FolderAccess WHERE UserGroup = V.C1 AND Folder = V.C2);
-- учетная запись страхователя ФСС (FORM/FSS_ADDORG): тип <модуль>_ADDORG команд настройки и добавления учетной записи
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (349, 'FSS_ADDORG', 'Учетная запись страхователя ФСС')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 349, 0), (340, 349, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
-- учетные записи модулей STAT, EGRUL и PFR (FORM/STAT_ADDORG, FORM/EGRUL_ADDORG, FORM/PFR_ADDORG)
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (319, 'STAT_ADDORG', 'Учетная запись респондента статистики'),
    (329, 'EGRUL_ADDORG', 'Учетная запись абонента ЕГРЮЛ'),
    (409, 'PFR_ADDORG', 'Учетная запись страхователя ПФР')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 319, 0), (300, 319, 0), (1, 409, 0), (400, 409, 0), (1, 329, 0), (320, 329, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
