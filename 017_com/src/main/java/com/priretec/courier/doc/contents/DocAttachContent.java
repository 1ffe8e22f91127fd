package com.priretec.courier.doc.contents;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.event.DocChangeEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Attach content of a document: the ordered list of its attaches. Attaches taken out of the list
 * are kept until the next save, which deletes them from the storage.
 */
public class DocAttachContent implements Iterable<DocAttach> {

  protected Doc ownedDoc;

  private List<DocAttach> attaches = new ArrayList<DocAttach>();

  private List<DocAttach> removed = new ArrayList<DocAttach>();

  private boolean readOnly;

  public DocAttachContent(Doc ownedDoc) {
    this.ownedDoc = ownedDoc;
  }

  public int size() {
    return attaches.size();
  }

  public Iterator<DocAttach> iterator() {
    return attaches.iterator();
  }

  public DocAttach getAttach(int index) {
    return attaches.get(index);
  }

  public int indexOf(DocAttach attach) {
    return attaches.indexOf(attach);
  }

  public void addAttach(DocAttach attach) {
    attach.setReadOnly(readOnly);
    attaches.add(attach);
    removed.remove(attach);
    updateDocFlag();
  }

  public void setAttach(int index, DocAttach attach) {
    attach.setReadOnly(readOnly);
    DocAttach old = attaches.set(index, attach);
    if (old != attach) {
      removed.add(old);
    }
    removed.remove(attach);
  }

  /**
   * Puts the attach in place of itself when it is in the list already, else adds it.
   */
  public void setAttach(DocAttach attach) {
    int index = indexOf(attach);
    if (index < 0) {
      addAttach(attach);
    } else {
      setAttach(index, attach);
    }
  }

  /**
   * @return the row the attach had, or -1 when it was not in the list
   */
  public int removeAttach(DocAttach attach) {
    int index = indexOf(attach);
    if (index >= 0) {
      attaches.remove(index);
      removed.add(attach);
      updateDocFlag();
    }
    return index;
  }

  public void clear() {
    removed.addAll(attaches);
    attaches.clear();
    updateDocFlag();
  }

  public void setElements(Iterator i) {
    clear();
    while (i.hasNext()) {
      addAttach((DocAttach) i.next());
    }
  }

  /**
   * Takes the attaches of the other content (the same objects); those no longer present are
   * deleted by the next save.
   */
  public void assign(DocAttachContent content) {
    List<DocAttach> newList = new ArrayList<DocAttach>(content.attaches);
    for (DocAttach attach : attaches) {
      if (!newList.contains(attach) && !removed.contains(attach)) {
        removed.add(attach);
      }
    }
    attaches = newList;
    removed.removeAll(newList);
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
    for (DocAttach attach : attaches) {
      attach.setReadOnly(readOnly);
    }
  }

  /**
   * Marks the owner document as having attaches or not and tells its listeners.
   */
  public void fireAttachChanged() {
    updateDocFlag();
    if (ownedDoc != null) {
      ownedDoc.fireDocContentChanged(new DocChangeEvent(ownedDoc, DocChangeEvent.ATTACHES_CHANGE,
          ownedDoc.isLocked(), true));
    }
  }

  public void load() throws SQLException, EUnknownAttachType {
    attaches = new ArrayList<DocAttach>();
    removed.clear();
    for (Object attach : DocAttach.getAttachList(ownedDoc.getDBMS(), ownedDoc.getDBID())) {
      attaches.add((DocAttach) attach);
    }
  }

  /**
   * Deletes the attaches taken out since the last save, then saves the present ones in their order.
   */
  public void save() throws Exception {
    save(ownedDoc);
  }

  public void save(Doc doc) throws Exception {
    for (DocAttach attach : removed) {
      attach.delete(doc);
    }
    removed.clear();
    for (int i = 0; i < attaches.size(); i++) {
      attaches.get(i).save(doc.getDBMS(), doc, i);
    }
  }

  /**
   * Deletes every attach of the document, those in the list and those taken out of it.
   */
  public void delete(Doc doc) throws Exception {
    clear();
    save(doc);
  }

  private void updateDocFlag() {
    if (ownedDoc != null) {
      ownedDoc.fireDocContentAttachChanged(!attaches.isEmpty());
    }
  }
}
