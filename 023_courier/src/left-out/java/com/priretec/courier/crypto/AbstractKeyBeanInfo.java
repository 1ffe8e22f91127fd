package com.priretec.courier.crypto;

import com.priretec.util.Msg;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo для классов, являющихся прокси 
 * <code>com.priretec.courier.crypto.AbstractKey</code>.
 * Сообщает об следующих свойствах:
 * <ul>
 * <li>name: имя;
 * <li>algorithm: криптографический алгоритм;
 * <li>publicKeyRef: идентификатор СКП;
 * <li>privateKeyRef: идентификатор закрытого ключа;
 * <li>info: описание ограничений на действия с ключом.
 * </ul>
 */  
public abstract class AbstractKeyBeanInfo extends SimpleBeanInfo {
	
  /**
   * Number of array slots per property, not the number of properties. INFO reuses the value 4 as a
   * property index.
   */
  private static final int PROPERTY_COUNT = 4;

  /** Закладка, указывающая имя ключа. */
  public static final int NAME = 0;

  /** Закладка, указывающая криптографический алгоритм. */
  public static final int ALGORITHM = 1;

  /** Закладка, указывающая идентификатор открытого ключа. */
  public static final int PUBLIC_KEY = 2;

  /** Закладка, указывающая идентификатор закрытого ключа. */  
  public static final int PRIVATE_KEY = 3;
  
  /** Закладка, указывающая ограничения. */
  public static final int INFO = 4;  
    
  /** 
   * Описательные поля. Каждое свойство описывается 
   * 4 (PROPERTY_COUNT) элементами: 
   * <ul>
   * <li>property key;
   * <li>system display name;
   * <li>short description (tool tip);
   * <li>property editor class name (optional).
   * </ul>
   */ 
  private static final String[] PROPERTIES = {
    "name", "Наименование", "Наименование ключа", null,
    "algorithm", "Алгоритм", "Криптографический алгоритм", null,
    "publicKeyRef", "Идентификатор СКП", "Идентификатор СКП", null,
    "privateKeyRef", "Закрытый ключ", "Идентификатор закрытого ключа", null,
    "info", "Ограничения:", "Ограничения действия ключа", 
      "com.priretec.courier.crypto.KeyInfoEditor"
  };
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(getBeanClass());
    desc.setDisplayName(displayName());
    desc.setShortDescription(displayName());
    desc.setValue("ListDescription", listDisplayName());
    // 20 entries / 4 = 5 properties. PROPERTIES length must stay a multiple of PROPERTY_COUNT.
    final int len = PROPERTIES.length / PROPERTY_COUNT;
    String[] values = new String[len];
    for(int i = 0; i < len; i++) {
      values[i] = PROPERTIES[i * PROPERTY_COUNT];
    }
    // Keys are listed in array order, so the displayed order follows PROPERTIES.
    desc.setValue("PropertyOrder", values);
    return desc;
  } 
    
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
   	  final int len = PROPERTIES.length / PROPERTY_COUNT;        
      PropertyDescriptor[] descriptor = new PropertyDescriptor[len];
      for(int i = 0; i < len; i++) {
        int index = i * PROPERTY_COUNT;      	  
        descriptor[i] = new PropertyDescriptor(
            PROPERTIES[index], getBeanClass());
        descriptor[i].setDisplayName(PROPERTIES[index + 1]);
        // getShortDescription takes the array offset (i * 4), while getEditorClass takes the
        // property index i.
        descriptor[i].setShortDescription(getShortDescription(index));
        Class<?> editor = getEditorClass(i);
        if (editor != null) {
          descriptor[i].setPropertyEditorClass(editor);
        }        
      }
      return descriptor;
    }
    catch (IntrospectionException exc) {
      // Thrown when the bean class lacks accessors matching a key. Only the exception text is
      // kept, not the cause.
      throw new Error(exc.toString());
    }
  }

  /**
   * Subclasses name the concrete key class whose accessors back the five keys.
   */
  abstract public Class<?> getBeanClass();

  /** Системное имя Bean'а. */
  public String displayName() {    
    return "Ключ криптографии";
  }

  /** Системное имя списка Bean'ов. */
  public String listDisplayName() {    
    return "Ключи криптографии";
  }

  public int getDefaultPropertyIndex() {
    return NAME;
  }
    
  protected String getShortDescription(int index) {
  	return PROPERTIES[index + 2];
  }

  protected Class<?> getEditorClass(int index) {
  	final String className = PROPERTIES[index * PROPERTY_COUNT + 3];
  	if (className != null) {
      try {
        // A class that cannot be loaded is logged, and the property keeps its default editor.
        return Class.forName(className);
      }
      catch (Exception ignore) { 
        Msg.logStackTrace(ignore);
      }
  	}  	
    return null;
  }  
}
