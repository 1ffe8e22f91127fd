/*
 * Presents the link list of one document content as LinkImpl wrappers. Every public query funnels
 * into the private getLinks filter, which takes three optional criteria: the link type's system
 * name, the linked document type's system name, and the required isFeedback value. A null
 * criterion switches that check off. Each query builds new wrappers because nothing is cached.
 * makeLink adds a core link to the in-memory list, and save hands the whole list to the session's
 * link manager.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Link;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContainerLinksImpl implements ContainerLinks{
    private DocumentContentImpl content;

    ContainerLinksImpl(DocumentContentImpl content) {
        this.content = content;
    }

    /**
     * Returns null, with no error, when parent is not a DocumentImpl. The new link runs from this
     * content's document to parent with the given type. It joins only the in-memory list until
     * save() runs, and an unknown type becomes an InternalErrorException whose message names the
     * type.
     */
    public Link makeLink(Document parent, String type) throws InternalErrorException {
        if(parent instanceof DocumentImpl) {
            try {
                // The cast holds because DocumentContentImpl keeps its document as a DocumentImpl.
                DocumentImpl doc = (DocumentImpl) content.getDocument();
                com.priretec.courier.doc.link.Link link = new com.priretec.courier.doc.link.Link(doc.getWrappedDoc(),
                        ((DocumentImpl) parent).getWrappedDoc(), type, "");
                getWrappedLinkContent().addLink(link);
                return new LinkImpl(this, link);
            } catch(EUnknownLinkType exc) {
                throw new InternalErrorException(Resources.getString("ContainerLinksImpl.incorrectLinkType", type), exc);
            }
        }
        return null;
    }

    public List<Link> getLinks() {
        return getLinks(null, null, null);
    }

    public List<Link> getLinks(String linkType, String documentType) {
        return getLinks(linkType, documentType, null);
    }

    public List<Link> getLinksByDocumentType(String documentType) {
        return getLinks(null, documentType, null);
    }

    public List<Link> getLinksByLinkType(String linkType) {
        return getLinks(linkType, null, null);
    }

    /**
     * Fathers are the links whose isFeedback() is false; the getChilds variants below ask for true
     * instead.
     */
    public List<Link> getFathers() {
        return getLinks(null, null, Boolean.FALSE);
    }

    public List<Link> getFathers(String linkType, String documentType) {
        return getLinks(linkType, documentType, Boolean.FALSE);
    }

    public List<Link> getFathersByDocumentType(String documentType) {
        return getLinks(null, documentType, Boolean.FALSE);
    }

    public List<Link> getFathersByLinkType(String linkType) {
        return getLinks(linkType, null, Boolean.FALSE);
    }

    public List<Link> getChilds() {
        return getLinks(null, null, Boolean.TRUE);
    }

    public List<Link> getChilds(String linkType, String documentType) {
        return getLinks(linkType, documentType, Boolean.TRUE);
    }

    public List<Link> getChildsByDocumentType(String documentType) {
        return getLinks(null, documentType, Boolean.TRUE);
    }

    public List<Link> getChildsByLinkType(String linkType) {
        return getLinks(linkType, null, Boolean.TRUE);
    }

//     ContainerLinks#save() method implementation

    @Override
    public void save() throws InternalErrorException {
        // An empty list skips the link manager call entirely. Any exception from saving is wrapped
        // in InternalErrorException.
        if(getWrappedLinkContent().size()>0)
            try {
                Session.getCoreManager().getLinkManager().saveLinks(getWrappedLinkContent().iterator());
            }catch (Exception exc) {
                throw new InternalErrorException (Resources.getString("ContainerLinks.noSaveLinks"), exc);
            }
    }

    public void restoreLinks() throws InternalErrorException {
        try {
            // No argument ties this call to this container's content; what gets restored is
            // decided by the link manager.
            Session.getCoreManager().getLinkManager().restoreLinks();
        }catch (Exception exc) {
            throw new InternalErrorException (Resources.getString("ContainerLinks.noRestoreLinks"), exc);
        }
    }

    public boolean equals (ContainerLinks otherCollection){
        if (otherCollection instanceof ContainerLinksImpl){
            ContainerLinksImpl other = (ContainerLinksImpl) otherCollection;
            if(this==other)
                return true;
            else
                return content.equals(other.content);
        } else
            return false;
    }
// --------------------------------
// friend methods
// --------------------------------
    DocumentContentImpl getContent() {
        return content;
    }

    RepositoryDocImpl getRepository() {
        return content.getRepository();
    }


    /**
     * There is nothing to release, because no wrappers are cached.
     */
    void close() {
    }


    /**
     * Example: getLinks("A", null, TRUE) skips and logs a link whose type is unresolved, skips a
     * link of type B, and keeps a link of type A whose isFeedback() is true. The result keeps the
     * order of the wrapped list.
     */
    private List<Link> getLinks(String linkType, String documentType, Boolean subordinate) {
        List<Link> list = new ArrayList<Link>();
        Iterator<com.priretec.courier.doc.link.Link> it = getWrappedLinkContent().iterator();
        while(it.hasNext()) {
            com.priretec.courier.doc.link.Link link = it.next();
            if(linkType!=null) {
                // A link with an unresolved type is dropped from every type-filtered query and
                // logged each time, using the raw "type" field text. Queries with no type filter
                // still return it.
                if(link.getType()==null) {
                    String text = link.getField("type").getValueString();
                    String msg = Resources.getString("ContainerLinks.unknownLinkType", text);
                    Msg.logMessage(msg);
                    continue;
                } else {
                    String name = link.getType().getSystemName();
                    if(!linkType.equals(name))
                        continue;
                }
            }
            if(documentType!=null) {
                // The same rule applies to the linked document type, whose raw text is read from
                // the "itemType" field for the log message.
                if(link.getLinkDocType()==null) {
                    String text = link.getField("itemType").getValueString();
                    String msg = Resources.getString("ContainerLinks.unknownDocType", text);
                    Msg.logMessage(msg);
                    continue;
                } else {
                    String name = link.getLinkDocType().getSystemName();
                    if(!documentType.equals(name))
                        continue;
                }
            }
            // A null subordinate accepts both directions.
            if(subordinate!=null && subordinate.booleanValue()!=link.isFeedback())
                continue;
            LinkImpl impl = new LinkImpl(this, link);
            list.add(impl);
        }
        return list;
    }

    private LinkContent getWrappedLinkContent() {
        return content.getWrappedContent().getLinks();
    }

    /**
     * Unlike save(), this has no empty-list check and lets the raw exception reach the caller.
     */
    void saveLisks() throws Exception {
        Session.getCoreManager().getLinkManager().saveLinks(getWrappedLinkContent().iterator());
    }
}
