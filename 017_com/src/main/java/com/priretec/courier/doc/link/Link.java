/*
 * A persistent link between an owner document and an item document, loaded and saved through
 * LinkFactory. A Link is always seen from its doc. When doc is the item instead of the owner,
 * feedback is true, and the accessors swap sides. State flags decide what save() writes:
 * isExistsDB, modified and delete. The linked document is loaded lazily, read-only or for editing,
 * and can also be found again by creator ID and organization when its ID is 0.
 */
package com.priretec.courier.doc.link;

import com.priretec.courier.app.DBCounterFactory;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.EUnknownLinkType;
import com.priretec.courier.doc.EngineDoc;
import com.priretec.courier.doc.Org;
import com.priretec.util.DBMS;
import com.priretec.util.DBObject;
import com.priretec.util.EDBObjectNotFound;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Vector;

public class Link extends DBObject {
  public static Vector getLinkList(Doc doc) throws SQLException {
    return new Vector(LinkFactory.getInstance().getLinks(doc));
  }

  public static void saveLinkList(Iterator links) throws Exception {
    LinkFactory.getInstance().saveLinks(links);
  }
  
  public static void restoreLinks(DBMS dbms) throws Exception {
    LinkFactory.getInstance().restoreLinks();
  }
  
  public static void deleteDoc(Doc doc) throws Exception {
    LinkFactory.getInstance().deleteLinks(doc);
  }


  // ****************************************************************************
  // DBObject support
  // ****************************************************************************

  Link(Doc _doc, ResultSet rs) throws SQLException, EUnknownLinkType {
    // Column order: 1 is the link ID, 2 to 11 follow the reads below, and 12 is the description.
    super(_doc.getDBMS(), rs.getInt(1));
    
    int i = 2;
    doc = _doc;
    linkType = LinkType.getLinkType(rs.getInt(i++));
    ownerDocID = rs.getInt(i++);
    ownerInfo = rs.getString(i++);
    ownerType = rs.getString(i++);
    itemDocID = rs.getInt(i++);
    itemInfo = rs.getString(i++);
    itemType = rs.getString(i++);
    itemOrg = rs.getString(i++);
    itemDBCreatorID = rs.getInt(i++);
    setRemove(rs.getTimestamp(i++));
    desc = rs.getString(i);
    
    isExistsDB = true;
    delete = false;
    modified = false;
    
    // The row describes this doc from the item side when doc is not its owner.
    feedback = ownerDocID != doc.getDBID();
    try {
      // If the type name is unknown, linkDocType stays null.
      linkDocType = DocType.getTypeForSystem(feedback ? ownerType : itemType);
    } catch (EUnknownDocType ex) {
    }

  } 

  public Link() {
  }

  public Link(Doc _doc, Doc _linkDoc, String type, String desc) throws EUnknownLinkType {
    this(_doc, _linkDoc, LinkType.getLinkType(type), desc);
  }

  /**
   * Creates a new, unsaved link with doc as owner, marked modified, so save() will insert it.
   */
  public Link(Doc _doc, Doc _linkDoc, LinkType type, String desc) {
    doc = _doc;
    db = doc.getDBMS();
    linkDoc = _linkDoc;
    linkDocType = linkDoc.getType();
    linkType = type;
    
    ownerDocID = doc.getDBID();
    ownerInfo = doc.toString();
    ownerType = doc.getType().getSystemName();
    
    itemDocID = linkDoc.getDBID();
    itemInfo = linkDoc.toString();
    itemType = linkDoc.getType().getSystemName();
    itemOrg = linkDoc.getOrg().getSystemName();
    itemDBCreatorID = linkDoc.getDBCreatorID();
    itemRemove = null;

    this.desc = desc;
    
    isExistsDB = false;
    delete = false;
    modified = true;
    feedback = false;
  }
  
  public Doc getDoc() {
    return doc;
  }
  
  // Возвращает документ - родителя или ребенка.
  public Doc getLinkDoc() throws SQLException, Exception {
    if(linkDoc == null) readLinkDoc(true); // ReadOnly
    return linkDoc;
  }
  
  // Возвращает документ - родителя или ребенка, 
  // подготовленный для редактирования.
  public Doc getLinkDocForEdit() throws SQLException, Exception {
    // Reloads a read-only copy for editing unless it is sealed.
    if(linkDoc == null || (linkDoc.isReadOnly() && !linkDoc.isSealed()))
      readLinkDoc(false);
    
    return linkDoc;
  }

