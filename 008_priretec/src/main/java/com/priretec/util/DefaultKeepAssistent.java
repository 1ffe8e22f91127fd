package com.priretec.util;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Default persistence for a DBMSObject. It walks the class hierarchy and runs one statement per
 * class that has one.
 */
public class DefaultKeepAssistent<E extends DBMSObject> implements IKeepAssistent<E> {
    
    /**
     * Subclasses may override this to use another factory.
     */
    protected DBMSObjectFactory getFactory () {
        return DBMSObjectFactory.getInstance ();
    }
    
    /**
     *  Load object from result set.
     *
     *@param  dbms          database system
     *@param  dbmsObject    object to load
     *@param  id            identifier
     *@param  rsIter        result set iterator with one record
     */
    public void load (DBMS dbms, E dbmsObject, int id, ResultSetIterator rsIter) throws EDBException, SQLException {
        // A null object is ignored and nothing is loaded.
        if (dbmsObject != null) {
            dbmsObject.setDBID (id);
            dbmsObject.setExist (true);
            loadImpl (dbms, dbmsObject, id, rsIter);
        }
    }
    
    /**
     *  Load object from result set.
     *
     *@param  dbms          database system
     *@param  dbmsObject    object to load
     *@param  id            identifier
     *@param  rsIter        result set iterator with one record
     */
    protected void loadImpl (DBMS dbms, E dbmsObject, int id, ResultSetIterator rsIter) throws EDBException, SQLException {
        // Sets the id and existence flag again, so subclasses that call loadImpl directly get the
        // same state.
        dbmsObject.setDBID (id);
        dbmsObject.setExist (true);
        
        List<Field> fieldList = new ArrayList<Field> ();
        getFactory ().loadClassFields (dbms, dbmsObject, dbmsObject.getClass (), rsIter, fieldList);
    }
    
    /**
     *  Load aggregated object.
     *
     *@param  dbms                  database system
     *@param  dbmsObject            owner object
     *@param  cls                   class of aggregated object
     *@param  id                    identifier
     *@return                       loaded object
     *@exception  SQLException      database error
     */
    public <T extends DBMSObject> T loadDBMSObject (DBMS dbms, E dbmsObject, Class<T> cls, int id) throws SQLException {
        if (dbmsObject != null) {
            return dbmsObject.loadDBMSObject (dbms, cls, id);
        } else {
            return null;
        }
    }
    
    /**
     *  Update/add object to database. If object does not exist, then inserts
     *  object to database
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to save
     *@exception  SQLException      database error
     */
    public void save (DBMS dbms, E dbmsObject) throws SQLException {
        if (dbmsObject != null) {
            saveImpl (dbms, dbmsObject);
        }
    }
    
    /**
     *  Update/add object to database. If object does not exist, then inserts
     *  object to database
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to save
     *@exception  SQLException      database error
     */
    protected void saveImpl (DBMS dbms, E dbmsObject) throws SQLException {
        if (dbmsObject == null) {
            return;
        }
        // The existence flag chosen here decides for every class whether ".save" or ".add"
        // statements are used.
        String prefix = dbmsObject.isExist () ? ".save" : ".add";
        List<Class<?>> classes = getFactory ().getHierarchicSequence (dbmsObject.getClass ());
        Map<Class<?>,DBMSObjectFactory.PreparedStatementHolder<E>> stmts;
        stmts = getFactory ().findStatements (dbms, dbmsObject, classes, prefix);

        List<Field> fields = new ArrayList<Field> ();
        // Fields accumulate across classes that have no statement. Each executed statement
        // receives them, and then the list is cleared.
        for (int i = classes.size()-1; i >= 0; i--) { // by every class from super (Object)
            Class<?> cls = classes.get (i);
            fields.addAll (getFactory ().getFilteredFields (cls.getDeclaredFields ()));
            DBMSObjectFactory.PreparedStatementHolder<E> stmtHolder = stmts.get (cls);
            if (stmtHolder != null) { // if prepared statement exists
                boolean changeId = false;
                // A new id is drawn only once per object. After the first statement succeeds, the
                // object is marked as existing, so later classes reuse that id.
                if (! dbmsObject.isExist() && dbmsObject.getDBID() == 0) {
                    RegItem<E> item = stmtHolder.getRegItem ();
                    dbmsObject.setDBID (DBCounterFactory.getInstance ().getNextValue (dbms, item));
                    changeId = true;
                }
                PreparedStatement stmt = stmtHolder.getPreparedStatement (); // get statement
                try {
                    getFactory ().setSaveArgs (dbms, stmt, dbmsObject, fields); // set arguments
                    stmt.executeUpdate (); // execute update with args
                }
                catch (SQLException e) {
                    // Only an id allocated in this iteration is reset, so a retry draws a fresh
                    // one.
                    if (changeId) {
                        dbmsObject.setDBID (0);
                    }
                    throw e;
                }
                finally {
                    stmt.close ();
                    fields.clear ();
                }
                dbmsObject.setExist (true); // update sign Exist
            }
        }
    }
    
    /**
     *  Delete object from database
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to delete
     *@exception  SQLException      database error
     */
    public void delete (DBMS dbms, E dbmsObject) throws SQLException {
        // Objects not marked as existing are skipped without touching the database.
        if (dbmsObject != null && dbmsObject.idExist) {
            deleteImpl (dbms, dbmsObject);
        }
    }
    
    /**
     *  Delete object from database
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to delete
     *@exception  SQLException      database error
     */
    @SuppressWarnings("unchecked")
    protected void deleteImpl (DBMS dbms, E dbmsObject) throws SQLException {
        if (dbmsObject == null || ! dbmsObject.isExist()) {
            return;
        }
        List<Class<?>> classes = getFactory ().getHierarchicSequence (dbmsObject.getClass ());
        Map<Class<?>,DBMSObjectFactory.PreparedStatementHolder<E>> stmts;
        stmts = getFactory ().findStatements (dbms, dbmsObject, classes, ".delete"); // find delete
        // statements
        
        for (Class<?> cls : classes) { // by every class from sub to super (Object)
            // Runs from subclass to superclass, so subclass rows go before base rows. A
            // MissingResourceException for one class skips only that class.
            try {
                DBMSObjectFactory.PreparedStatementHolder<E> stmtHolder = stmts.get (cls);
                if (stmtHolder != null) {
                    PreparedStatement stmt = stmtHolder.getPreparedStatement ();
                    if (stmt != null) {
                        try {
                            // Delete statements take the object id as their only parameter.
                            stmt.setInt (1, dbmsObject.getDBID ());
                            stmt.executeUpdate ();
                        }
                        finally {
                            stmt.close ();
                        }
                    }
                }
            } catch (MissingResourceException ignore) {
            }
        }
    }
    
    /**
     * By default every class may be saved.
     */
    public boolean canBeSaved (Class<?> cls) {
        return true;
    }
    
}
