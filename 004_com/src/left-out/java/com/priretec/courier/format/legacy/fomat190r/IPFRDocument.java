/*
 * Contract for one document carried inside an exchange packet. It holds the document's id, type,
 * subtype, content type, generated and original file names, raw content bytes, zip and crypt
 * flags, a comment file name and a list of signatures.
 */
package com.priretec.courier.format.legacy.fomat190r;

import java.util.List;

public interface IPFRDocument {

	void setId(String id);
	void setContentType(String type);
	String getContentType();
	
	String getId();
	String getType();
	String getSubType();
	String getFileName();
	String getOriginalFileName();
	List<PFRSign> getSigns();
	
    void setType(String type);
    void setSubType(String subType);
    void setFileName(String fileName);
    void setOriginalFileName(String fileName);
	void addSign(PFRSign pfrSign);
	void setContent(byte[] data);
	boolean isZipped();
	void setZipped(boolean zipped);
	boolean isCrypted();
	void setCrypted(boolean crypted);
	void setCommentFile(String fileName);
	String getCommentFile();
}
