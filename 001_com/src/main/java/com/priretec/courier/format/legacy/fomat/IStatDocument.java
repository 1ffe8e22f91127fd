/*
 * Defines what a single packet document carries: raw content bytes, a list of StatSign signatures,
 * stored and original file names, id, type, content type, zipped and crypted flags and a comment.
 */
package com.priretec.courier.format.legacy.fomat;

import java.util.List;

public interface IStatDocument
{

    public abstract byte[] getContent();

    /**
     * Raw list; StatDocumentIn returns its own backing list of StatSign, so adding to the result
     * has the same effect as calling addSign.
     */
    public abstract List getSigns();

    public abstract String getFileName();

    public abstract String getOriginalFileName();

    public abstract String getId();

    public abstract String getType();

    public abstract String getContentType();

    public abstract void setId(String id);

    public abstract void setContentType(String contentType);

    public abstract void setType(String type);

    public abstract void setFileName(String fileName);

    public abstract void setOriginalFileName(String originalFileName);

    public abstract void addSign(StatSign pfrsign);

    public abstract void setContent(byte data[]);

    public abstract boolean isZipped();

    public abstract void setZipped(boolean iszipped);

    public abstract boolean isCrypted();

    public abstract void setCrypted(boolean iscrypted);

    public abstract void setCommentFile(String commentFile);

    public abstract String getCommentFile();
}
