/*
 * Holds one DBMS reference, null until setDBMS, which subclasses read through getDBMS for their
 * provider calls.
 */
package com.priretec.courier.manager;

import com.priretec.util.DBMS;

/**
 * Базовый класс менеджера. 
 */
public class Manager {

    protected DBMS dbms;

    public void setDBMS(DBMS dbms) {
        this.dbms = dbms;
    }

    public DBMS getDBMS() {
        return dbms;
    }
}
