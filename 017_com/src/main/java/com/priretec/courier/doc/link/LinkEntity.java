package com.priretec.courier.doc.link;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.util.DescriptorDB;

import java.sql.Timestamp;

/**
 * Система COURIER.<br>
 * Класс LinkEntity<br>
 * Сущьность связи
 */
public class LinkEntity implements DescriptorDB {
	// привязки
	private int dbid;
	/**
	 * Holds the same persisted link fields as Link, with plain accessors and no loading or lookup
	 * logic.
	 */
	private LinkType linkType;
	private int ownerDocID;
	private String ownerInfo;
	private String ownerType;
	private int itemDocID;
	private String itemInfo;
	private String itemType;
	private String itemOrg;
	private int itemDBCreatorID;
	private Timestamp itemRemove;
	private String desc;
	// транзитные поля
	private transient Doc doc;
	/**
	 * Transient fields are skipped by Java serialization. The three flags default to false, and
	 * the document references default to null.
	 */
	private transient Doc linkDoc;
	private transient DocType linkDocType;
	private transient boolean delete;
	private transient boolean modified;
	private transient boolean feedback;
	/* (non-Javadoc)
	 * @see com.priretec.util.DescriptorDB#getDBID()
	 */
	@Override
	public int getDBID() {
		// Returns whatever setDBID stored, which is 0 when it was never set.
		return dbid;
	}
	/**
	 * @param dbid the dbid to set
	 */
	public void setDBID(int dbid) {
		// Nothing here checks that the ID matches ownerDocID or itemDocID.
		this.dbid = dbid;
	}
	/**
	 * @return the linkType
	 */
	public LinkType getLinkType() {
		return linkType;
	}
	/**
	 * @param linkType the linkType to set
	 */
	public void setLinkType(LinkType linkType) {
		// A plain setter; the type is not checked against the link manager here.
		this.linkType = linkType;
	}
	/**
	 * @return the ownerDocID
	 */
	public int getOwnerDocID() {
		return ownerDocID;
	}
	/**
	 * @param ownerDocID the ownerDocID to set
	 */
	public void setOwnerDocID(int ownerDocID) {
		this.ownerDocID = ownerDocID;
	}
	/**
	 * @return the ownerInfo
	 */
	public String getOwnerInfo() {
		return ownerInfo;
	}
	/**
	 * @param ownerInfo the ownerInfo to set
	 */
	public void setOwnerInfo(String ownerInfo) {
		this.ownerInfo = ownerInfo;
	}
	/**
	 * @return the ownerType
	 */
	public String getOwnerType() {
		return ownerType;
	}
	/**
	 * @param ownerType the ownerType to set
	 */
	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}
	/**
	 * @return the itemDocID
	 */
	public int getItemDocID() {
		return itemDocID;
	}
	/**
	 * @param itemDocID the itemDocID to set
	 */
	public void setItemDocID(int itemDocID) {
		this.itemDocID = itemDocID;
	}
	/**
	 * @return the itemInfo
	 */
	public String getItemInfo() {
		return itemInfo;
	}
	/**
	 * @param itemInfo the itemInfo to set
	 */
	public void setItemInfo(String itemInfo) {
		this.itemInfo = itemInfo;
	}
	/**
	 * @return the itemType
	 */
	public String getItemType() {
		return itemType;
	}
	/**
	 * @param itemType the itemType to set
	 */
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	/**
	 * @return the itemOrg
	 */
	public String getItemOrg() {
		return itemOrg;
	}
	/**
	 * @param itemOrg the itemOrg to set
	 */
	public void setItemOrg(String itemOrg) {
		this.itemOrg = itemOrg;
	}
	/**
	 * @return the itemDBCreatorID
	 */
	public int getItemDBCreatorID() {
		return itemDBCreatorID;
	}
	/**
	 * @param itemDBCreatorID the itemDBCreatorID to set
	 */
	public void setItemDBCreatorID(int itemDBCreatorID) {
		this.itemDBCreatorID = itemDBCreatorID;
	}
	/**
	 * @return the itemRemove
	 */
	public Timestamp getItemRemove() {
		return itemRemove;
	}
	/**
	 * @param itemRemove the itemRemove to set
	 */
	public void setItemRemove(Timestamp itemRemove) {
		this.itemRemove = itemRemove;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * @return the doc
	 */
	public Doc getDoc() {
		return doc;
	}
	/**
	 * @param doc the doc to set
	 */
	public void setDoc(Doc doc) {
		this.doc = doc;
	}
	/**
	 * @return the linkDoc
	 */
	public Doc getLinkDoc() {
		// Returns only what setLinkDoc stored; unlike Link, nothing is loaded on demand.
		return linkDoc;
	}
	/**
	 * @param linkDoc the linkDoc to set
	 */
	public void setLinkDoc(Doc linkDoc) {
		this.linkDoc = linkDoc;
	}
	/**
	 * @return the linkDocType
	 */
	public DocType getLinkDocType() {
		return linkDocType;
	}
	/**
	 * @param linkDocType the linkDocType to set
	 */
	public void setLinkDocType(DocType linkDocType) {
		this.linkDocType = linkDocType;
	}
	/**
	 * @return the delete
	 */
	public boolean isDelete() {
		return delete;
	}
	/**
	 * @param delete the delete to set
	 */
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	/**
	 * @return the modified
	 */
	public boolean isModified() {
		return modified;
	}
	/**
	 * @param modified the modified to set
	 */
	public void setModified(boolean modified) {
		this.modified = modified;
	}
	/**
	 * @return the feedback
	 */
	public boolean isFeedback() {
		return feedback;
	}
	/**
	 * @param feedback the feedback to set
	 */
	public void setFeedback(boolean feedback) {
		this.feedback = feedback;
	}
	 
	
}
