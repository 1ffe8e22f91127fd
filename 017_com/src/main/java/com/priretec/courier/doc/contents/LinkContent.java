/*
 * Keeps the links of one document in an ordered list without duplicates and reports additions to
 * property listeners. A dirty flag set by fireLinksChanged decides whether save passes the links
 * to the session's link manager; load, delete and fireChangeLinks also go through that manager.
 */
package com.priretec.courier.doc.contents;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.link.Link;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LinkContent implements IContent<Link> {

  public static final String PROPERTY_LINKS = "links";

  protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(
      this);

  private List<Link> content;

  private Doc ownedDoc;

  private boolean linkContentChanged;

  public LinkContent(Doc doc) {
    ownedDoc = doc;
    content = new ArrayList<Link>(1);
  }

  public void addLink(Link link) {
    // Duplicates are detected with equals; a link already present is neither added again nor
    // announced.
    if (!content.contains(link)) {
      content.add(link);
      fireLinksChanged();
    }
  }

  public Link getLink(int row) {
    // Rows are list positions; an index outside 0..size()-1 throws IndexOutOfBoundsException.
    return content.get(row);
  }

  @Override
  public int size() {
    return content.size();
  }

  @Override
  public Iterator<Link> iterator() {
    return content.iterator();
  }

  @Override
  public Iterator<String> elementNames() {
    List<String> emptyList = Collections.emptyList();
    return emptyList.iterator();
  }

  public void setElements(Collection<Link> collection) {
    // Replaces the list without firing an event or marking it changed, so on its own it does not
    // make save write anything.
    content.clear();
    content.addAll(collection);
  }

  public List<Link> getLinks() {
    return Collections.unmodifiableList(content);
  }

  /**
   * Ignores null and itself; the self check keeps content.clear() from emptying the source before
   * it is copied.
   */
  public void assign(LinkContent lc) {
    if (lc != null && this != lc) {
      content.clear();
      content.addAll(lc.getLinks());
    }
  }

  public void fireLinksChanged() {
    // Marks the links for the next save; the event's old value is null so it always reaches
    // listeners.
    linkContentChanged = true;
    changeSupport.firePropertyChange(new PropertyChangeEvent(this,
        PROPERTY_LINKS, null, content));
  }

  private Doc getOwnedDoc() {
    return ownedDoc;
  }

  public boolean isEmpty() {
    // Links flagged for deletion do not count: a list holding only such links is empty.
    boolean result = true;
    if (!content.isEmpty()) {
      for (Link link : content) {
        if (!link.isDelete()) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  public void save() throws Exception {
    // The flag is reset only after saveLinks returns, so a failing save is retried on the next
    // call.
    if (linkContentChanged) {
      Session.getCoreManager().getLinkManager().saveLinks(iterator());
      linkContentChanged = false;
    }
  }

  public void load() throws SQLException {
    // Replaces the current list with the stored links of the owning document without touching the
    // change flag.
    List<Link> links = Session.getCoreManager().getLinkManager().getLinks(getOwnedDoc());
    content.clear();
    content.addAll(links);
  }

  public void delete(Doc doc) throws SQLException {
    // Deletes the stored links of doc, which need not be the owning document, then empties this
    // list.
    Session.getCoreManager().getLinkManager().deleteLinks(doc);
    content.clear();
  }

  public void fireChangeLinks(Iterator<Link> itLinks) throws Exception {
    Session.getCoreManager().getLinkManager().fireChangeLinks(itLinks);
  }

  public void addPropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(String propertyName,
      PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }
}
