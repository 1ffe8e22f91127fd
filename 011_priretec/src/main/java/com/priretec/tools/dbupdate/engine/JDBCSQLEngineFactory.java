/*
 * Reads the CONNECT arguments as properties text, one key=value per line, and opens a JDBC engine
 * with them, so "Driver=x" and "DataURL=y" lines give the driver class and URL.
 */
package com.priretec.tools.dbupdate.engine;

import com.priretec.tools.dbupdate.JDBCEngine;
import com.priretec.tools.dbupdate.SQLEngine;
import com.priretec.tools.dbupdate.SQLEngineFactory;

import java.io.ByteArrayInputStream;
import java.util.Properties;

public class JDBCSQLEngineFactory implements SQLEngineFactory {
    public static final String JDBC = "JDBC";

    @Override
    public String getID () {
        return JDBC;
    }

    @Override
    public SQLEngine getSQLEngine (String params) throws Exception {
        Properties prop = new Properties ();
        prop.load (new ByteArrayInputStream (params.getBytes ()));
        return new JDBCEngine (prop);
    }
}
