/*
 * Describes AutoFillFromDict to a bean property editor. It gives a hidden bean descriptor with a
 * display name, a list category and a fixed property order, plus four property descriptors with
 * display names and hints about element types and ordering. The bean class is loaded by name when
 * the instance is created, and classForName turns a missing class into an unchecked
 * NoClassDefFoundError.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class AutoFillFromDictBeanInfo extends SimpleBeanInfo implements IBeanConstants {
//-------------------
public BeanDescriptor getBeanDescriptor(){
  BeanDescriptor desc = new BeanDescriptor(bean);
  desc.setDisplayName(name);
  desc.setShortDescription(name);
  desc.setHidden(true);//скрыть от редактора
  desc.setValue("ListDescription", "Процедуры");
  // These names match the four properties described in getPropertyDescriptors.
  String[] propOrder={"dataName", "keyDictFields", "keyDocFields", "fields"};
  desc.setValue("PropertyOrder", propOrder);
  return desc;
}
//-------------------
Class bean = classForName("com.priretec.courier.action.docedit.proc.AutoFillFromDict");
String name="Процедура \"Автоматическое заполнение из справочника\"";
//-------------------
  public PropertyDescriptor[] getPropertyDescriptors() {
    try{
     
      Vector list=new Vector();
      PropertyDescriptor pd;
      
      // Introspection needs getDataName and setDataName on the bean class; a missing accessor
      // throws IntrospectionException, which is turned into an Error below.
      pd=new PropertyDescriptor("dataName", bean);
      pd.setDisplayName("Наименование справочника");
	  list.addElement(pd);

      pd=new PropertyDescriptor("keyDictFields", bean);
      pd.setDisplayName("Ключевые поля справочника");
      pd.setValue("ContentName", "Ключевое поле справочника" );
      pd.setValue("ContentType", classForName("java.lang.String"));
      pd.setValue("ordered", Boolean.TRUE);//поле с массивным содержимым, добавить элементы массива упорядоченный список
	  list.addElement(pd);

      pd=new PropertyDescriptor("keyDocFields", bean);
      pd.setDisplayName("Ключевые поля документа");
      pd.setValue("ContentName", "Ключевое поле документа" );
      pd.setValue("ContentType", classForName("java.lang.String"));
      pd.setValue("ordered", Boolean.TRUE);//поле с массивным содержимым, добавить элементы массива упорядоченный список
	  list.addElement(pd);

	  // A map property, so it is described as key and value pairs of strings instead of by a
	  // single element type.
	  pd=new PropertyDescriptor("fields", bean);
      pd.setDisplayName("Соответствие полей");
      pd.setValue("ContentName", "Пара");
      pd.setValue("KeyName", "Поле документа");
      pd.setValue("KeyType", classForName("java.lang.String"));
      pd.setValue("ValueName", "Поле словаря");
      pd.setValue("ValueType", classForName("java.lang.String"));
      pd.setValue("ordered", Boolean.FALSE );//поле с ключным содержимым, добавить элементы массива по ключу
	  list.addElement(pd);


 	  // copyInto fills the array in insertion order, which is the order in which the properties
 	  // were added above.
 	  PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
	  list.copyInto(rv);
	  return rv;

    }catch(IntrospectionException e){
      throw new Error(e.toString());
    }
  }

  /**
   * Index 0 points to dataName, the first descriptor.
   */
  public int getDefaultPropertyIndex(){
        return 0;
  }
//--------------------------
//--- Загрузка класса по имени с пробросом исключения без объявления
//--------------------------
   static Class classForName(String className){
     try{
       try{
         return Class.forName(className);
       } catch(final ClassNotFoundException soughtException) {
           // ClassNotFoundException is wrapped as NoClassDefFoundError, with the original
           // exception as its cause.
           throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(soughtException);
       }
     }catch(Throwable t){ throw rethrow(t); }
   }
   /**
    * The cast to T is erased, so t is thrown unchanged while the compiler treats it as unchecked;
    * this lets classForName declare no exception.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
   { 
       throw (T) t; 
   } 
}
