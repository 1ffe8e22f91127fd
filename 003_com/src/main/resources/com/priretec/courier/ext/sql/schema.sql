-- Расширение для закупок: тип документа PURCHASE (FORM/PURCHASE.desc) и таблица его лотов.
CREATE TABLE IF NOT EXISTS PC_LOT (
    DOC INT NOT NULL,
    CONAME VARCHAR(64) NOT NULL,
    ROWINDEX INT NOT NULL,
    NUMBERLOT INT,
    LOTNAME VARCHAR(255),
    LOTSUM DECIMAL(18,2)
);
INSERT INTO DocType (ID, SystemName, Name) SELECT * FROM (VALUES
    (1501, 'PURCHASE', 'Закупка')) V
    WHERE NOT EXISTS (SELECT 1 FROM DocType WHERE ID = V.C1);
INSERT INTO DocTypeAccess (UserGroup, DocType, ReadOnly) SELECT * FROM (VALUES (1, 1501, 0)) V
    WHERE NOT EXISTS (SELECT 1 FROM DocTypeAccess WHERE UserGroup = V.C1 AND DocType = V.C2);
COMMIT;
