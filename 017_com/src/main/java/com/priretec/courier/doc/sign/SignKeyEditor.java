/*
 * Adapts a SignKey to the PropertyEditor contract and delegates editing to a CustomSignKeyEditor
 * created on the first getCustomEditor call. The value lives in signKey while no custom editor
 * exists; once one does, setValue pushes into it and getValue pulls from it. restoreState only
 * remembers prop and part until the custom editor is created, which is then restored with them.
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

public class SignKeyEditor implements PropertyEditor, IStateable
{
 private PropertyChangeListener listener;
 private CustomSignKeyEditor    editor;
 private SignKey                signKey;
 private Properties             prop;
 private String                 part;

 public SignKeyEditor()
 {
 }

 /**
  * The listener is told of the new key before the custom editor is updated.
  */
 public void setValue(Object value)
 {
  signKey = (SignKey)value;
  firePropertyChange();
  if(editor != null)
   editor.setSignKey(signKey);
 }

 public Object getValue()
 {
  if(editor != null)
   signKey = editor.getSignKey();
  return signKey;
 }
 
 public boolean isPaintable() 
 { 
  return false; 
 }

 public void paintValue(Graphics g, Rectangle r) 
 {               
 }

 public String getJavaInitializationString()
 {
  return "";
 }

 public String getAsText()
 {
  return signKey == null ? "" : signKey.getName();
 }

 public void setAsText(String value) throws IllegalArgumentException
 {
 }
 
 public String[] getTags()
 {
  return null;
 }

 public Component getCustomEditor()
 {
  if(editor == null)
  {
   editor = new CustomSignKeyEditor(this);
   editor.restoreState(prop, part);
  }
  return editor;
 }

 public boolean supportsCustomEditor()
 {
  return true;
 }

 /**
  * Only one listener is kept: adding a listener replaces the previous one, and removing clears it
  * whatever listener is passed.
  */
 public void addPropertyChangeListener(PropertyChangeListener listener)
 {
  this.listener = listener;
 }
 
 public void removePropertyChangeListener(PropertyChangeListener listener)
 {
  this.listener = null;
 }
 
 public SignKey getSignKey()
 {
  return signKey;
 }

 public void saveState(Properties prop, String part)
 {
  if(editor != null)
   editor.saveState(prop, part);
 }

 public void restoreState(Properties _prop, String _part)
 {
  prop = _prop;
  part = _part;
  if(editor != null)
   editor.restoreState(prop, part);
 }

 /**
  * The old value is always reported as null.
  */
 private void firePropertyChange()
 {
  if(listener != null)
   listener.propertyChange(new PropertyChangeEvent(this, "signKey", null, signKey));
 }
}
