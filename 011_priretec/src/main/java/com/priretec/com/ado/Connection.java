/*
 * Wraps a COM ADODB.Connection through JACOB: each method sets the ADO property, or calls the ADO
 * method, of the same name on the wrapped object.
 */
package com.priretec.com.ado;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

/**
 * Объект ADO Connection (ADODB.Connection) через мост JACOB.
 * Требует Windows COM и библиотеку JACOB (jacob-*.dll) в java.library.path.
 */
public class Connection extends Dispatch {

    public Connection() {
        super(new ActiveXComponent("ADODB.Connection").getObject());
    }

    /**
     * Open with no arguments connects with this string, so it must be set before Open.
     */
    public void setConnectionString(String connectionString) {
        Dispatch.put(this, "ConnectionString", connectionString);
    }

    public void Open() {
        Dispatch.call(this, "Open");
    }

    public void Close() {
        Dispatch.call(this, "Close");
    }

    /**
     * Needs an open connection; CommitTrans or RollbackTrans then ends the transaction.
     */
    public void BeginTrans() {
        Dispatch.call(this, "BeginTrans");
    }

    public void CommitTrans() {
        Dispatch.call(this, "CommitTrans");
    }

    public void RollbackTrans() {
        Dispatch.call(this, "RollbackTrans");
    }
}
