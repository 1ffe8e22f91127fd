package com.priretec.courier.crypto;

import com.priretec.beans.BeanInfoPropertyPanel;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;

/**
 * Редактор ограничений условий действия ключа.
 */
public class KeyInfoEditor extends PropertyEditorSupport  {
  
  private CryptoKeyInfo inf;
  private BeanInfoPropertyPanel editor;

  public KeyInfoEditor() {
    editor = new BeanInfoPropertyPanel();
  }
  
  /**
   * Copies panel edits into the same CryptoKeyInfo given to setValue and returns it. If
   * applyChanges fails, its error is thrown on, so the caller does not take the edit as applied.
   */
  public Object getValue() {
	try {
	  editor.applyChanges(inf);
    }
    catch (Exception ex) {
      throw new IllegalArgumentException(ex.getMessage(), ex);
    } 
    return inf;
  }

  public void setValue(Object o) {
  	try {
  	  // A value that is not a CryptoKeyInfo is ignored, leaving the previous value and panel in
  	  // place.
  	  setValues((CryptoKeyInfo)o);
  	}
  	catch (Exception ignore) {        
    }
  }
  
  public boolean supportsCustomEditor() {
    return true;
  }

  public Component getCustomEditor() {
    return editor;
  }
  
  private void setValues(CryptoKeyInfo _inf) throws Exception {
    inf = _inf;
    // The panel is built from CryptoKeyInfo's BeanInfo, so its fields follow
    // CryptoKeyInfoBeanInfo.
    BeanInfo beanInfo = Introspector.getBeanInfo(CryptoKeyInfo.class);
    BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
    PropertyDescriptor[] propDesc = beanInfo.getPropertyDescriptors();
    editor.init(inf, beanDesc, propDesc, false);        
  }
}
