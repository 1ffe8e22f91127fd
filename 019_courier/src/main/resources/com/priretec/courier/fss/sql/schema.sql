-- Таблица модуля ФСС (019): идентификаторы сообщений портала ФСС для отправленных документов и
-- признак завершения обмена по ним (FSSFileID, HTTPTransportFSS). Повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS FSS_DOC_ID (
    DOC INT NOT NULL,
    MESSAGEID VARCHAR(255),
    ExchangeFinished BIT DEFAULT 0 NOT NULL
);
-- Параметры вложений под именем, которым их читают модули Статистики и ФСС (StatUtils, ExchangeUtil,
-- FSSUtils): таблица AttachParam основной программы, значение - ValueData.
CREATE VIEW IF NOT EXISTS AttachParams AS SELECT Attach, Name, ParamValue AS ValueData FROM AttachParam;
-- вложения документов под именем, которым их ищут по параметрам (StatUtils, ExchangeUtil, CommonUtils)
CREATE VIEW IF NOT EXISTS DocAttach AS SELECT ID, Doc FROM Attach;
COMMIT;
