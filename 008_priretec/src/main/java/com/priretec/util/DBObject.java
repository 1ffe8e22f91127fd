/*
 * Holds a connection and a DBID and announces changes to either through PropertyChangeSupport,
 * under the names "db" and "dbID". Listeners can subscribe to all properties or to one name, and
 * hashCode uses the DBID once it is nonzero.
 */
package com.priretec.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Определяет внутренний объект БД.
 */
public class DBObject implements DescriptorDB {
    /** Подключение к БД. */
    public static final String DB = "db";
    /** Идентификатор БД. (DESCRIPTORDB)*/
    public static final String DB_ID = "dbID";

    /**
     * Transient, so Java serialization skips it; each instance keeps its own listener list.
     */
    protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    /** Подключение. */
    protected DBMS db;
    /** Идентификатор. */
    protected int dbID;

    public DBObject() {

    }

    public DBObject(final DBMS db, final int dbID) {
        this.db = db;
        this.dbID = dbID;
    }

    public DBMS getDBMS() {
        return db;
    }

    @Override
    public int getDBID() {
        return dbID;
    }

    public void setDb(final DBMS db) {
        final DBMS oldDB = this.db;
        this.db = db;
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, DB, oldDB, this.db));
    }

    public void setDBID(final int dbID) {
        final int oldDBID = this.dbID;
        this.dbID = dbID;
        // PropertyChangeSupport fires nothing when the old and new ids are equal.
        changeSupport.firePropertyChange(new PropertyChangeEvent(this, DB_ID, oldDBID, this.dbID));
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * An object with DBID 0 falls back to identity hashing, so its hash changes when setDBID gives
     * it an id; after setDBID(7) the hash is 7.
     */
    @Override
    public int hashCode() {
        int result;
        if (getDBID() != 0) {
            result = dbID;
        } else {
            result = super.hashCode();
        }
        return result;
    }
}
