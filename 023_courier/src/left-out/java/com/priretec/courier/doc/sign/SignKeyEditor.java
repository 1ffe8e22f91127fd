/*
 * Edits a SignKey value, holding it in a field until getCustomEditor lazily builds a
 * CustomSignKeyEditor that shows and changes it. State given to restoreState is kept, so the
 * component gets it when it is built whether restore came before or after. Only one change
 * listener is held at a time.
 */
package com.priretec.courier.doc.sign;

import com.priretec.ui.IStateable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Properties;

public class SignKeyEditor implements PropertyEditor, IStateable{
  
  /**
   * Single slot: a new addPropertyChangeListener call replaces the previous listener, and
   * removePropertyChangeListener clears it whatever listener is passed.
   */
  private PropertyChangeListener listener;
  private CustomSignKeyEditor editor;
  private SignKey signKey;
  private Properties prop;
  private String part;

  public void setValue(Object value){
    signKey = (SignKey)value;
    // The event goes out before the component is updated, and its old value is always null.
    firePropertyChange();
    if (editor != null) {
      editor.setSignKey(this.signKey);
    }
  }
  public Object getValue(){
    if (editor != null) {
      // The component's getSignKey reads back this editor's getSignKey, so the result is this same
      // field either way.
      signKey = editor.getSignKey();
    }
    return signKey;
  }
  public boolean isPaintable(){
    return false;
  }
  public void paintValue(Graphics gfx, Rectangle box){
  }
  public String getJavaInitializationString(){
    return "";
  }
  public String getAsText(){
    // Returns empty text while no key has been set.
    return signKey == null ? "" : signKey.getName();
  }
  public void setAsText(String text) throws IllegalArgumentException{
  }
  public String[] getTags(){
    return null;
  }
  public Component getCustomEditor(){
    if (editor == null) {
      editor = new CustomSignKeyEditor(this);
      // Applies any state saved by an earlier restoreState call; prop and part stay null if none
      // was made.
      editor.restoreState(prop, part);
    }
    return editor;
  }
  public boolean supportsCustomEditor(){
    return true;
  }
  public void addPropertyChangeListener(PropertyChangeListener _listener){
    listener = _listener;
  }
  public void removePropertyChangeListener(PropertyChangeListener listener){
    this.listener = null;
  }
  public SignKey getSignKey(){
    return signKey;
  }
  public void saveState(Properties prop, String part) {
    if(editor != null)
      editor.saveState(prop, part);
  }
  public void restoreState(Properties _prop, String _part) {
    prop = _prop;
    part = _part;
    if(editor != null)
      editor.restoreState(prop, part);
  }
  private void firePropertyChange(){
    if (listener != null) {
      listener.propertyChange(new PropertyChangeEvent(this,"signKey",null, signKey));
    }
  }
}
