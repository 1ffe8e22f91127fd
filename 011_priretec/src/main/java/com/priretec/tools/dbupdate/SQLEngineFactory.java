/*
 * Builds an engine from CONNECT arguments; getID is compared case-insensitively with the CONNECT
 * engine type.
 */
package com.priretec.tools.dbupdate;

public interface SQLEngineFactory {

    public String getID ();
    
    public SQLEngine getSQLEngine (String params) throws Exception;
}
