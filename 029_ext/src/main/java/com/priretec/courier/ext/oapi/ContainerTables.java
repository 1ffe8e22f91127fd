/*
 * Declares named access to a document's tables, with the same listener and event methods as
 * ContainerFields. table and getTable have the same signature.
 */
package com.priretec.courier.ext.oapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Collection;

/**
 * Extension object model: ContainerTables, as 029's implementation and its callers use it.
 */
public interface ContainerTables {

    Table table(String name);
    Table getTable(String name);
    /**
     * This equals is an overload, not an override of Object.equals.
     */
    boolean equals(ContainerTables otherCollection);
    Collection<String> getNames();
    void fireVetoablePropertyChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException;
    void addPropertyListener(PropertyChangeListener listener);
    void addPropertyListener(String propertyName, PropertyChangeListener listener);
    void removePropertyListener(PropertyChangeListener listener);
    void removePropertyListener(String propertyName, PropertyChangeListener listener);
    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