  // update OR insert
  private int setupParameterUpdate(PreparedStatement stmt, int n) throws SQLException {
    stmt.setInt(n++, linkType.getDBID());
    stmt.setInt(n++, ownerDocID);
    if(ownerInfo != null) stmt.setString(n++, ownerInfo); else stmt.setNull(n++, Types.VARCHAR);
    stmt.setString(n++, ownerType);
    if(itemDocID != 0) stmt.setInt(n++, itemDocID); else stmt.setNull(n++, Types.INTEGER);
    if(itemInfo != null) stmt.setString(n++, itemInfo); else stmt.setNull(n++, Types.VARCHAR);
    stmt.setString(n++, itemType);
    stmt.setString(n++, itemOrg);
    stmt.setInt(n++, itemDBCreatorID);
    if(itemRemove != null) stmt.setTimestamp(n++, itemRemove); else stmt.setNull(n++, Types.DATE);
    if(desc != null) stmt.setString(n++, desc); else stmt.setNull(n++, Types.VARCHAR);
    return n;
  }
  
  void save() throws SQLException {
    // Refreshes the info texts first, since that can set modified.
    if(!delete) updateDocumentInfo();
    // A feedback link is only written as an update to an existing, modified and kept row; inserts
    // and deletes are left to the owner side.
    if(isFeedback() && (!isExistsDB || !modified || delete)) return;  // never save
    
    PreparedStatement stmt = null;
    int i = 1;
    
    // Needed for links made with Link() or Link(Doc), which do not set db.
    if(db == null) db = doc.getDBMS();
    db.lockConnection();
    try {
      try {
        if(isExistsDB) {
          if(delete) {
            stmt = db.getStatement("Link.delete");
            stmt.setInt(i, dbID);
          }
          else {
            if(modified) {
              stmt = db.getStatement("Link.update");
              i = setupParameterUpdate(stmt, i);
              // The row ID goes after the 11 values, at index 12.
              stmt.setInt(i, dbID);
            }
          }
        } 
        else if(!delete) {
          ownerDocID = doc.getDBID();
          // The new ID comes from the "LinkID" counter; ownerDocID is taken again because the
          // owner may have been saved after the link was made.
          dbID = DBCounterFactory.getInstance().getNextValue(db, "LinkID");
          
          stmt = db.getStatement("Link.add");
          stmt.setInt(i++, dbID);
          setupParameterUpdate(stmt, i);
        }
        
        // An unmodified existing link, or a new link marked deleted, leaves stmt null, so nothing
        // runs and the flags stay as they are.
        if(stmt != null) {
          stmt.executeUpdate();
          isExistsDB = !delete;
          modified = false;
        }
      } finally {
        if(stmt != null) db.recycle(stmt);
      }
    } finally {
      db.releaseConnection();
    }
  }
  
  private boolean readLinkDoc(boolean isReadOnly) throws SQLException, Exception {
    // A loaded copy is enough when read-only is asked for or the copy is already editable.
    if(linkDoc != null && (isReadOnly || !linkDoc.isReadOnly())) return true;
    
    int docid = isFeedback() ? ownerDocID : itemDocID;
    // With no ID, a feedback link or a removed item cannot be loaded, and false is returned.
    if(docid == 0) {
      if(isFeedback()) 
        return false;
      else {
        if(getRemove() != null) return false;
      }
    }
    
    EngineDoc engine = new EngineDoc(doc);
    EngineDoc.LoaderDoc loader = engine.getLoaderDoc();
    
    if(docid != 0) {
      loader.load(docid, isReadOnly);
    }
    else {
      // itemDocID == 0: look the document up by creator ID and organization
      try {
        loader.load(itemDBCreatorID, Org.getOrgBySystemName(itemOrg), isReadOnly);
        // A found document has its ID recorded and marks the link modified, so the next save
        // stores it.
        if(loader.getDocID() != 0) {
          itemDocID = loader.getDocID();
          modified = true;
        }
      } catch (EDBObjectNotFound ex) {
      }
    }

    linkDoc = loader.getDoc();
    // The result reports access, so it can be false even when a document was set.
    return loader.isAccess();
  }
  
  public boolean isFeedback() {
    return feedback;
  }
  
  public String getDescription() {
    return desc;
  }
 
  public void setDescription(String desc) {
    this.desc = desc;
    modified = true;
  }
  
  public String getInfo() {
    return isFeedback() ? ownerInfo : itemInfo;
  }
  
  public Timestamp getRemove() {
    return itemRemove;
  }
  
  public boolean isDelete() {
    return delete;
  }
  
