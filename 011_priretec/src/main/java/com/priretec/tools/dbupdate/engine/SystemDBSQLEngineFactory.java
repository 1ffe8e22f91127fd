/*
 * Creates an engine on the system DBMS under the ID "SystemDBMS". The CONNECT arguments are
 * ignored, and each call returns a new engine.
 */
package com.priretec.tools.dbupdate.engine;

import com.priretec.tools.dbupdate.SQLEngine;
import com.priretec.tools.dbupdate.SQLEngineFactory;
import com.priretec.tools.dbupdate.SystemDBMSEngine;

public class SystemDBSQLEngineFactory implements SQLEngineFactory {
    public static final String SYSTEM_DBMS = "SystemDBMS";

    @Override
    public String getID () {
        return SYSTEM_DBMS;
    }

    @Override
    public SQLEngine getSQLEngine (String params) {
        return new SystemDBMSEngine ();
    }
}
