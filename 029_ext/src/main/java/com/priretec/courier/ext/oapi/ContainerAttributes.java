/*
 * Declares the service attributes of a document: organization, owner, folder, state, seal, dates,
 * name and flags, plus property-change listeners. A Document returns this through getAttributes,
 * and getDocument navigates back. Every setter declares InternalErrorException except setReadOnly,
 * so nearly every change can fail with a wrapped error from the document model.
 */
package com.priretec.courier.ext.oapi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.Date;

/**
 * Extension object model: ContainerAttributes, as 029's implementation and its callers use it.
 */
public interface ContainerAttributes {

    Document getDocument();
    String getOrg();
    void setOrg(String org) throws InternalErrorException;
    String getOrgOwned() throws InternalErrorException;
    User getOwner();
    void setOwner(User user) throws InternalErrorException;
    Organization getOrganization();
    Folder getFolder();
    void setFolder(Folder folder) throws InternalErrorException;
    int getState();
    /**
     * State is an int code. This overload sets it without a reason.
     */
    void setState(int state) throws InternalErrorException;
    String getStateReason();
    /**
     * This overload also takes a reason, which getStateReason reads back.
     */
    void setState(int state, String reason) throws InternalErrorException;
    boolean isSealed();
    void setSealed(boolean sealed) throws InternalErrorException;
    boolean isStateSealed();
    Date getCreateDate();
    void setCreateDate(Date date) throws InternalErrorException;
    Date getLastModifyDate();
    Date getLastPrintDate();
    Date getLastExportDate();
    Date getArchDate();
    void setArchDate(Date date) throws InternalErrorException;
    Date getRegisterDate();
    String getName();
    void setName(String name) throws InternalErrorException;
    boolean isSigned();
    boolean isChecked();
    void setChecked(boolean check) throws InternalErrorException;
    boolean isPrinted();
    void setPrinted(boolean print) throws InternalErrorException;
    boolean isAllSigned();
    boolean isLocked();
    int getCreatorId();
    int getId();
    String getType();
    String getTypeName();
    boolean isReadOnly();
    /**
     * This setter declares no checked exception, unlike the other setters here.
     */
    void setReadOnly(boolean readOnly);
    /**
     * PropertyVetoException is declared, so a caller that fires a vetoable change must handle a
     * refusal.
     */
    void fireVetoablePropertyChange(String propertyName, Object oldValue, Object newValue) throws PropertyVetoException;
    void addPropertyListener(PropertyChangeListener listener);
    /**
     * Listeners can be registered either for every property or for one named property. Each form
     * has a matching remove method.
     */
    void addPropertyListener(String propertyName, PropertyChangeListener listener);
    void removePropertyListener(PropertyChangeListener listener);
    void removePropertyListener(String propertyName, PropertyChangeListener listener);
    void firePropertyChange(String propertyName, Object oldValue, Object newValue);
    /**
     * Values are looked up by name and returned as a plain Object, so the caller must cast them.
     */
    Object getProperty(String name);
}
