-- Начальные данные модуля ФСС (019): состояния документа после обмена с порталом ФСС (FSSState).
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (5000, 'Не доставлен в ФСС', 1, 1, 'Отчет не принят шлюзом ФСС', 5000),
    (5001, 'Ошибка обработки в ФСС', 1, 1, 'Протокол обработки ФСС содержит ошибки', 5001),
    (5002, 'Принят ФСС', 1, 1, 'Отчет принят ФСС', 5002)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
COMMIT;
