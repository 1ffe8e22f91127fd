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
