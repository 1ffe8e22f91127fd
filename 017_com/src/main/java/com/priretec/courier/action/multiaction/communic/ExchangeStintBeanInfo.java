/*
 * Supplies JavaBeans metadata for ExchangeStint: a hidden bean descriptor with a property display
 * order, and descriptors for five properties with display names and tips. Class objects are looked
 * up by name once and cached in static fields. classForName turns a missing class into
 * NoClassDefFoundError and lets any throwable leave unchecked. The password property is given a
 * dedicated editor and a table cell renderer, both named by class.
 */
package com.priretec.courier.action.multiaction.communic;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class ExchangeStintBeanInfo extends SimpleBeanInfo
{
   /**
    * Runs at class load, while exchangeStintClass is still null, so classForName performs the
    * lookup and fills the cache.
    */
   private  static final Class beanClass = ExchangeStintBeanInfo.exchangeStintClass == null ? (ExchangeStintBeanInfo.exchangeStintClass = classForName("com.priretec.courier.action.multiaction.communic.ExchangeStint")) : ExchangeStintBeanInfo.exchangeStintClass;
   
   public BeanDescriptor getBeanDescriptor()
   {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      
      desc.setDisplayName("Параметры обмена");
      desc.setShortDescription("Параметры обмена");

      desc.setHidden(true);

      // The names listed here match the descriptors built below, in the same order.
      desc.setValue("PropertyOrder", new String[]
         { "org", "doSend", "doReceive", "password", "networkAccess" });
         
      return desc;
   }

   public PropertyDescriptor[] getPropertyDescriptors()
   {
      try {
         Vector list = new Vector();

         PropertyDescriptor pd;

         // A null write method name makes org read-only.
         pd = new PropertyDescriptor("org", beanClass, "getOrg", null);
         pd.setDisplayName("Организация");
         pd.setShortDescription("Организация");
         list.addElement(pd);

         // The two-argument form finds isDoSend/setDoSend by bean naming rules; a missing accessor
         // raises IntrospectionException, which is wrapped into an Error below.
         pd = new PropertyDescriptor("doSend", beanClass);
         pd.setDisplayName("Передача");
         pd.setShortDescription("Передача документов");
         list.addElement(pd);

         pd = new PropertyDescriptor("doReceive", beanClass);
         pd.setDisplayName("Приём");
         pd.setShortDescription("Приём документов");
         list.addElement(pd);

         pd = new PropertyDescriptor("password", beanClass);
         pd.setDisplayName("Пароль");
         pd.setShortDescription("Пароль");
         pd.setPropertyEditorClass(passwordEditorClass == null ? (passwordEditorClass = classForName("com.priretec.beans.editors.PasswordEditor")) : passwordEditorClass);
         pd.setValue("TableCellRendererClass", passwordCellRendererClass == null ? (passwordCellRendererClass = classForName("com.priretec.ui.table.PasswordCellRenderer")) : passwordCellRendererClass);
         list.addElement(pd);

         pd = new PropertyDescriptor("networkAccess", beanClass);
         pd.setDisplayName("Способ связи");
         pd.setShortDescription("Способ связи при передаче документов");
         list.addElement(pd);

         PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
         list.copyInto(rv);
         return rv;
      } catch (IntrospectionException e) {
         throw new Error(e.toString());
      }
   }

   /**
    * Index 0 is the org descriptor, the first one built.
    */
   public int getDefaultPropertyIndex()
   {
      return 0;
   }
  static Class exchangeStintClass;
   
   static Class passwordEditorClass;
   
   static Class passwordCellRendererClass;
   
   static Class classForName(String className)
   {
      try {
      try {
      return Class.forName(className);
      } catch (ClassNotFoundException e) {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
      } catch (Throwable t) {
      throw ExchangeStintBeanInfo.<RuntimeException>rethrowUnchecked(t);
      }
   }
/**
 * Through erasure the cast to T is not checked at run time, so a checked Throwable leaves without
 * being declared; the method never returns, and its return type only lets callers write throw.
 */
private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t)
      throws T
   {
      throw (T) t;
   }
}
