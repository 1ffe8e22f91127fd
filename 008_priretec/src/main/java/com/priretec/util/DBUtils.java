package com.priretec.util;

/**
 * Вспомогательные операции над подключением к БД.
 */
public class DBUtils {
    /** Подключение к БД. */
    private final DBMS dbms;

    public DBUtils(DBMS dbms) {
        this.dbms = dbms;
    }
}
