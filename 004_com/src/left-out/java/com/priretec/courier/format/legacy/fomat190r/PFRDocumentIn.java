/*
 * Plain mutable holder that implements the document contract and adds extra state: attachment,
 * sign, error and creation-date fields. Each setter simply stores its argument, with no checks.
 * The signature list and the content array are handed out as the stored references, so changes
 * made through them by a caller show up in this object. PFRDocumentOut extends it for documents
 * built from an application Doc.
 */
package com.priretec.courier.format.legacy.fomat190r;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PFRDocumentIn implements IPFRDocument {

	/**
	 * Created once and never replaced, so the list returned by getSigns stays the same for the
	 * object's whole life.
	 */
	private final List<PFRSign> pfrSigns = new ArrayList<>();
	private byte[] content = null;
	private String fileName = null;
	private String originalFileName = null;
	private String id;

	private String type;
	private String subType;
	private String contentType;

	/**
	 * Both flags start as true, so a new document counts as zipped and encrypted until a caller
	 * clears them.
	 */
	private boolean isZipped = true;
	private boolean isCrypted = true;
	private String comment = null;
	private boolean isAttachment = false;
	private Date createDate;
	private boolean isSign = false;

	/**
	 * An error marker and its message, held apart from the signature and content data.
	 */
	private boolean isErrorDoc = false;
	private String error = null;

	/**
	 * Stamps the creation time when the object is built; setCreateDate can overwrite it later.
	 */
	public PFRDocumentIn() {
		setCreateDate(new Date());
	}

	public byte[] getContent() {
		return content;
	}

	@Override
	public List<PFRSign> getSigns() {
		// Returns the live list, so callers can add signatures straight to it; PFRDocumentOut's
		// two-argument constructor does this.
		return pfrSigns;
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getOriginalFileName() {
		return originalFileName;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public String getSubType() {
		return subType;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public void setId(String id) {
		this.id = id;

	}

	@Override
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void setSubType(String subtype) {
		this.subType = subtype;

	}

	@Override
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void setOriginalFileName(String fileName) {
		this.originalFileName = fileName;
	}

	@Override
	public void addSign(PFRSign pfrSign) {
		pfrSigns.add(pfrSign);
	}

	@Override
	public void setContent(byte[] data) {
		this.content = data;
	}

	public boolean isZipped() {
		return isZipped;
	}

	public void setZipped(boolean isZipped) {
		this.isZipped = isZipped;
	}

	public boolean isCrypted() {
		return isCrypted;
	}

	public void setCrypted(boolean isCrypted) {
		this.isCrypted = isCrypted;
	}

	public void setCommentFile(String comment) {
		this.comment = comment;
	}

	public String getCommentFile() {
		return comment;
	}

	public boolean isSign() {
		return isSign;
	}

	/**
	 * Only sets a boolean flag and does not touch the signature list.
	 */
	public void setSignProperty(boolean isSign) {
		this.isSign = isSign;
	}

	public boolean isAttachment() {
		return isAttachment;
	}

	public void setAttachment(boolean isAttachment) {
		this.isAttachment = isAttachment;
	}

	public boolean isErrorDoc() {
		return isErrorDoc;
	}

	public void setErrorDoc(boolean isErrorDoc) {
		this.isErrorDoc = isErrorDoc;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date date) {
		createDate = date;
	}

	/**
	 * The long is treated as milliseconds since the epoch, as java.util.Date expects.
	 */
	public void setCreateDate(long date) {
		createDate = new Date(date);
	}
}
