/*
 * Builds an ADO engine whose connection string is the CONNECT arguments, with each non-empty line
 * ended by ";".
 */
package com.priretec.tools.dbupdate.engine;

import com.priretec.tools.dbupdate.ADOEngine;
import com.priretec.tools.dbupdate.SQLEngine;
import com.priretec.tools.dbupdate.SQLEngineFactory;

import java.util.StringTokenizer;

public class ADOSQLEngineFactory implements SQLEngineFactory {
    public static final String ADO = "ADO";
    
    @Override
    public String getID () {
        return ADO;
    }
    
    @Override
    public SQLEngine getSQLEngine (String params) {
        // For arguments "\nProvider=P\nData Source=D", the tokenizer skips the empty leading part
        // and produces "Provider=P;Data Source=D;".
        StringTokenizer st = new StringTokenizer (params, "\n");
        StringBuffer buf = new StringBuffer (50);
        while (st.hasMoreTokens ()) {
            buf.append (st.nextToken ());
            buf.append (';');
        }
        return new ADOEngine (buf.toString ());
    }
}
