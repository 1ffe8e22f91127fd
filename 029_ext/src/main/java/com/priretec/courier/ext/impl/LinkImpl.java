/*
 * Presents one core link from the side of the document whose links container owns it. The link's
 * feedback flag sets the direction. A non-feedback link makes the other document the father and
 * the owning document the child, and a feedback link reverses this. The other document is wrapped
 * anew on each call.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;

/**
 * Реализация связей для внешних приложений.
 */
public class LinkImpl implements Link
{
    private ContainerLinksImpl container;
    private com.priretec.courier.doc.link.Link link;
    
    LinkImpl(ContainerLinksImpl container, com.priretec.courier.doc.link.Link link)
    {
        this.container = container;
        this.link = link;
    }
    
    public Document getFather() throws InternalErrorException
    {
        return isSubordinate() ? getLinkDoc() : getDoc();
    }
    
    public Document getChild() throws InternalErrorException
    {
        return isSubordinate() ? getDoc() : getLinkDoc();
    }
    
    public String getType()
    {
        return link.getType().getSystemName();
    }

    public boolean isSubordinate() {
        return !link.isFeedback();
    }
    
    public boolean isDelete() {
        return link.isDelete();
    }
    
    public void setDelete(boolean delete) {
        link.setDelete(delete);
    }

    
    private Document getDoc()
    {
        return container.getContent().getDocument();
    }
    
    /**
     * A missing linked document gives null. The wrapper is built directly instead of through the
     * repository's makeDocument, and any failure becomes InternalErrorException.
     */
    private Document getLinkDoc() throws InternalErrorException
    {
        try
        {
            Doc find = link.getLinkDoc();
            return find != null ? new DocumentImpl(container.getRepository(), find) : null;
        }
        catch (Exception exc)
        {
            throw new InternalErrorException("An internal error occured while retrieving a linked document.", exc);
        }
    }
}
