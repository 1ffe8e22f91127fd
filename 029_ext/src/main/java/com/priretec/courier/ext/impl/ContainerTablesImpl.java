/*
 * Exposes the tables of one document content by name and lists the table names its document type
 * declares. getTable builds TableImpl wrappers on demand and caches them in a SoftHashtable until
 * close() empties it. Property and vetoable change listeners are kept in java.beans support
 * objects whose event source is this container. DocumentContentImpl creates one per content and
 * registers the document's content-change listener on it.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.table.DocTableInfo;
import com.priretec.courier.ext.oapi.ContainerTables;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.util.SoftHashtable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ContainerTablesImpl implements ContainerTables {
    private DocumentContentImpl content;
    /**
     * Cache of TableImpl wrappers keyed by name, so repeated lookups return the same wrapper while
     * it stays cached.
     */
    private SoftHashtable tables;

    private PropertyChangeSupport managerPropertyChange = new PropertyChangeSupport(this);
    private VetoableChangeSupport managerVetoableChange = new VetoableChangeSupport(this);

    ContainerTablesImpl(DocumentContentImpl content) {
        this.content = content;
        tables = new SoftHashtable();
    }

//-----------------------------------------------------
//OApi
//-----------------------------------------------------

    public Table table(String name) {
        return getTable(name);
    }

    public Table getTable(String name) {
        // Any name gets a wrapper, because nothing checks it against the type. A new wrapper is
        // stored under the name it reports, so later lookups hit only when that matches the
        // argument.
        TableImpl table = (TableImpl) tables.get(name);
        if(table==null) {
            table = new TableImpl(this, name);
            tables.put(table.getName(), table);
        }
        return table;
    }

    /**
     * Overload only, not Object.equals. Two containers count as equal when their contents are
     * equal.
     */
    public boolean equals(ContainerTables otherCollection) {
        if(otherCollection instanceof ContainerTablesImpl) {
            ContainerTablesImpl other = (ContainerTablesImpl) otherCollection;
            if(this==other)
                return true;
            else
                return content.equals(other.content);
        } else
            return false;
    }

    public Collection<String> getNames() {
        List<String> names = new ArrayList<String>();
        // The type's table info comes as a raw Iterator, so each element is cast to DocTableInfo.
        // Names keep its order, and a fresh list is built on each call.
        Iterator itTables = content.getWrappedContent().getType().getTablesInfo();
        while(itTables.hasNext()) {
            DocTableInfo tableInfo = (DocTableInfo) itTables.next();
            String name = tableInfo.getName();
            names.add(name);
        }
        return names;
    }

//-----------------------------------------------------
//Friend methods
//-----------------------------------------------------

    DocumentContentImpl getContent() {
        return content;
    }

    void close() {
        // Drops cached wrappers but keeps listeners; later lookups build new wrappers.
        tables.clear();
    }

// -----------------------------------------------------
// Property editing support methods
// -----------------------------------------------------

    public void addVetoablePropertyListener(VetoableChangeListener listener) {
        managerVetoableChange.addVetoableChangeListener(listener);
    }

    public void addVetoablePropertyListener(String propertyName, VetoableChangeListener listener) {
        managerVetoableChange.addVetoableChangeListener(propertyName, listener);
    }

    public void removeVetoablePropertyListener(VetoableChangeListener listener) {
        managerVetoableChange.removeVetoableChangeListener(listener);
    }

    public void removeVetoablePropertyListener(String propertyName, VetoableChangeListener listener) {
        managerVetoableChange.removeVetoableChangeListener(propertyName, listener);
    }

    public void fireVetoablePropertyChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException {
        // A veto propagates as PropertyVetoException after the support object re-notifies the
        // earlier listeners with the values reverted.
        managerVetoableChange.fireVetoableChange(propertyName, oldValue, newValue);
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        managerPropertyChange.addPropertyChangeListener(listener);
    }

    public void addPropertyListener(String propertyName, PropertyChangeListener listener) {
        managerPropertyChange.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        managerPropertyChange.removePropertyChangeListener(listener);
    }

    public void removePropertyListener(String propertyName, PropertyChangeListener listener) {
        managerPropertyChange.removePropertyChangeListener(propertyName, listener);
    }

    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Per java.beans rules, nothing is sent when the old and new values are equal and not
        // null.
        managerPropertyChange.firePropertyChange(propertyName, oldValue, newValue);
    }
}
