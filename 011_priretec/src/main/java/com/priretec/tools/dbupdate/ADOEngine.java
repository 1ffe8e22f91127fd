/*
 * Runs SQL through an ADO connection that is opened once in the constructor and shared by every
 * call. The transaction calls and close pass straight to that connection, while execute builds a
 * fresh text command for each statement.
 */
package com.priretec.tools.dbupdate;

import com.priretec.com.ado.Command;
import com.priretec.com.ado.CommandTypeEnum;
import com.priretec.com.ado.Connection;
import com.jacob.com.ComFailException;

public class ADOEngine implements SQLEngine {
    
    private Connection con = new Connection ();
    
    public ADOEngine (String connectStr) {
        con.setConnectionString (connectStr);
        con.Open ();
    }
    
    public void beginTrans () throws Exception {
        con.BeginTrans ();
    }
    
    public void commitTrans () throws Exception {
        con.CommitTrans ();
    }
    
    public void rollbackTrans () throws Exception {
        con.RollbackTrans ();
    }
    
    public void execute (String query) throws Exception {
        try {
            Command comm = new Command ();
            comm.setActiveConnection (con);
            comm.setCommandType (CommandTypeEnum.adCmdText);
            comm.setCommandText (query);
            comm.Execute ();
        } catch (ComFailException ex) {
            System.out.println ("Exception: " + ex);
            System.out.println ("HResult: " + Integer.toHexString (ex.getHResult ()));
            System.out.println ("Source: " + ex.getSource ());
            System.out.println ("Help: " + ex.getHelpFile () + '(' + ex.getHelpContext () + ')');
            System.out.println ("SQL: " + query);
            throw ex;
        }
    }
    
    public void close () throws Exception {
        con.Close ();
    }
    
}
