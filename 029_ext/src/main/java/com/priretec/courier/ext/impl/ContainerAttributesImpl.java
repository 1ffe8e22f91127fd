/*
 * Exposes the main fields of a wrapped Doc (org, owner, folder, state, flags, dates, name) through
 * ContainerAttributes, reading each value live from the Doc reached via the owning DocumentImpl.
 * Writes share one pipeline: changeAttribute takes the document lock, changeAttributeWithoutLock
 * asks vetoable listeners, changeValue maps the property name to the matching Doc setter, and then
 * plain property listeners are told. The org, createDate, locked and creatorId setters skip the
 * lock step. Lock failures, vetoes and SQL errors come back as InternalErrorException, mostly with
 * a message from Resources. getProperty gives name-based read access to the same values.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.ext.oapi.ContainerAttributes;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Organization;
import com.priretec.courier.ext.oapi.User;
import com.priretec.courier.process.MoveDoc;
import com.priretec.sml.interfaces.DocLockedException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.VetoableChangeSupport;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Реализация документации работы с основными полями документа.
 */
public class ContainerAttributesImpl implements ContainerAttributes {

	/**
	 * Owning document; every getter and setter reaches the Doc through it, so no attribute value
	 * is cached in this object.
	 */
	private DocumentImpl document;
	/**
	 * Listeners here are told only after changeValue has stored the new value; the event source is
	 * this object.
	 */
	private PropertyChangeSupport managerPropertyChange = new PropertyChangeSupport(this);
	/**
	 * Listeners here are asked before any change and can stop it by throwing
	 * PropertyVetoException.
	 */
	private VetoableChangeSupport managerVetoableChange = new VetoableChangeSupport(this);

	/* package */ContainerAttributesImpl(DocumentImpl document) {
		this.document = document;
	}
	
	public Document getDocument() {
		return document;
	}
	
	public String getOrg() {
		return getWrappedDoc().getOrg().getSystemName();
	}
	
