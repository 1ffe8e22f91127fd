-- Начальные данные модуля ЕГРЮЛ (018): состояние запроса, не прошедшего проверку регистрации или
-- оплаченного лимита (ProcessEGRULRequest, EgrulUtils.STATE_ERROR).
-- Выполняется программой обновления (home/upgrade.xml) после schema.sql; повторный запуск ничего не меняет.
CONNECT SystemDBMS();
INSERT INTO State (ID, Name, DocSealed, DocReadonly, Description, LegacyCode) SELECT * FROM (VALUES
    (6006, 'Ошибка обработки запроса', 0, 1, 'Запрос не прошел проверку регистрации или лимита', 6006)) V
    WHERE NOT EXISTS (SELECT 1 FROM State WHERE ID = V.C1);
COMMIT;
