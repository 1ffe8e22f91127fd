/*
 * Describes CryptoKeyInfo's properties to JavaBeans introspection from one flat table of four
 * strings per property. getBeanDescriptor lists the property keys in table order as a
 * "PropertyOrder" attribute. getPropertyDescriptors builds a descriptor for each row with its
 * display name and tooltip, and adds a property editor when the named class loads.
 */
package com.priretec.courier.crypto;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo для классов, являющихся прокси 
 * <code>com.priretec.courier.crypto.CryptoKeyInfo</code>.
 * Сообщает об следующих свойствах:
 * <ul>
 * <li>beginDate: дата начала действия ключа;
 * <li>endDate: дата окончания действия ключа;
 * <li>lockedCode: код блокировки ключа;
 * <li>lockedDate: дата блокировки;
 * <li>lockedComment: комментарий; 
 * <li>idle: не проверять при загрузке системы.
 * </ul>
 */
public class CryptoKeyInfoBeanInfo extends SimpleBeanInfo {
	
  /**
   * Row width of the PROPERTIES table; six rows of four give 24 entries, so len is 6.
   */
  private static final int PROPERTY_COUNT = 4;
    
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
    "beginDate", "Дата начала", "Дата и время начала действия ключа", 
      "com.priretec.beans.editors.DateTimeEditor",
    "endDate", "Дата окончания", "Дата и время завершения срока " +
      "действия ключа", "com.priretec.beans.editors.DateTimeEditor",
	"lockedCode", "Код блокировки", "Код блокировки ключа", 
      "com.priretec.courier.crypto.KeyLockInfoEditor",
    "lockedDate", "Дата блокировки", "Дата и время блокировки ключа",
      "com.priretec.beans.editors.DateTimeEditor",
    "lockedComment", "Комментарий к блокировке", "Пояснения о " +
      "причине блокировки", "com.priretec.courier.crypto.CommentEditor",
    "idle", "Не проверять при загрузке", "Не проверять " +
      "валидность ключа при загрузке системы", null,      
  };
  
  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(getBeanClass());
    desc.setDisplayName(displayName());
    desc.setShortDescription(displayName());
    desc.setValue("ListDescription", listDisplayName());
    // Integer division, so an incomplete trailing group would be dropped.
    final int len = PROPERTIES.length / PROPERTY_COUNT;
    String[] values = new String[len];
    for(int i = 0; i < len; i++) {
      values[i] = PROPERTIES[i * PROPERTY_COUNT];
    }
    desc.setValue("PropertyOrder", values);
    return desc;
  } 
  
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
   	  final int len = PROPERTIES.length / PROPERTY_COUNT;        
      PropertyDescriptor[] descriptor = new PropertyDescriptor[len];
      for(int i = 0; i < len; i++) {
        int index = i * PROPERTY_COUNT;      	  
        // Throws IntrospectionException if CryptoKeyInfo lacks accessors for the key; it is
        // rethrown below as an Error carrying the cause.
        descriptor[i] = new PropertyDescriptor(
            PROPERTIES[index], getBeanClass());
        descriptor[i].setDisplayName(PROPERTIES[index + 1]);
        // getShortDescription takes the flat offset while getEditorClass takes the row number: for
        // row 2, index 8 gives "lockedCode", the description sits at 10 and the editor name at
        // 2*4+3 = 11.
        descriptor[i].setShortDescription(getShortDescription(index));
        Class editor = getEditorClass(i);
        if (editor != null) {
          descriptor[i].setPropertyEditorClass(editor);
          // Row 2, lockedCode, also gets its editor class stored under the
          // "TableCellRendererClass" attribute.
          if (i == 2) {
            descriptor[i].setValue("TableCellRendererClass", editor); 
          }
        }        
      }
      return descriptor;
    }
    catch (IntrospectionException exc) {
      throw (Error)new Error(exc.toString()).initCause(exc);
    }
  }

  public Class getBeanClass() {
	return CryptoKeyInfo.class;
  }

  /** Системное имя Bean'а. */
  public String displayName() {    
    return "Ключ криптографии";
  }

  /** Системное имя списка Bean'ов. */
  public String listDisplayName() {    
    return "Ключи криптографии";
  }

  public int getDefaultPropertyIndex() {
    // Row 0, beginDate, is the default property.
    return 0;
  }
    
  protected String getShortDescription(int index) {
  	return PROPERTIES[index + 2];
  }

  protected Class getEditorClass(int index) {
    Class result = null;    
  	// A null in the editor column, or a class that fails to load, yields null, and then no editor
  	// is set for that property; load errors are dropped without logging.
  	final String className = PROPERTIES[index * PROPERTY_COUNT + 3];
  	if (className != null) {
      try {
        result = Class.forName(className);
      }
      catch (Exception ignore) { }
  	}  	
    return result;
  }  
}
