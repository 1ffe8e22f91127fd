/*
 * A plain serializable record of one document's attributes: its database key, dates, boolean flags
 * and a name. Type, organization, folder, owner and state are each kept twice, as a resolved
 * object and as an int id. The object fields are transient, so after serialization only the ids
 * survive and the objects read back as null until set again. No setter keeps an object and its id
 * in step, and no setter validates its input. Equality and hashing rest on dbID alone.
 */
package com.priretec.courier.doc.attributes;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.annotation.DocFieldAnnotation;
import com.priretec.util.DescriptorDB;

import java.io.Serializable;
import java.util.Date;

public class AttributesEntity implements DescriptorDB, Serializable, Cloneable {

	/**
	 * Changing this value makes streams written with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2232990751496157405L;

	/**
	 * Database key and the only input to equals and hashCode. Changing it while the instance sits
	 * in a hash-based set or map strands it under its old hash.
	 */
	private int dbID;
	
	/**
	 * Transient: after deserialization this is null and only docTypeId is left. setDocType does
	 * not touch docTypeId, so callers set both.
	 */
	private transient DocType docType;
	private int docTypeId;
	
	/**
	 * The annotation gives a display label, a query prefix, and the reader method and its return
	 * type as plain strings. The compiler does not check these strings against the real getter, so
	 * renaming a getter needs the same change here.
	 */
	@DocFieldAnnotation(displayName = "Создатель", queryPrefix = "Doc.Org", readMethod = "getOrg", methodReturnType = "Org")
	private transient Org org;
	private int orgID;
	
	/**
	 * A bare id with no resolved object and no annotation, so it is not among the annotated
	 * fields.
	 */
	private int dbCreatorID;
	
	@DocFieldAnnotation(displayName = "Дата создания", queryPrefix = "Doc.CreateDate", readMethod = "getCreateDate", methodReturnType = "Date")
	private Date createDate;
	
	@DocFieldAnnotation(displayName = "Дата регистрации", queryPrefix = "Doc.RegisterDate", readMethod = "getRegisterDate", methodReturnType = "Date")
	private Date registerDate;
	
	@DocFieldAnnotation(displayName = "Дата последней проверки", queryPrefix = "Doc.LastCheckDate", methodReturnType = "Date")
	private Date lastCheckDate;
	
	@DocFieldAnnotation(displayName = "Дата последней печати", queryPrefix = "Doc.LastPrintDate", readMethod = "getLastPrintDate", methodReturnType = "Date")
	private Date lastPrintDate;
	
	@DocFieldAnnotation(displayName = "Дата последнего изменения", queryPrefix = "Doc.LastModifyDate", readMethod = "getLastModifyDate", methodReturnType = "Date")
	private Date lastModifyDate;
	
	@DocFieldAnnotation(displayName = "Дата последнего экспорта", queryPrefix = "Doc.LastExportDate", readMethod = "getLastExportDate", methodReturnType = "Date")
	private Date lastExportDate;
	
	@DocFieldAnnotation(displayName = "Дата архивации", queryPrefix = "Doc.archDate", readMethod = "getArchDate", methodReturnType = "Date")
	private Date archDate;
	
	@DocFieldAnnotation(displayName = "Наименование документа", queryPrefix = "Doc.Name", readMethod = "getName", methodReturnType = "String")
	private String name;
	
	/**
	 * Each boolean flag starts false on a new instance until a setter or loader changes it.
	 */
	@DocFieldAnnotation(displayName = "Проверен", queryPrefix = "Doc.Checked", readMethod = "isChecked", methodReturnType = "Boolean")
	private boolean checked;
	
	@DocFieldAnnotation(displayName = "Распечатан", queryPrefix = "Doc.Printed", readMethod = "isPrinted", methodReturnType = "Boolean")
	private boolean printed;
	
	@DocFieldAnnotation(displayName = "Экспортирован", queryPrefix = "Doc.Exported", readMethod = "isExported", methodReturnType = "Boolean")
	private boolean exported;
	
	@DocFieldAnnotation(displayName = "Импортирован", queryPrefix = "Doc.Imported", readMethod = "isImported", methodReturnType = "Boolean")
	private boolean imported;
	
	@DocFieldAnnotation(displayName = "Имеется вложение", queryPrefix = "Doc.HasAttach", readMethod = "isContainsAttaches", methodReturnType = "Boolean")
	private boolean containsAttaches;
	
	@DocFieldAnnotation(displayName = "Есть связанные документы", queryPrefix = "Doc.Linked", readMethod = "isLinked", methodReturnType = "Boolean")
	private boolean linked;
	
	@DocFieldAnnotation(displayName = "Подписан", queryPrefix = "Doc.Signed", readMethod = "isSigned", methodReturnType = "Boolean")
	private boolean signed;
	
	@DocFieldAnnotation(displayName = "Подписан всеми подписями", queryPrefix = "Doc.AllSigned", readMethod = "isAllSigned", methodReturnType = "Boolean")
	private boolean allSigned;
	
	@DocFieldAnnotation(displayName = "Зашифрован", queryPrefix = "Doc.Sealed", methodReturnType = "Boolean")
	private boolean sealed;
	
	/**
	 * Transient like the other resolved objects, and folderID below is its only form that survives
	 * serialization.
	 */
	@DocFieldAnnotation(displayName = "Папка", queryPrefix = "Doc.Folder", methodReturnType = "Folder")
	private transient Folder folder;
	private int folderID;
	
