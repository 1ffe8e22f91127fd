/*
 * Reuses AbstractKeyBeanInfo's descriptor building for SignKey.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.crypto.AbstractKeyBeanInfo;

public class SignKeyBeanInfo extends AbstractKeyBeanInfo {

  private final static Class beanClass = SignKey.class;
  
  public Class getBeanClass() {
    return beanClass;
  }
  public String displayName() {
    return "Ключ подписи";
  }
  public String listDisplayName() {
    return "Ключи подписи";
  }
  /**
   * Index 1 gets its own description and the algorithm selection editor, and every other index
   * falls back to the base class.
   */
  protected String getShortDescription(int index){
    switch(index){
      case 1: return "Алгоритм подписи";
    }
    return super.getShortDescription(index);
  }
  protected Class getEditorClass(int index){
    switch(index){
      case 1: return SignAlgorithmEditor.class;
    }
    return super.getEditorClass(index);
  }
  
}
