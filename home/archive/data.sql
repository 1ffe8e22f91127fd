-- БД архива: папка "Архив" (тип Archive) своей организации, в которую переносятся документы.
-- Выполняется после начальных данных системной БД (017 data.sql) в БД архива.
CONNECT SystemDBMS();
INSERT INTO Folder (ID, Root, Lvl, Idx, Name, Description, FolderType, OrderNumber, Parent, LocalOrg, FirstIndex, LastIndex) SELECT * FROM (VALUES
    (23, 1, 1, 4, 'Архив', ' ', 5, 4, 1, 1, 8, 9)) V
    WHERE NOT EXISTS (SELECT 1 FROM Folder WHERE ID = V.C1);
UPDATE Folder SET LastIndex = 10 WHERE ID = 1 AND LastIndex = 8;
UPDATE Counter SET CurrentValue = 23 WHERE Name = 'FolderID' AND CurrentValue < 23;
