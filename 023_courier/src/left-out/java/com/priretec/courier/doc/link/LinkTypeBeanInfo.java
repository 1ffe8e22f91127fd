/*
 * Supplies JavaBeans metadata for LinkType, so an introspector or property sheet uses these
 * descriptors instead of reflecting over LinkType. The bean is marked hidden and carries a
 * "ListDescription" value, and its three string properties are each edited with
 * VarcharLimitLengthStringEditor.
 */
package com.priretec.courier.doc.link;

import com.priretec.beans.editors.VarcharLimitLengthStringEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class LinkTypeBeanInfo extends SimpleBeanInfo {

  /**
   * Both methods bind their descriptors to this class, so changing it retargets every descriptor
   * built here.
   */
  Class beanClass = LinkType.class;

  public BeanDescriptor getBeanDescriptor() {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    desc.setDisplayName("Тип связи документов");
    desc.setShortDescription("Тип связи документов");
    desc.setHidden(true);
    // "ListDescription" is a custom attribute key, not a standard java.beans attribute, so only
    // code that looks up this exact key sees the value.
    desc.setValue("ListDescription","Типы связей документов");
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      // This constructor looks for getSystemName/setSystemName (or isSystemName) on LinkType and
      // throws IntrospectionException if they are missing, so renaming a property there must be
      // mirrored here.
      PropertyDescriptor systemName =new PropertyDescriptor("systemName",beanClass);
      systemName.setDisplayName("Системное название");
      systemName.setShortDescription("Системное название");
      systemName.setPropertyEditorClass(VarcharLimitLengthStringEditor.class);

      PropertyDescriptor ownerName =new PropertyDescriptor("ownerName",beanClass);
      ownerName.setDisplayName("Название со стороны основного документа");
      ownerName.setShortDescription("Название со стороны основного документа");
      ownerName.setPropertyEditorClass(VarcharLimitLengthStringEditor.class);

      PropertyDescriptor itemName =new PropertyDescriptor("itemName",beanClass);
      itemName.setDisplayName("Название со стороны связанного документа");
      itemName.setShortDescription("Название со стороны связанного документа");
      itemName.setPropertyEditorClass(VarcharLimitLengthStringEditor.class);

      // The array order is the order in which the properties are reported.
      return new PropertyDescriptor[]{systemName, ownerName, itemName};
    } catch (IntrospectionException ex) {
      // The checked failure becomes an unchecked Error, and initCause keeps the original exception
      // attached.
      throw (Error)new Error(ex.toString()).initCause(ex);
    }
  }

}