	public void setOrg(String org) throws InternalErrorException {
		// Runs without the document lock; changeValue turns the system name back into an org
		// through the org manager.
		changeAttributeWithoutLock("org", getOrg(), org, Resources.getString("ContainerAttributes.incorrectOrgName"), Resources.getString("ContainerAttributes.noChaneOrg")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Any exception from the Doc, checked or not, is wrapped so callers see only
	 * InternalErrorException.
	 */
	public String getOrgOwned() throws InternalErrorException {
		try {
			return getWrappedDoc().getOrgOwned().getSystemName();
		} catch (Exception exc) {
			throw new InternalErrorException(exc);
		}
	}
	
	public User getOwner() {
		return new UserImpl(getWrappedDoc().getOwner());
	}
	
	public void setOwner(User user) throws InternalErrorException {
		// The new value must be a UserImpl, because changeValue casts it to reach the wrapped
		// user.
		changeAttribute("owner", getOwner(), user, Resources.getString("ContainerAttributes.incorrectUserName"), Resources.getString("ContainerAttributes.noChaneOwner")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public Organization getOrganization() {
		return new OrganizationImpl(getWrappedDoc().getOrg());
	}
	
	public Organization getOrganizationOwned() throws InternalErrorException {
		try {
			return new OrganizationImpl(getWrappedDoc().getOrgOwned());
		} catch (Exception exc) {
			throw new InternalErrorException(exc);
		}
	}
	
	public Folder getFolder() {
		// The repository's folder collection is cast to RepositoryFolderImpl so that makeFolder
		// can wrap the Doc's folder.
		RepositoryFolderImpl folders = (RepositoryFolderImpl)getRepository().getRepository().getFolders();
		return folders.makeFolder(getWrappedDoc().getFolder());
	}
	
	public void setFolder(Folder folder) throws InternalErrorException {
		// The new folder must be a FolderImpl; changeValue either sets it directly or moves the
		// stored document.
		changeAttribute("folder", getFolder(), folder, Resources.getString("ContainerAttributes.incorrectChangeFolder"), Resources.getString("ContainerAttributes.noChaneFolder")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public int getState() {
		// State is exposed as the DBID of the Doc's DocState; setState maps the number back
		// through the state manager.
		return getWrappedDoc().getState().getDBID();
	}
	
	public void setState(int state) throws InternalErrorException {
		// Values are boxed so the shared pipeline can pass them as Objects; changeValue unboxes
		// the Integer.
		changeAttribute("state", new Integer(getState()), new Integer(state), Resources.getString("ContainerAttributes.incorrectChangeState"), Resources.getString("ContainerAttributes.noChaneState")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public String getStateReason() {
		return getWrappedDoc().getStateReason();
	}
	
	/**
	 * Separate from the shared pipeline because the reason goes to Doc.setState together with the
	 * state. Events use the name "stateReason" and carry the old and new reason, not the state
	 * number. A veto gives incorrectChangeState, any failure in the lookup or the Doc call gives
	 * noChangeState, and a DocLockedException is wrapped without a message.
	 */
	public void setState(int state, String reason) throws InternalErrorException {
		String oldReason = getStateReason();
		try {
			// If the lock cannot be taken, the DocLockedException skips the inner try, so no
			// unlock is issued for a lock that was never held.
			fireDocumentLock();
			try {
				fireVetoablePropertyChange("stateReason", oldReason, reason);
				try {
					DocState stateDoc = Session.getCoreManager().getStateManager().getDocStateByID(state);
					getWrappedDoc().setState(stateDoc, reason);
					firePropertyChange("stateReason", oldReason, reason);
				} catch (Exception exc) {
					throw new InternalErrorException(Resources.getString("ContainerAttributes.noChangeState"), exc);
				}
			} catch (PropertyVetoException exc) {
				throw new InternalErrorException(Resources.getString("ContainerAttributes.incorrectChangeState"), exc);
			} finally {
				// Releases the lock whether the change succeeded, was vetoed or failed.
				fireDocumentUnlock();
			}
		} catch (DocLockedException exc) {
			throw new InternalErrorException(exc);
		}
	}
	
	public boolean isSealed() {
		return getWrappedDoc().isSealed();
	}
	
	public void setSealed(boolean sealed) throws InternalErrorException {
		changeAttribute("sealed", new Boolean(isSealed()), new Boolean(sealed), Resources.getString("ContainerAttributes.incorrectChangeSealed"), Resources.getString("ContainerAttributes.noChaneSealed")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public boolean isStateSealed() {
		return getWrappedDoc().isStateSealed();
	}
	
	public Date getCreateDate() {
		return getWrappedDoc().getCreateDate();
	}
	
	public void setCreateDate(Date date) throws InternalErrorException {
		// Runs without the document lock, like setOrg and setLocked.
		changeAttributeWithoutLock("createDate", getCreateDate(), date, Resources.getString("ContainerAttributes.incorrectChangeCreateDate"), Resources.getString("ContainerAttributes.noChaneCreateDate")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public Date getLastModifyDate() {
		return getWrappedDoc().getLastModifyDate();
	}
	
	public Date getLastPrintDate() {
		return getWrappedDoc().getLastPrintDate();
	}
	
	public Date getLastExportDate() {
		return getWrappedDoc().getLastExportDate();
	}
	
	public Date getArchDate() {
		return getWrappedDoc().getArchDate();
	}
	
	public void setArchDate(Date date) throws InternalErrorException {
		changeAttribute("archDate", getArchDate(), date, Resources.getString("ContainerAttributes.incorrectChangeArchDate"), Resources.getString("ContainerAttributes.noChaneArchDate")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public Date getRegisterDate() {
		return getWrappedDoc().getRegisterDate();
	}
	
	public String getName() {
		return getWrappedDoc().getName();
	}
		
	public void setName(String name) throws InternalErrorException {
		changeAttribute("name", getName(), name, Resources.getString("ContainerAttributes.incorrectChangeName"), Resources.getString("ContainerAttributes.noChaneName")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isSigned() {
		return getWrappedDoc().isSigned();
	}
	
	public boolean isChecked() {
		return getWrappedDoc().isChecked();
	}
	
	public void setChecked(boolean check) throws InternalErrorException {
		changeAttribute("checked", new Boolean(isChecked()), new Boolean(check), Resources.getString("ContainerAttributes.incorrectChangeChecked"), Resources.getString("ContainerAttributes.noChaneChecked")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public boolean isPrinted() {
		return getWrappedDoc().isPrinted();
	}
	
	public void setPrinted(boolean print) throws InternalErrorException {
		changeAttribute("printed", new Boolean(isPrinted()), new Boolean(print), Resources.getString("ContainerAttributes.incorrectChangePrinted"), Resources.getString("ContainerAttributes.noChanePrinted")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public boolean isExported() {
		// Constant result; the Doc is not consulted.
		return false;
	}
	
	public void setExported(boolean exp) throws InternalErrorException {
	}
	
	public boolean isAllSigned() {
		return false;
	}
	
	public void checkAllSigned() throws InternalErrorException {
	}
	
	public boolean isLocked() {
		return getWrappedDoc().isLocked();
	}
	
	public void setLocked(boolean lock) throws InternalErrorException {
		// Runs without the document lock; changeValue passes false as the second argument of
		// Doc.setLocked.
		changeAttributeWithoutLock("locked", new Boolean(isLocked()), new Boolean(lock), Resources.getString("ContainerAttributes.incorrectChangeLocked"), Resources.getString("ContainerAttributes.noChaneLocked")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public int getCreatorId() {
		return getWrappedDoc().getDBCreatorID();
	}
	
	public void setCreatorId(int creatorId) throws InternalErrorException {
		// Boxed so the shared pipeline can carry the old and new ids and listeners receive Integer
		// values.
		Integer oldValue = new Integer(getCreatorId());
		Integer newValue = new Integer(creatorId);
		changeAttributeWithoutLock("creatorId", oldValue, newValue, Resources.getString("ContainerAttributes.incorrectCreatorId"), Resources.getString("ContainerAttributes.noChaneCreatorId")); //$NON-NLS-1$ //$NON-NLS-2$
		getWrappedDoc().setDBCreatorID(creatorId);
	}

	public int getId() {
		return getWrappedDoc().getDBID();
	}
	
	public String getType() {
		return getWrappedDoc().getType().getSystemName();
	}
	
	public String getTypeName() {
		return getWrappedDoc().getType().getName();
	}
	
	public boolean isReadOnly() {
		return getWrappedDoc().isReadOnly();
	}
	
	/**
	 * Writes straight to the Doc: no lock, no veto check and no property event.
	 */
	public void setReadOnly(boolean readOnly) {
		getWrappedDoc().setReadOnly(readOnly);
	}
	
	/* package */RepositoryDocImpl getRepository() {
		return document.getRepository();
	}
	
	/* package */Doc getWrappedDoc() {
		return document.getWrappedDoc();
	}
	
	/* package */void close() {
	}
	
	/**
	 * Wraps the unlocked change in the document lock; the finally releases it even when a veto or
	 * SQL error is rethrown. If locking fails, nothing is changed and the DocLockedException is
	 * wrapped without a message.
	 */
	private void changeAttribute(String propertyName, Object oldValue, Object newValue, String msgChange, String msgVeto) throws InternalErrorException {
		try {
			fireDocumentLock();
			try {
				changeAttributeWithoutLock(propertyName, oldValue, newValue, msgChange, msgVeto);
			} finally {
				fireDocumentUnlock();
			}
		} catch (DocLockedException exc) {
			throw new InternalErrorException(exc);
		}
	}
	
	/**
	 * Order matters: a veto stops the change before the Doc is touched, and listeners are told
	 * only after changeValue succeeds. SQLException maps to msgChange and a veto to msgVeto. An
	 * InternalErrorException from changeValue, and unchecked ones such as a ClassCastException,
	 * pass through unchanged.
	 */
	private void changeAttributeWithoutLock(String propertyName, Object oldValue, Object newValue, String msgChange, String msgVeto) throws InternalErrorException {
		try {
			fireVetoablePropertyChange(propertyName, oldValue, newValue);
			changeValue(propertyName, newValue);
			firePropertyChange(propertyName, oldValue, newValue);
		} catch (SQLException exc) {
			throw new InternalErrorException(msgChange, exc);
		} catch (PropertyVetoException exc) {
			throw new InternalErrorException(msgVeto, exc);
		}
	}
	
	/**
	 * Dispatches on the exact, case-sensitive names used by the setters, casting newValue to the
	 * type each Doc setter needs. A null Boolean or Integer fails on unboxing. Any other name
	 * throws InternalErrorException.
	 */
	private void changeValue(String propertyName, Object newValue) throws SQLException, InternalErrorException {
		Doc doc = getWrappedDoc();
		if ("printed".equals(propertyName)) {
			doc.setPrinted(((Boolean)newValue).booleanValue());
		} else if ("checked".equals(propertyName)) {
			doc.setChecked(((Boolean)newValue).booleanValue());
		} else if ("sealed".equals(propertyName)) {
			doc.setSealed(((Boolean)newValue).booleanValue());
		} else if ("state".equals(propertyName)) {
			int state = ((Integer)newValue).intValue();
			// The int is a state DBID, the same number getState returns; the state manager turns
			// it back into a DocState.
			DocState stateDoc = Session.getCoreManager().getStateManager().getDocStateByID(state);
			doc.setState(stateDoc);
		} else if ("archDate".equals(propertyName)) {
			doc.setArchDate((Date)newValue);
		} else if ("name".equals(propertyName)) {
			doc.setName((String)newValue);
		} else if ("locked".equals(propertyName)) {
			doc.setLocked(((Boolean)newValue).booleanValue(), false);
		} else if ("org".equals(propertyName)) {
			String org = (String)newValue;
			doc.setOrg(Session.getCoreManager().getOrgManager().getOrgBySystemName(org));
		} else if ("owner".equals(propertyName)) {
			UserImpl user = (UserImpl)newValue;
			doc.setOwner(user.getWrappedUser());
		} else if ("folder".equals(propertyName)) {
			Folder folder = (Folder)newValue;
			// With document id 0 the folder is set on the Doc directly; otherwise a MoveDoc
			// process moves the stored document, and any exception from it is wrapped.
			if (document.getId() == 0) {
				doc.setFolder(((FolderImpl)folder).getWrappedFolder());
			} else {
				try {
					MoveDoc move = new MoveDoc(((FolderImpl)folder).getWrappedFolder());
					move.execute(doc);
				} catch (Exception exc) {
					throw new InternalErrorException(exc);
				}
			}
		} else if ("createDate".equals(propertyName)) {
			doc.setCreateDate((Date)newValue);
		} else if ("creatorId".equals(propertyName)) {
			doc.setDBCreatorID(((Integer)newValue).intValue());
		} else {
			// The property name fills the {0} placeholder of the resource text.
			MessageFormat msg = new MessageFormat(Resources.getString("ContainerAttributes.noChangeAttribute")); //$NON-NLS-1$
			throw new InternalErrorException(msg.format(new Object[] {propertyName}));
		}
	}
	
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
     * VetoableChangeSupport fires nothing when old and new values are equal and non-null. When one
     * listener vetoes, it re-notifies the listeners already asked with the values swapped, then
     * rethrows.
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
     * PropertyChangeSupport skips the event when old and new values are equal and non-null, for
     * example setting printed to its current value.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    	managerPropertyChange.firePropertyChange(propertyName, oldValue, newValue);
    }
    
    /* package */void fireDocumentLock() throws DocLockedException {
    	document.fireDocumentLock();
    }
    
    /* package */void fireDocumentUnlock() {
    	document.fireDocumentUnlock();
    }
    
    /**
     * Unlike changeValue, names are matched ignoring case, and read-only values such as id, type,
     * signed and allSigned are included. For example, getProperty("STATE") returns the state DBID
     * as an Integer. An unknown name returns null instead of throwing.
     */
    public Object getProperty(String name) {
    	if (name.equalsIgnoreCase("allSigned")) {
    		return new Boolean(isAllSigned());
    	} else if (name.equalsIgnoreCase("archDate")) {
    		return getArchDate();
    	} else if (name.equalsIgnoreCase("checked")) {
    		return new Boolean(isChecked());
    	} else if (name.equalsIgnoreCase("createDate")) {
    		return getCreateDate();
    	} else if (name.equalsIgnoreCase("creatorId")) {
    		return new Integer(getCreatorId());
    	} else if (name.equalsIgnoreCase("folder")) {
    		return getFolder();
    	} else if (name.equalsIgnoreCase("id")) {
    		return new Integer(getId());
    	} else if (name.equalsIgnoreCase("locked")) {
    		return new Boolean(isLocked());
    	} else if (name.equalsIgnoreCase("name")) {
    		return getName();
    	} else if (name.equalsIgnoreCase("org")) {
    		return getOrg();
    	} else if (name.equalsIgnoreCase("owner")) {
    		return getOwner();
    	} else if (name.equalsIgnoreCase("printed")) {
    		return new Boolean(isPrinted());
    	} else if (name.equalsIgnoreCase("sealed")) {
    		return new Boolean(isSealed());
    	} else if (name.equalsIgnoreCase("signed")) {
    		return new Boolean(isSigned());
    	} else if (name.equalsIgnoreCase("state")) {
    		return new Integer(getState());
    	} else if (name.equalsIgnoreCase("stateReason")) {
    		return getStateReason();
    	} else if (name.equalsIgnoreCase("type")) {
    		return getType();
    	}
    	return null;
    }
}
