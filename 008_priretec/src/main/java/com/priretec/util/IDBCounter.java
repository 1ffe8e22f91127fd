package com.priretec.util;

import java.sql.SQLException;

/**
 *  DBMS Counter
 */
public interface IDBCounter {
    /**
     *  Return next value of counter
     *
     *@param  dbms          DBMS
     *@param  group         counter group code
     *@return               next integer value
     *@exception  SQLException
     */
    public int getNextValue (DBMS dbms, String group) throws SQLException;

    /**
     *  Set counter group value
     *
     *@param  dbms          DBMS
     *@param  group         counter group code
     *@param  groupval      counter group value
     *@return               next value
     *@exception  SQLException
     */
    public int resetCounterValue (DBMS dbms, String group, String groupval) throws SQLException;
}
