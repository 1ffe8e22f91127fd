/*
 * Mutable holder for one incoming document: its bytes, identifiers, file names, type, comment and
 * flags, plus a list of signatures appended through addSign. A new instance assumes the content is
 * zipped and crypted, and not an attachment or a sign, until the setters say otherwise. The id,
 * content type and type fields start as null.
 */
package com.priretec.courier.format.legacy.fomat190r;

import java.util.ArrayList;
import java.util.List;

public class PFRDocumentIn implements IPFRDocument
{
    /**
     * Created once in the constructor and never replaced, so every signature added through addSign
     * lands in this one list.
     */
    private final List pfrSigns;

    private byte[] content;

    private String id;

    private String contentType;

    private String fileName;

    private String originalFileName;
    
    private String type;
    
    private boolean isZipped;
    
    private boolean isCrypted;
    
    private String comment;
    
    private boolean isAttachment;
    
    private boolean isSign;
    
    public PFRDocumentIn()
    {
        pfrSigns = new ArrayList();
        
        content = null;

        fileName = null;
        
        originalFileName = null;

        // Zipped and crypted default to true, so a caller that never calls setZipped or setCrypted
        // gets content treated as both.
        isZipped = true;
        
        isCrypted = true;
        
        comment = null;
        
        isAttachment = false;
        
        isSign = false;
    }    
    public byte[] getContent()
    {
        return content;
    }

    /**
     * Returns the field itself, so changes a caller makes to the returned list change this
     * document's signatures.
     */
    public List getSigns()
    {
        return pfrSigns;
    }

    public String getFileName()
    {
        return fileName;
    }

	public String getOriginalFileName() {
		return originalFileName;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setType(String type) {
		this.type = type;	
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}
    
    public void addSign(PFRSign sign)
    {
        pfrSigns.add(sign);
    }
    
    public void setContent(byte[] content)
    {
        // Keeps the caller's array reference as given, and getContent returns that same reference.
        this.content = content;
    }
	public boolean isZipped() {
		return isZipped;
	}
	public void setZipped(boolean zipped) {
		isZipped = zipped;
	}
	public boolean isCrypted() {
		return isCrypted;
	}
	public void setCrypted(boolean crypted) {
		isCrypted = crypted;
	}
    public void setCommentFile(String comment)
    {
        this.comment = comment; 
    }
    public String getCommentFile()
    {
        return comment; 
    }
    public boolean isSign() {
        return isSign;
    }
    /**
     * Named differently from its getter isSign, but it writes the same field.
     */
    public void setSignProperty(boolean sign) {
        isSign = sign;
    }
    public boolean isAttachment() {
        return isAttachment;
    }
    public void setAttachment(boolean isAttachment) {
        this.isAttachment = isAttachment;
    }
}
