/*
 * Holds a document's signatures in two forms, a list of Sign objects and a legacy SignBlock, and
 * tracks separately whether each form was edited in memory. Reads go through refreshSignInfo,
 * which pulls from the session's sign manager only the form that has no unsaved edits. Iteration
 * and size then expand the legacy block into single sign infos through the same manager. The
 * setters move this object's listener onto the held signs, fire property events and tell the
 * owning document whether it is now signed, while save(Doc, boolean) writes through
 * DocSignContentProvider and then resets both change flags.
 */
package com.priretec.courier.doc.contents;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.manager.provider.DocSignContentProvider;
import com.priretec.util.DBObject;
import com.priretec.util.Msg;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * Signs are not keyed by name, so have, get and elementNames answer as if no named element
 * existed; elements are reached through iterator or the typed getters.
 */
public class DocSignContent implements IStoredContent<ISignInfo>,
    PropertyChangeListener {

  public static final String PROPERTY_SIGNS = "signs";

  public static final String PROPERTY_LEGACY_SIGNS = "legacySigns";

  protected transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(
      this);

  protected Doc ownedDoc;

  private List<Sign> signs;

  private SignBlock legacySigns;

  /**
   * True once the Sign list was changed in memory through put or setSigns; while set,
   * refreshSignInfo leaves the list alone so unsaved edits survive. Reset by a successful save and
   * by clear.
   */
  private boolean contentNormalSignChanged;

  /**
   * Same rule as the flag above, for the legacy SignBlock set through setLegacySigns.
   */
  private boolean contentLegacySignChanged;

  DocSignContent(){
  }

  public DocSignContent(Doc ownedDoc){
    this.ownedDoc = ownedDoc;
  }

  @Override
  public String getName() {
    return "sign";
  }

  public Doc getOwnedDoc() {
    return ownedDoc;
  }

  public void setOwnedDoc(Doc ownedDoc) {
    this.ownedDoc = ownedDoc;
  }

  public boolean isContentChanged() {
    return contentNormalSignChanged || contentLegacySignChanged;
  }

  /**
   * Sets both flags at once; called with false after a save or clear so the next refresh reloads
   * both forms from storage.
   */
  public void setContentChanged(boolean contentChanged) {
    this.contentNormalSignChanged = contentChanged;
    this.contentLegacySignChanged = contentChanged;
  }

  @Override
  public boolean have(String name) {
    return false;
  }

  @Override
  public ISignInfo get(String name) {
    return null;
  }

  @Override
  public ISignInfo put(String name, ISignInfo sign) {
    // Only Sign instances are stored; any other ISignInfo is ignored here but still returned to
    // the caller.
    if(sign instanceof Sign){
      if(this.signs == null){
        this.signs = new ArrayList<Sign>(1);
      }
      List<Sign> oldSigns = new ArrayList<Sign>(this.signs);
      this.signs.add((Sign)sign);
      ((Sign)sign).addPropertyChangeListener(this);
      contentNormalSignChanged = true;
      changeSupport.firePropertyChange(new PropertyChangeEvent(this, PROPERTY_SIGNS,
        oldSigns, sign));
    }
    return sign;
  }

  @Override
  public void setElements(Enumeration<ISignInfo> e) {
  }

  @Override
  public void load(DBObject dbObject) throws SQLException {
    // The argument is not used; signs are read for ownedDoc, which must be non-null.
    refreshSignInfo();
  }

  @Override
  public void save(DBObject dbObject) throws SQLException {
    // Given a Doc, rebinds to it and calls clear(), which deletes the stored signs and empties
    // both forms; any other DBObject leaves everything unchanged.
    if(dbObject instanceof Doc){
      this.ownedDoc = (Doc)dbObject;
      clear();
    }
  }

  @Override
  public int size() {
    int result = 0;
    if(this.signs != null){
      result += this.signs.size();
    }
    // The legacy block counts as the number of sign infos the manager expands it to, e.g. 2 Sign
    // objects plus a block holding 3 infos gives 5. If that read fails, the error is logged and
    // only the Sign list is counted.
    if(this.legacySigns != null){
      try {
        List<ISignInfo> signInfo = Session.getCoreManager().getSignManager().getSignInfo(legacySigns);
        result += signInfo.size();
      } catch (SQLException e) {
        Msg.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u0447\u0442\u0435\u043d\u0438\u044f \u043f\u043e\u0434\u043f\u0438\u0441\u0435\u0439 \u0441\u043e\u0432\u043c\u0435\u0441\u0442\u0438\u043c\u043e\u0433\u043e \u0444\u043e\u0440\u043c\u0430\u0442\u0430", e);
      }
    }
    return result;
  }

  @Override
  public Iterator<String> elementNames() {
    List<String> emptyList = Collections.emptyList();
    return emptyList.iterator();
  }

  @Override
  public Iterator<ISignInfo> iterator() {
    return getSignInfoList().iterator();
  }

  public void refreshSignInfo() throws SQLException {
    // Nothing is read until the document exists in storage; before that the in-memory state is all
    // there is.
    if(this.ownedDoc.isInfoCreated()){
      if(!this.contentLegacySignChanged){
        SignBlock signBlock = Session.getCoreManager().getSignManager().getSignBlock(ownedDoc);
        // A missing block keeps the current value rather than clearing it.
        if( signBlock != null)
          legacySigns = signBlock;
      }
      if(!this.contentNormalSignChanged){
        List<Sign> signList = Session.getCoreManager().getSignManager().getSignList(ownedDoc);
        // A null or empty result keeps the current list, so a refresh never removes signs already
        // held.
        if( signList != null && !signList.isEmpty())
          this.signs = signList;
      }
    }
  }

  public void setSigns(List<Sign> signs) {
    // The listener is moved from the old signs to the new ones so propertyChange hears only signs
    // that are still held.
    List<Sign> oldSigns = this.signs;
    if(oldSigns != null){
      for(Sign sign : oldSigns){
        sign.removePropertyChangeListener(this);
      }
    }
    // A copy is stored, so later changes to the caller's list do not reach this content; null
    // stays null.
    this.signs = (signs != null)?new ArrayList<Sign>(signs):signs;
    if(this.signs != null){
      for(Sign sign : this.signs){
        sign.addPropertyChangeListener(this);
      }
    }
    this.contentNormalSignChanged = true;
    changeSupport.firePropertyChange(new PropertyChangeEvent(this, PROPERTY_SIGNS,
        oldSigns, signs));
    // the document keeps its signed flag in step with its signs
    if(this.ownedDoc != null){
      this.ownedDoc.fireDocContentSignsChanged(isSigned());
    }
  }

  public List<Sign> getSigns() {
    return signs;
  }

  public void setLegacySigns(SignBlock legacySigns) {
    SignBlock oldSigns = this.legacySigns;
    if(oldSigns != null){
      oldSigns.removePropertyChangeListener(this);
    }
    this.legacySigns = legacySigns;
    if(this.legacySigns != null){
      this.legacySigns.addPropertyChangeListener(this);
    }
    this.contentLegacySignChanged = true;
    changeSupport.firePropertyChange(new PropertyChangeEvent(this, PROPERTY_LEGACY_SIGNS,
        oldSigns, legacySigns));
    // the document keeps its signed flag in step with its signs
    if(this.ownedDoc != null){
      this.ownedDoc.fireDocContentSignsChanged(isSigned());
    }
  }

  public SignBlock getLegacySigns() {
    return legacySigns;
  }

  public void save(Doc doc, boolean clearSigns) throws SQLException{
    // The doc is rebound first so both branches act on it. Saving needs a stored document and a
    // pending change; flags are reset only after saveSignContent returns, so a failed save leaves
    // them set for a retry.
    this.ownedDoc = doc;
    if( clearSigns){
      clear();
    }
    else if(this.ownedDoc != null && this.ownedDoc.isInfoCreated() && isContentChanged()){
      new DocSignContentProvider().saveSignContent(this.ownedDoc.getDBMS(), this.ownedDoc.getDBID(), this);
      setContentChanged(false);
    }
  }

  public void clear() throws SQLException{
    // Stored rows are deleted only for a document already in storage.
    if(this.ownedDoc != null && this.ownedDoc.isInfoCreated()){
      new DocSignContentProvider().clear(this.ownedDoc.getDBMS(), this.ownedDoc);
    }
    // Both setters mark their flag changed and fire events, so the flags are reset last; otherwise
    // the emptied state would count as unsaved.
    setLegacySigns(null);
    setSigns(null);
    setContentChanged(false);
  }

  /**
   * Подписан ли документ.
   * <p>
   * @return true, если задан блок подписей совместимого формата или список подписей не пуст
   */
  public boolean isSigned() {
    return (legacySigns != null || (signs != null && !signs.isEmpty()));
  }

  /**
   * Builds a fresh list on every call: refreshes first, then adds Sign objects followed by the
   * legacy block expanded to sign infos. Any SQLException empties the whole list and is logged, so
   * callers see no signs rather than part of them.
   */
  private List<ISignInfo> getSignInfoList() {
    List<ISignInfo> signList = new ArrayList<ISignInfo>(2);
    try {
      refreshSignInfo();
      if(getSigns() != null){
        signList.addAll(getSigns());
      }
      if(getLegacySigns() != null){
        List<ISignInfo> signInfoList = Session.getCoreManager().getSignManager().getSignInfo(getLegacySigns());
        signList.addAll(signInfoList);
      }
    } catch (SQLException e) {
      signList.clear();
      Msg.error("\u041e\u0448\u0438\u0431\u043a\u0430 \u0447\u0442\u0435\u043d\u0438\u044f \u043f\u043e\u0434\u043f\u0438\u0441\u0435\u0439: ", e);
    }
    return signList;
  }

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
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

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Relays a change inside a held sign as a content event: a Sign source maps to PROPERTY_SIGNS,
    // any other source to PROPERTY_LEGACY_SIGNS. The old value is null so PropertyChangeSupport
    // fires even when the new value equals the previous one.
    Object source = evt.getSource();
    if(source instanceof Sign){
      this.changeSupport.firePropertyChange(new PropertyChangeEvent(this, PROPERTY_SIGNS,
          null, getSigns()));
    }
    else{
      this.changeSupport.firePropertyChange(new PropertyChangeEvent(this, PROPERTY_LEGACY_SIGNS,
          null, getLegacySigns()));
    }
  }
}