	@DocFieldAnnotation(displayName = "Владелец", queryPrefix = "Doc.Owner", readMethod = "getOwner", methodReturnType = "User")
	private transient User owner;
	private int ownerID;
	
	@DocFieldAnnotation(displayName = "Статус", queryPrefix = "Doc.State", readMethod = "getState", methodReturnType = "DocState")
	private transient DocState state;
	private int stateID;
	
	// Причина текущего статуса, хранится отдельно
	private String stateReason;	
	
	// Флаг изменения stateReason
	private boolean stateReasonChanged;
	
	/**
	 * Only stored here. No setter in this class checks it before writing.
	 */
	private boolean readOnly; // Объект только для чтения

	/**
	 * Starts false and is separate from dbID: an entity can hold a non-zero dbID while this stays
	 * false. Subclasses can write it directly because it is protected.
	 */
	protected boolean idExist=false;
	
	public boolean isExist(){
		return idExist;
	}	
	
	public void setExist(boolean exist){
		this.idExist=exist;
	}

	@Override
	public int getDBID() {
		return dbID;
	}

	/**
	 * Affects equality and hash code at once.
	 */
	public void setDBID(int dbID) {
		this.dbID = dbID;
	}
	
	public int getDocTypeId() {
		return docTypeId;
	}

	public void setDocTypeId(int docTypeId) {
		this.docTypeId = docTypeId;
	}
	
	public DocType getDocType() {
		return docType;
	}

	public void setDocType(DocType docType) {
		this.docType = docType;
	}

	public int getOrgID() {
		return orgID;
	}

	public void setOrgID(int orgID) {
		this.orgID = orgID;
	}

	public Org getOrg() {
		return org;
	}

	public void setOrg(Org org) {
		this.org = org;
	}	

	public int getDbCreatorID() {
		return dbCreatorID;
	}

	public void setDbCreatorID(int dbCreatorID) {
		this.dbCreatorID = dbCreatorID;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	public Date getLastCheckDate() {
		return lastCheckDate;
	}

	public void setLastCheckDate(Date lastCheckDate) {
		this.lastCheckDate = lastCheckDate;
	}

	public Date getLastPrintDate() {
		return lastPrintDate;
	}

	public void setLastPrintDate(Date lastPrintDate) {
		this.lastPrintDate = lastPrintDate;
	}

	public Date getLastModifyDate() {
		return lastModifyDate;
	}

	public void setLastModifyDate(Date lastModifyDate) {
		this.lastModifyDate = lastModifyDate;
	}

	public Date getLastExportDate() {
		return lastExportDate;
	}

	public void setLastExportDate(Date lastExportDate) {
		this.lastExportDate = lastExportDate;
	}

	public Date getArchDate() {
		return archDate;
	}

	public void setArchDate(Date archDate) {
		this.archDate = archDate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isPrinted() {
		return printed;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(boolean imported) {
		this.imported = imported;
	}

	public boolean isContainsAttaches() {
		return containsAttaches;
	}

	public void setContainsAttaches(boolean containsAttaches) {
		this.containsAttaches = containsAttaches;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public boolean isAllSigned() {
		return allSigned;
	}

	public void setAllSigned(boolean allSigned) {
		this.allSigned = allSigned;
	}

	public boolean isSealed() {
		return sealed;
	}

	public void setSealed(boolean sealed) {
		this.sealed = sealed;
	}

	public int getFolderID() {
		return folderID;
	}

	public void setFolderID(int folderID) {
		this.folderID = folderID;
	}	
	
	/**
	 * Returns the transient field as is. It is null after deserialization or before setFolder,
	 * whatever folderID holds.
	 */
	public Folder getFolder() {
		
		return folder;
	}

	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}	
	
	public int getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(int ownerID) {
		this.ownerID = ownerID;
	}

	public int getStateID() {
		return stateID;
	}

	public void setStateID(int stateID) {
		this.stateID = stateID;
	}
	
	public DocState getState() {
		return state;
	}

	public void setState(DocState state) {
		this.state = state;
	}	

	public String getStateReason() {
		return stateReason;
	}

	/**
	 * Does not raise stateReasonChanged. Callers that need the change tracked call
	 * setStateReasonChanged(true) themselves.
	 */
	public void setStateReason(String stateReason) {
		this.stateReason = stateReason;
	}

	public boolean isStateReasonChanged() {
		return stateReasonChanged;
	}

	public void setStateReasonChanged(boolean stateReasonChanged) {
		this.stateReasonChanged = stateReasonChanged;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	
	/**
	 * Shallow copy through Object.clone. The copy shares the same mutable Date objects and the
	 * same resolved objects as the original, so changing a Date taken from one copy changes it in
	 * the other. Transient fields are copied too, since cloning is not serialization.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}	

	/**
	 * Gives 31 + dbID, so dbID 5 yields 36. The sum wraps for dbID near Integer.MAX_VALUE and
	 * stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dbID;
		return result;
	}

	/**
	 * Compares only dbID after an exact class check, so a subclass instance never equals a plain
	 * AttributesEntity with the same id. Two instances never given an id both hold 0 and compare
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AttributesEntity other = (AttributesEntity) obj;
		if (dbID != other.dbID)
			return false;
		return true;
	}
	
}
