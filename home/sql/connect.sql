-- Подключение к системной БД по настройкам db.cfg (свойства Database.* загружает upgrade.xml).
-- Программа обновления, запущенная отдельно, системную БД (CONNECT SystemDBMS) не открывает,
-- поэтому сценарии ниже выполняются через JDBC; их собственная строка CONNECT пропускается.
CONNECT JDBC(
Driver=${Database.Driver}
DataURL=${Database.DataURL}
Prop.user=${Database.Prop.user}
Prop.password=${Database.Prop.password}
);
