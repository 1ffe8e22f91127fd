-- Таблица программы обновления: последнее установленное обновление (com.priretec.courier.update.DBUtils).
CONNECT SystemDBMS();
CREATE TABLE IF NOT EXISTS UpgradeInfo (
    LastUpgrade VARCHAR(255),
    UpgradeDate TIMESTAMP
);
