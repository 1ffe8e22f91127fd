/*
 * Declares named access to a document's fields, plus property-change listeners and vetoable events
 * for the whole collection. field and getField have the same signature.
 */
package com.priretec.courier.ext.oapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Collection;

/**
 * Extension object model: ContainerFields, as 029's implementation and its callers use it.
 */
public interface ContainerFields {

    Field field(String name);
    Field getField(String name);
    /**
     * Both equals methods are overloads, not overrides of Object.equals. One of them accepts a
     * ContainerTables argument.
     */
    boolean equals(ContainerTables otherCollection);
    boolean equals(ContainerFields otherCollection);
    Collection<String> getNames();
    void fireVetoablePropertyChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException;
    void addPropertyListener(PropertyChangeListener listener);
    void addPropertyListener(String propertyName, PropertyChangeListener listener);
    void removePropertyListener(PropertyChangeListener listener);
    void removePropertyListener(String propertyName, PropertyChangeListener listener);
    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
}