  public void setDelete(boolean newDelete) {
    // This does not set modified; save() checks delete on its own.
    this.delete = newDelete;
  }
  
  public LinkType getType() {
    return linkType;
  }
  
  public String getNameType() {
    return isFeedback() ? linkType.getItemName() : linkType.getOwnerName();
  }
  
  public String getRemoveText() {
    return itemRemoveText;
  }

  private void setRemove(Timestamp ts) {
    this.itemRemove = ts;
    if(ts != null) {
      // A new format is built on each call, so no formatter is shared. A null timestamp gives the
      // empty text.
      SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      this.itemRemoveText = fmt.format(ts);
    }
    else {
      this.itemRemoveText = "";
    }
  }
  
  public int getDocID() {
    return isFeedback() ? itemDocID : ownerDocID;
  }
  
  public int getLinkDocID() {
    return isFeedback() ? ownerDocID : itemDocID;
  }
  
  public boolean isPresentLinkDoc() {
    // A feedback link's owner always exists; an item counts only with an ID and no remove time.
    if(isFeedback()) 
      return true;
    else
      return (itemDocID != 0 && itemRemove == null);
  }
  
  public DocType getLinkDocType() {
    return linkDocType; 
  }

  
  /**
   * Only the owner side is set; the other fields come from setters or setField.
   */
  public Link(Doc doc) throws Exception {
    this.doc = doc;
    this.ownerType = doc.getType().getSystemName();
    this.ownerDocID = doc.getDBID();
  }

  public void setField(LinkField field) throws Exception {
    String name = field.getName();
    Object val = field.getValue();
    // Unknown names are ignored. Each value is cast to the type that getField produces for that
    // name.
    if(name.equals("type"))
      linkType = (LinkType)val;
    else if(name.equals("ownerInfo"))
      ownerInfo = (String)val;
    else if(name.equals("itemInfo"))
      itemInfo = (String)val;
    else if(name.equals("itemType"))
      itemType = (String)val;
    else if(name.equals("itemOrg"))
      itemOrg = (String)val;
    else if(name.equals("itemCreator"))
      itemDBCreatorID = val != null ? ((Integer)val).intValue() : 0;
    else if(name.equals("itemRemove"))
      setRemove((Timestamp)val);
    else if(name.equals("desc"))
      desc = (String)val;
  }
  
  /** Sets a field from its text form, as the XML reader does through getField and setField. */
  public void setFieldValue(String name, String value) throws Exception {
    LinkField field = getField(name);
    field.setValueString(value);
    setField(field);
  }

  public LinkField getField(String name) {
    LinkField field = new LinkField(name);
    Object val = null;

    // Comparisons use the name as LinkField reports it.
    name = field.getName();
    if(name.equals("type"))
      val = linkType;
    else if(name.equals("ownerInfo"))
      val = ownerInfo;
    else if(name.equals("itemInfo"))
      val = itemInfo;
    else if(name.equals("itemType"))
      val = itemType;
    else if(name.equals("itemOrg"))
      val = itemOrg;
    else if(name.equals("itemCreator"))
      val = new Integer(itemDBCreatorID);
    else if(name.equals("itemRemove"))
      val = itemRemove;
    else if(name.equals("desc"))
      val = desc;
    
    field.setValue(val);

    return field;
  }
  
  
  // проверяет вхождение (в качестве владельца или дочернего документа)
  // заданного документа
  public boolean contain(Doc testDoc) {
    return (testDoc != null && 
           (testDoc.getDBID() == ownerDocID || testDoc.getDBID() == itemDocID));
  }
  
  public void updateDocumentInfo() {
    String docInfo = doc != null ? doc.toString() : null;
    String linkInfo = linkDoc != null ? linkDoc.toString() : null;

    // Swapped so that ownerInfo always describes the owner, whichever side doc is on.
    if(isFeedback()) {
      String t = docInfo;
      docInfo = linkInfo;
      linkInfo = t;
    }
    
    // Null texts and unchanged texts leave the stored values and the modified flag alone.
    if(docInfo != null) {
      if(!docInfo.equals(ownerInfo)) {
        ownerInfo = docInfo;
        modified = true;
      }
    }

    if(linkInfo != null) {
      if(!linkInfo.equals(itemInfo)) {
        itemInfo = linkInfo;
        modified = true;
      }
    }
    
    // For an owner-side link, the item identity is copied from the loaded document when it
    // differs.
    if(linkDoc != null && !isFeedback() && isChangeItemDoc(linkDoc)) {
      changeItemDoc(linkDoc);
    }
  }
  
