/*
 * Describes XMLSeparator to bean editors under a display name while exposing no editable
 * properties.
 */
package com.priretec.ui.xmlmenu.main;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Дополнительная информация о классе <code>XMLSeparator</code>.<br><br>
 * <br><br>
 */

@SuppressWarnings({"unchecked"})
public class XMLSeparatorBeanInfo extends SimpleBeanInfo {

   private final static Class beanClass = XMLSeparator.class;
   
   /***************************************************************************/
   public XMLSeparatorBeanInfo () {
   }
   
   /***************************************************************************/
   public BeanDescriptor getBeanDescriptor () {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      desc.setDisplayName("Разделитель");
      desc.setShortDescription("Разделитель");
      // The order hint holds a single empty name because there are no properties to arrange.
      desc.setValue("PropertyOrder",new String[]{""} );
      return desc;
   }

   /***************************************************************************/
   public PropertyDescriptor[] getPropertyDescriptors() {
         // An empty, non-null array shows no properties; SimpleBeanInfo's default null would
         // instead let the Introspector find properties by reflection.
         return new PropertyDescriptor[0];
   }

   /***************************************************************************/
   public int getDefaultPropertyIndex() {
      return 0;
   }

}
