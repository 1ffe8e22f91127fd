-- Таблицы пенсионного модуля (ru.priretec.courier.exchange): журнал пакетов, переданных
-- через каталоги "Деловой почты" (SendPacketToBusinessMail, GetPacketFromBusinessMail,
-- CreateTransportReceipt). Повторный запуск ничего не меняет.
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS STAT_SEND_PACKET_LOG (
    ORG_FROM VARCHAR(255),
    ORG_TO VARCHAR(255),
    SEND_DATE TIMESTAMP,
    PACKET VARCHAR(255)
);
COMMIT;
