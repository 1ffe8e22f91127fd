package com.priretec.util;

import java.sql.SQLException;

/**
 * Strategy for loading, saving and deleting objects of type E. Null objects are ignored by the
 * default implementation.
 */
public interface IKeepAssistent<E extends DBMSObject> {
    
    /**
     *  Loads content from the result set.
     *
     *@param  dbms          database system
     *@param  dbmsObject    object to load
     *@param  id            identifier
     *@param  rsIter        result set iterator with one record
     */
    public void load (DBMS dbms, E dbmsObject, int id, ResultSetIterator rsIter) throws EDBException, SQLException;
    
    /**
     *  Loads aggregated object for the specified class and identifier.
     *
     *@param  dbms                  database system
     *@param  dbmsObject            owner object
     *@param  cls                   class of aggregated object
     *@param  id                    identifier
     *@return                       loaded object
     *@exception  SQLException      database error
     */
    public <T extends DBMSObject> T loadDBMSObject (DBMS dbms, E dbmsObject, Class<T> cls, int id) throws SQLException;
    
    /**
     *  Updates or inserts to database. If object does not exist, then inserts record
     * with new identifier to database.
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to save
     *@exception  SQLException      database error
     */
    public void save (DBMS dbms, E dbmsObject) throws SQLException;
    
    /**
     *  Deletes object from database.
     *
     *@param  dbms                  database system
     *@param  dbmsObject            object to delete
     *@exception  SQLException      database error
     */
    public void delete (DBMS dbms, E dbmsObject) throws SQLException;
    
    /**
     * Tells whether objects of cls may be saved; the default implementation always answers true.
     */
    public boolean canBeSaved (Class<?> cls);
}
