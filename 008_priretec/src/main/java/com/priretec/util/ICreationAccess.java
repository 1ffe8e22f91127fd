package com.priretec.util;

/**
 *  Interface for create object
 */
public interface ICreationAccess {

    /**
     *  Save object (write changes from the object source (DBMS, File))
     */
    public void save () throws Exception;

    /**
     *  Delete object (with sources)
     */
    public void delete () throws Exception;
}