  private void changeItemDoc(Doc doc) {
		itemDocID = doc.getDBID();
    itemType = doc.getType().getSystemName();
    itemOrg = doc.getOrg().getSystemName();
    itemDBCreatorID = doc.getDBCreatorID();
    modified = true;
  }
  
  /**
   * True when any one of ID, creator ID, type or organization differs.
   */
  private boolean isChangeItemDoc(Doc doc) {
    boolean result = itemDocID == doc.getDBID() &&
                     itemDBCreatorID == doc.getDBCreatorID() &&
                     doc.getType().getSystemName().equals(itemType) &&
                     doc.getOrg().getSystemName().equals(itemOrg);
    return !result;
  }
  
  // ****************************************************************************
  // fields
  // ****************************************************************************
  private Doc doc;  // владелец связи
  private Doc linkDoc;  // дочерний документ или родитель в feedback связи

  private LinkType linkType;
  private DocType linkDocType;

  private int ownerDocID;
  private String ownerType;
  private String ownerInfo;

  private int itemDocID;
  private String itemInfo;
  private int itemDBCreatorID;
  private String itemType;
  private String itemOrg;
  private Timestamp itemRemove;
  private String itemRemoveText;
  
  private String desc;
  
  private boolean isExistsDB;
  private boolean delete;
  private boolean modified;
  
  private boolean feedback;

  // ****************************************************************************
  // stored fields, as the link provider reads and writes them
  // ****************************************************************************
  public void setDoc(Doc doc) {
    this.doc = doc;
    db = doc.getDBMS();
  }

  public void setLinkType(LinkType linkType) {
    this.linkType = linkType;
  }

  public void setLinkDocType(DocType linkDocType) {
    this.linkDocType = linkDocType;
  }

  public void setFeedback(boolean feedback) {
    this.feedback = feedback;
  }

  public boolean isModified() {
    return modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * True once the linked document has been read.
   */
  public boolean isLinkDocLoaded() {
    return linkDoc != null;
  }

  public int getOwnerDocID() {
    return ownerDocID;
  }

  public void setOwnerDocID(int ownerDocID) {
    this.ownerDocID = ownerDocID;
  }

  public String getOwnerType() {
    return ownerType;
  }

  public void setOwnerType(String ownerType) {
    this.ownerType = ownerType;
  }

  public String getOwnerInfo() {
    return ownerInfo;
  }

  public void setOwnerInfo(String ownerInfo) {
    this.ownerInfo = ownerInfo;
  }

  public int getItemDocID() {
    return itemDocID;
  }

  public void setItemDocID(int itemDocID) {
    this.itemDocID = itemDocID;
  }

  public String getItemInfo() {
    return itemInfo;
  }

  public void setItemInfo(String itemInfo) {
    this.itemInfo = itemInfo;
  }

  public int getItemDBCreatorID() {
    return itemDBCreatorID;
  }

  public void setItemDBCreatorID(int itemDBCreatorID) {
    this.itemDBCreatorID = itemDBCreatorID;
  }

  public String getItemType() {
    return itemType;
  }

  public void setItemType(String itemType) {
    this.itemType = itemType;
  }

  public String getItemOrg() {
    return itemOrg;
  }

  public void setItemOrg(String itemOrg) {
    this.itemOrg = itemOrg;
  }

  public void setItemRemove(Timestamp itemRemove) {
    setRemove(itemRemove);
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final Link link = (Link) o;

    // Compares the owner and item data only; the link type, description, row ID and state flags
    // are not part of equality.
    if (itemDBCreatorID != link.itemDBCreatorID) return false;
    if (itemDocID != link.itemDocID) return false;
    if (ownerDocID != link.ownerDocID) return false;
    if (itemInfo != null ? !itemInfo.equals(link.itemInfo) : link.itemInfo != null) return false;
    if (itemOrg != null ? !itemOrg.equals(link.itemOrg) : link.itemOrg != null) return false;
    if (itemRemove != null ? !itemRemove.equals(link.itemRemove) : link.itemRemove != null) return false;
    if (itemRemoveText != null ? !itemRemoveText.equals(link.itemRemoveText) : link.itemRemoveText != null)
      return false;
    if (itemType != null ? !itemType.equals(link.itemType) : link.itemType != null) return false;
    if (ownerInfo != null ? !ownerInfo.equals(link.ownerInfo) : link.ownerInfo != null) return false;
    if (ownerType != null ? !ownerType.equals(link.ownerType) : link.ownerType != null) return false;

    return true;
  }
}
