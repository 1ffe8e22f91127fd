/*
 * Exposes the fields of one document content by name and lists the names its document type
 * declares. getField builds FieldImpl wrappers on demand and caches them in a SoftHashtable until
 * close() empties it. getNames puts regular field names first and virtual field names after them,
 * both read from the wrapped content's type. Property and vetoable change listeners are kept in
 * java.beans support objects whose event source is this container. DocumentContentImpl creates one
 * per content and registers the document's content-change listener on it.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.VDocFieldInfo;
import com.priretec.courier.ext.oapi.ContainerFields;
import com.priretec.courier.ext.oapi.ContainerTables;
import com.priretec.courier.ext.oapi.Field;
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

public class ContainerFieldsImpl implements ContainerFields {

    private DocumentContentImpl content;
    /**
     * Cache of FieldImpl wrappers keyed by name, so repeated lookups of one field return the same
     * wrapper while it stays cached; close() empties it.
     */
    private SoftHashtable fields;

    /**
     * Both support objects report this container as the event source, so listeners see the
     * container and not the field that changed.
     */
    private PropertyChangeSupport managerPropertyChange = new PropertyChangeSupport(this);
    private VetoableChangeSupport managerVetoableChange = new VetoableChangeSupport(this);

    ContainerFieldsImpl(DocumentContentImpl content) {
        this.content = content;
        fields = new SoftHashtable();
    }

// -----------------------------------------------------
// OApi
// -----------------------------------------------------

    public Field field(String name) {
        return getField(name);
    }

    public Field getField(String name) {
        // Any name gets a wrapper, because nothing here checks the name against the document type.
        // On a miss the new wrapper is stored under the name it reports, not the argument, so a
        // later lookup hits only when the two agree.
        FieldImpl field = (FieldImpl) fields.get(name);
        if(field==null) {
            field = new FieldImpl(this, name);
            fields.put(field.getName(), field);
        }
        return field;
    }

    /**
     * This overload, and the next one, take interface types and so do not override Object.equals;
     * hash-based collections ignore them. Two containers count as equal when their owning contents
     * are equal.
     */
    public boolean equals(ContainerTables otherCollection) {
        if(otherCollection instanceof ContainerFieldsImpl) {
            ContainerFieldsImpl other = (ContainerFieldsImpl) otherCollection;
            if(this==other)
                return true;
            else
                return content.equals(other.content);
        } else
            return false;
    }

    public boolean equals(ContainerFields otherCollection) {
        if(otherCollection instanceof ContainerFieldsImpl) {
            ContainerFieldsImpl other = (ContainerFieldsImpl) otherCollection;
            if(this==other)
                return true;
            else
                return content.equals(other.content);
        } else
            return false;
    }

    /**
     * Relies on getFieldNames returning a fresh mutable list. Regular names come first and virtual
     * names follow, and a name in both lists appears twice.
     */
    public Collection<String> getNames() {
        Collection<String> names = getFieldNames();
        names.addAll( getVFieldName() );
        return names;
    }

    public Collection<String> getFieldNames() {
        List <DocFieldInfo> listInfo = content.getWrappedContent().getType().getFieldsInfo();
        return getNamesFromDocFields(listInfo);
    }

    public Collection<String> getVFieldName() {
        List<VDocFieldInfo> listInfo = content.getWrappedContent().getType().getVFieldsInfo();
        // The raw List cast lets the virtual-field info list reach the helper typed for
        // DocFieldInfo; the helper reads each element only through getName().
        return getNamesFromDocFields((List) listInfo);
    }


    private Collection<String> getNamesFromDocFields(List<? extends DocFieldInfo> listInfo) {
        // The list is presized and keeps the order of the info list; an empty info list gives an
        // empty, mutable result.
        List<String> names = new ArrayList<String>(listInfo.size());
        Iterator<? extends DocFieldInfo> it = listInfo.iterator();
        while(it.hasNext()) {
            DocFieldInfo info = it.next();
            names.add(info.getName());
        }
        return names;
    }

// -----------------------------------------------------
// Frend methods
// -----------------------------------------------------

    DocumentContentImpl getContent() {
        return content;
    }

    /**
     * Only the wrapper cache is dropped; listeners stay registered, and a later getField builds
     * new wrappers.
     */
    void close() {
        fields.clear();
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

    /**
     * If a listener vetoes, the PropertyVetoException propagates to the caller, and the support
     * object re-notifies the already-called listeners with old and new values swapped.
     */
    public void fireVetoablePropertyChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException {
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

    /**
     * Per java.beans rules, nothing is sent when the old and new values are equal and not null.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        managerPropertyChange.firePropertyChange(propertyName, oldValue, newValue);
    }

}
