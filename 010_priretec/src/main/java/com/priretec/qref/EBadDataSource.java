/*
 * Checked exception carrying only a message; DictionaryTable's constructor propagates it when
 * obtaining its DBMS.
 */
package com.priretec.qref;

public class EBadDataSource extends Exception {
    public EBadDataSource(String msg) {
        super(msg);
    }

}
