/*
 * Common operations through which the script executor drives the ADO, JDBC and system DBMS engines
 * alike.
 */
package com.priretec.tools.dbupdate;

public interface SQLEngine {
    
    void beginTrans () throws Exception;
    
    void commitTrans () throws Exception;
    
    void rollbackTrans () throws Exception;
     
    void execute (String query) throws Exception;
    
    void close () throws Exception;
    
}
