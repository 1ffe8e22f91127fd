/*
 * Reads an SQL script, drops blank and comment lines, and runs the statements inside a transaction
 * on an engine chosen by the first statement, which must be CONNECT. runScript sets the order:
 * beginTrans consumes that statement and connects, execute sends the rest, then comes commit or,
 * on an exception, rollback, and finally close. The engine field is the state these steps share.
 */
package com.priretec.tools.dbupdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Executes SQL scripts using different SQL run engines like ADO, SystemDBMS
 * or JDBC.
 */
public class ScriptExecutor {
    
    protected SQLEngine engine;

    public void run (String file) throws Exception {
        runScript (file);
    }
    
    /**
     * Setting the field to null turns commit and rollback into no-ops and lets the same executor
     * connect again for another script.
     */
    public void close () throws Exception {
        if (engine != null) {
            engine.close ();
            engine = null;
        }
    }

    public void runScript (File file) throws Exception {
        List<String> scriptLines;
        BufferedReader br = new BufferedReader (new FileReader (file));
        try {
            scriptLines = readScript (br);
        } finally {
            br.close ();
        }
        runScript (scriptLines);
    }
    
    /**
     * The list is changed, because beginTrans removes the CONNECT lines from it, so it must
     * support removal.
     */
    public void runScript (List<String> scriptLines) throws Exception {
        beginTrans (scriptLines);
        try {
            execute (scriptLines);
            commit ();
        } catch (Exception ex) {
            rollback ();
            throw ex;
        } finally {
            close ();
        }
    }

    public void commit () throws Exception {
        if (engine != null) {
            engine.commitTrans ();
        }
    }

    /**
     * Only the first statement is examined. Its lines are removed up to the first line ending in
     * ";", and if it starts with CONNECT in any case, the engine is built and a transaction begun.
     * Any other first statement is dropped without connecting.
     */
    public void beginTrans (List<String> scriptLines) throws Exception {
        StringBuffer sb = new StringBuffer (10);
        for (Iterator<String> it = scriptLines.iterator (); it.hasNext (); ) {
            String line = it.next ();
            sb.append ('\n').append (line);

            it.remove ();
            if (line.endsWith (";")) {
                String result = sb.toString ();
                String operator = result.substring (0, result.length () - 1).trim ();
                if (operator.toUpperCase ().startsWith ("CONNECT")) {
                    connectEngine (operator.substring ("CONNECT".length ()));
                    engine.beginTrans ();
                }
                sb.setLength (0);
                break;
            }
        }
    }
    
    public void runScript (String file) throws Exception {
        List<String> scriptLines;
        BufferedReader br = new BufferedReader (new FileReader (file));
        try {
            scriptLines = readScript (br);
        } finally {
            br.close ();
        }
        runScript (scriptLines);
    }
    
    private List<String> readScript (BufferedReader br) throws Exception {
        List<String> result = new ArrayList<String> ();
        String line;
        while ((line = br.readLine ()) != null) {
            // A comment must begin exactly with "--" or "rem". An indented comment is kept and
            // becomes part of a statement.
            if (line.length () == 0 || line.startsWith ("--") || line.startsWith ("rem")) {
                continue;
            }
            result.add (line);
        }
        return result;
    }
    
    /**
     * Lines are joined with newlines until one ends in ";", so "UPDATE t" and "SET a=1;" give
     * "UPDATE t\nSET a=1". A COMMIT commits and opens a new transaction, later CONNECTs are
     * skipped, and trailing lines without ";" never run.
     */
    public void execute (List<String> scriptLines) throws Exception {
        if (engine == null) {
            throw new Exception ("First statement should be CONNECT");
        }
        StringBuffer sb = new StringBuffer (10);
        for (String line : scriptLines) {
            sb.append ('\n').append (line);
            if (line.endsWith (";")) {
                String result = sb.toString ();
                String operator = result.substring (0, result.length () - 1).trim ();
                
                if ("COMMIT".compareToIgnoreCase (operator) == 0) {
                    engine.commitTrans ();
                    engine.beginTrans ();
                } else if (!operator.toUpperCase ().startsWith ("CONNECT")) {
                    engine.execute (operator);
                }
                sb.setLength (0);
            }
        }
    }

    public void rollback () throws Exception {
        if (engine != null) {
            engine.rollbackTrans ();
        }
    }

    /**
     * The lines "CONNECT JDBC (", "Driver=x" and "DataURL=y);" yield type "JDBC" and the arguments
     * "\nDriver=x\nDataURL=y". The arguments are cut between the first "(" and the last ")", so
     * they may contain parentheses.
     */
    void connectEngine (String query) throws Exception {
        close ();
        
        String engineType;
        String engineArgs;
        try {
            MessageFormat mf = new MessageFormat ("{0}({1})");
            Object[] obj = mf.parse (query);
            engineType = ((String) obj[0]).trim ();
            engineArgs = query.substring (query.indexOf ('(') + 1, query.lastIndexOf (')'));
        } catch (ParseException ex) {
            throw (Exception) new Exception ("Wrong syntax in CONNECT statement.\n" +
                    "Should be: CONNECT <EngineType> (<EngineArgs>)").initCause (ex);
        }
        ServiceLoader<SQLEngineFactory> loader = ServiceLoader.load (SQLEngineFactory.class);
        // Each factory whose ID matches is asked for an engine, so if several match, the last one
        // found is kept.
        for (SQLEngineFactory sqlEngineFactory : loader) {
          if (engineType.compareToIgnoreCase (sqlEngineFactory.getID ()) == 0) {
              engine = sqlEngineFactory.getSQLEngine (engineArgs);
          }
        } 
        if (engine == null) {
            throw new Exception ("Unknown engine type in CONNECT statement.\n" + 
                    "Currently is supported only 'ADO', 'JDBC' and 'SystemDBMS'.");
        }
        
    }
    
}
