/*
 * Operations carried out on behalf of one document: reading its link list, copying fields,
 * destinations and attachments from another document, and finding a document by id or creator
 * through LoaderDoc. Link queries walk the content's link list and resolve each matching link to
 * its target document, logging and skipping links that cannot be resolved. LoaderDoc runs a
 * selection criteria query and keeps one result, judging folder access against the current user's
 * folder ACL.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkType;
import com.priretec.courier.grouping.CreatorIdSelectCondition;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIdSelectCondition;
import com.priretec.courier.grouping.IDocSelectCondition;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class EngineDoc {
  protected Doc doc;

  public EngineDoc(Doc doc) {
    this.doc = doc;
  }

  public void refreshLink() throws SQLException {
    doc.getContent().setLinkList(Link.getLinkList(doc));
  }

  /**
   * A null docType accepts targets of any type; forEdit picks getLinkDocForEdit over getLinkDoc.
   * Targets that fail to load or resolve to null are left out.
   */
  public List getLinkDocs(LinkType linkType, DocType docType, boolean forEdit) {
    List docs = new ArrayList(), links = doc.getContent().getLinkList();
    Iterator e = links.iterator(); Link link; Doc findDoc;

    while(e.hasNext()) {
      link = (Link) e.next();
      if(link.getType().equals(linkType)) {
        try {
          findDoc = forEdit ? link.getLinkDocForEdit() : link.getLinkDoc();
        } catch(Exception ex) {
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, "Ошибка поиска документа: " + ex);
          findDoc = null;
        }
        if(findDoc!=null &&
           (docType==null || docType.equals(findDoc.getType()))) docs.add(findDoc);
      }
    }
    return docs;
  }
  public List getLinkDocs(LinkType linkType) {
    return getLinkDocs(linkType, null, true);
  }

  public boolean isPresentLink(LinkType linkType) {
    List links = doc.getContent().getLinkList();
    for(Iterator i=links.iterator(); i.hasNext();) {
      Link link = (Link) i.next();
      if(link.getType().equals(linkType)) return true;
    }
    return false;
  }
  /**
   * Link resolution errors are logged and the scan goes on with the next link.
   */
  public boolean isPresentLink(LinkType linkType, DocType docType) {
    if(docType==null) return isPresentLink(linkType);
    List links = doc.getContent().getLinkList();
    for(Iterator i=links.iterator(); i.hasNext();) {
      Link link = (Link) i.next();
      if(link.getType().equals(linkType)) {
        try {
          Doc findDoc = link.getLinkDoc();
          if(findDoc!=null && docType.equals(findDoc.getType())) return true;
        } catch(Exception ex) {
          Msg.logStackTrace(ex);
          Msg.message(Msg.ALERT, "Ошибка поиска документа: " + ex);
        }
      }
    }
    return false;
  }

  // fields копировать поля документа с параметров:
  //   0 - целевое поле документа
  //   1 - исходное поле исходного документа
  public void copyFields(Doc sourceDoc, String[] fields) {
    // fields holds name pairs, target first: {"A","B","C","D"} copies B into A and D into C; an
    // odd length fails on the last index.
    DocFieldContent target = doc.getContent().getFields();
    DocFieldContent source = sourceDoc.getContent().getFields();
    for(int i=0; i<fields.length; i+=2) {
      target.putField(new DocField(fields[i], source.getField(fields[i+1]).getValue()));
    }
  }

  public LoaderDoc getLoaderDoc() {
    return new LoaderDoc(doc!=null ? doc.getDBMS() : DBMS.getSystemDBMS());
  }
  /**
   * Класс для дозагрузки документа
   */
  public class LoaderDoc {
    private int docId;
    private boolean access;
    private Doc doc;
    private DBMS db;
    public LoaderDoc(DBMS _db) {
      db = _db;
    }
    public void load(int docId, boolean isReadOnly) throws Exception {
      loadDocument(new DocIdSelectCondition(docId));
    }
    public void load(int creatorId, Org org, boolean isReadOnly)
        throws Exception {
      loadDocument(new CreatorIdSelectCondition(creatorId, org));
    }
    /**
     * The first match is taken; a later one is skipped when the current pick is accessible and it
     * is not, or when both create dates are known and it was created earlier. Example: A (day 1,
     * accessible) then B (day 2, no access) keeps A; B then A keeps B, since A is earlier. docId
     * and access change only on a pick, so an empty result leaves them as before while doc is
     * null.
     */
    private void loadDocument(IDocSelectCondition condition) throws Exception {
      doc = null;
      DefaultSelectCriteria criteria = new DefaultSelectCriteria();
      criteria.addSelectCondition(condition);
      List docs = criteria.getDocList();
      if(docs.isEmpty()) return;
      FolderACL acl = FolderACL.getFolderACL(db, User.getCurrentUser());
      for(Iterator i=docs.iterator(); i.hasNext();) {
        Doc candidate = (Doc) i.next();
        FolderACL.AccessControl ac = acl.getAccessControl(candidate.getFolder());
        if(doc!=null) {
          if(access && ac==null) continue;
          Date created = doc.getCreateDate();
          Date candidateCreated = candidate.getCreateDate();
          if(created!=null && candidateCreated!=null && candidateCreated.before(created)) continue;
        }
        doc = candidate;
        docId = doc.getDBID();
        access = ac!=null;
      }
    }
    public int getDocID() { return docId; }

    public Doc getDoc() { return doc; }

    public boolean isAccess() { return access; }
  }

  public void copyAddress(Doc fromDoc) throws SQLException {
    // Does nothing for an unsaved document (id 0) or when the source's org is already a
    // destination.
    if(doc.getDBID() == 0) return;
    Org address = fromDoc.getOrg();

    List dest = doc.getDestinations();
    if(dest.contains(address)) return;
    dest.add(address);
    doc.setDestinations(dest);
  }

  public void copyAttaches(Doc fromDoc) throws Exception {
    if (fromDoc != null) {
      copyAttaches(fromDoc.getContent());
    }
  }
  public void copyAttaches(DocContent fromDc) throws Exception {
    DocContent thisDc = doc.getContent();
    // Nothing is copied for a null source or when both documents share the same content or attach
    // container, so nothing is added to the container being iterated. Each attach is copied,
    // giving the target its own attach objects.
    if(fromDc == null || fromDc == thisDc) return;

    DocAttachContent fromContent = fromDc.getAttaches();
    DocAttachContent thisContent = thisDc.getAttaches();

    if(thisContent == fromContent) return;

    DocAttach fromAttach, newAttach;
    Iterator it = fromContent.iterator();
    while(it.hasNext()) {
      fromAttach = (DocAttach) it.next();
      newAttach = fromAttach.copy();
      thisContent.addAttach(newAttach);
    }
  }
}
