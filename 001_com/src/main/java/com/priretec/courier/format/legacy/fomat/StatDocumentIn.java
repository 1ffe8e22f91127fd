/*
 * Holds one document of a packet as plain mutable state behind IStatDocument. It adds two flags
 * outside that interface, one marking attachments and one marking signature documents. Nothing is
 * validated or copied: arrays and strings are stored as given, and the signature list is shared
 * with callers. StatDocumentOut extends it and fills these fields from a stored document.
 */
package com.priretec.courier.format.legacy.fomat;

import java.util.ArrayList;
import java.util.List;

public class StatDocumentIn implements IStatDocument {
	private final List<StatSign> pfrSigns = new ArrayList<StatSign>();
	private byte[] content = null;
	private String fileName = null;
	private String originalFileName = null;
	private String id;
	private String type;
	private String contentType;
	/**
	 * Both flags start true, so a document counts as zipped and crypted until a setter says
	 * otherwise.
	 */
	private boolean isZipped = true;
	private boolean isCrypted = true;
	private String comment = null;
	/**
	 * Флаг для определения вложенных документов
	 */
	private boolean isAttachment = false;
	/**
	 * Флаг для определения документов, представлящих собой ЭЦП слепка
	 */
	private boolean isSign = false;

	@Override
	public byte[] getContent() {
		return content;
	}

	@Override
	public List getSigns() {
		// Returns the live list, not a copy; StatDocumentOut appends signatures through it.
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
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	@Override
	public void addSign(StatSign pfrsign) {
		// Appends without checking for null or duplicates, and keeps the order of addition.
		pfrSigns.add(pfrsign);
	}

	@Override
	public void setContent(byte data[]) {
		this.content = data;
	}

	@Override
	public boolean isZipped() {
		return isZipped;
	}

	@Override
	public void setZipped(boolean iszipped) {
		isZipped = iszipped;
	}

	@Override
	public boolean isCrypted() {
		return isCrypted;
	}

	@Override
	public void setCrypted(boolean iscrypted) {
		isCrypted = iscrypted;
	}

	@Override
	public void setCommentFile(String commentFile) {
		this.comment = commentFile;
	}

	@Override
	public String getCommentFile() {
		return comment;
	}

	public boolean isSign() {
		return isSign;
	}

	/**
	 * Setter for the isSign flag, which isSign() reports; neither is part of IStatDocument.
	 */
	public void setSignProperty(boolean sign) {
		isSign = sign;
	}

	public boolean isAttachment() {
		return isAttachment;
	}

	public void setAttachment(boolean attachment) {
		isAttachment = attachment;
	}
}
