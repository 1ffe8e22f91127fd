-- Подключение к БД архива (archive/db.cfg); сценарий обновления создаёт в ней те же таблицы, что и в системной БД.
CONNECT JDBC(
Driver=org.h2.Driver
DataURL=jdbc:h2:./archive/db/archive;MODE=MSSQLServer;AUTO_SERVER=TRUE
Prop.user=sa
Prop.password=
);
