/*
 * Supplies JavaBeans introspection data for XMLMultiAction, so that a bean property editor shows
 * Russian display names and descriptions instead of raw property names. getBeanDescriptor names
 * the bean and attaches an ordering hint. getPropertyDescriptors builds seven descriptors in a
 * fixed order. getDefaultPropertyIndex points at the first of those descriptors.
 */
package com.priretec.ui.xmlmenu.main;

import com.priretec.beans.editors.KeyStrokeEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * Дополнительная информация о классе <code>XMLMultiAction</code>.<br><br>
 * <br><br>
 */

public class XMLMultiActionBeanInfo extends SimpleBeanInfo {

   private final static Class beanClass = XMLMultiAction.class;
   
   
   /***************************************************************************/
   public XMLMultiActionBeanInfo () {
   }
   
   /***************************************************************************/
   public BeanDescriptor getBeanDescriptor () {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      desc.setDisplayName("Множественное действие");
      desc.setShortDescription("Множественное действие");
      // Stored under the custom key "PropertyOrder", this only takes effect in an editor that
      // looks the key up by name; it lists two of the seven properties.
      desc.setValue("PropertyOrder",new String[]{"label", "toolTip" } );
      return desc;
   }
   
   /***************************************************************************/
   public PropertyDescriptor[] getPropertyDescriptors() {
      try {
         ArrayList list = new ArrayList();
         PropertyDescriptor pd;
         // Each descriptor finds its getter and setter by JavaBeans naming (for example
         // getLabel/setLabel) and throws IntrospectionException if either is missing.
         pd = new PropertyDescriptor("label", beanClass);
         pd.setDisplayName("Наименование");
         pd.setShortDescription("Наименование действия");
         list.add( pd );
         pd = new PropertyDescriptor("acceleratorKey", beanClass);
         pd.setDisplayName("\"Быстрая\" клавиша");
         pd.setShortDescription("\"Быстрая\" клавиша");
         // Attaches KeyStrokeEditor to this one property so it is edited as a key stroke rather
         // than through the default editor lookup.
         pd.setPropertyEditorClass(KeyStrokeEditor.class);
         list.add( pd );
         pd = new PropertyDescriptor("toolTip", beanClass);
         pd.setDisplayName("Комментарий");
         pd.setShortDescription("Комментарий, отображаемый во всплывающем меню");
         list.add( pd );
         pd = new PropertyDescriptor("iconName", beanClass);
         pd.setDisplayName("Имя файла изображения");
         pd.setShortDescription("Имя файла изображения");
         list.add( pd );
         pd = new PropertyDescriptor("handlerName", beanClass);
         pd.setDisplayName("Имя класса обработчика");
         pd.setShortDescription("Имя класса обработчика");
         list.add( pd );
         pd = new PropertyDescriptor("handlerPath", beanClass);
         pd.setDisplayName("Путь к классу обработчика");
         pd.setShortDescription("Путь к классу обработчика");
         list.add( pd );
         pd = new PropertyDescriptor("enabled", beanClass);
         pd.setDisplayName("Доступность по-умолчанию");
         pd.setShortDescription("Доступность по-умолчанию");
         list.add( pd );
         // Array order follows insertion order, so index 0 is "label" and index 6 is "enabled".
         PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
         list.toArray( rv );
         return rv;
      }
      catch (IntrospectionException e)  {
         // The first property without accessors aborts the whole method with an unchecked Error,
         // so no partial array is returned.
         throw new Error(e.toString());
      }
   }
   
   /***************************************************************************/
   public int getDefaultPropertyIndex() {
      // Index 0 selects "label" because of the order built in getPropertyDescriptors.
      return 0;
   }

}
