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
COMMIT;
