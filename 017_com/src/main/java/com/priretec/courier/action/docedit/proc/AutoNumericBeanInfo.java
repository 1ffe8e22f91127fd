/*
 * Describes AutoNumeric to a bean property editor: a hidden descriptor in the procedures list,
 * with source ordered before destination, and descriptors for those two properties. destination is
 * marked as a collection of String with unordered content. The bean class is loaded by name when
 * the instance is created.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class AutoNumericBeanInfo extends SimpleBeanInfo implements IBeanConstants {
//-------------------
public BeanDescriptor getBeanDescriptor(){
  BeanDescriptor desc = new BeanDescriptor(bean);
  desc.setDisplayName(name);
  desc.setShortDescription(name);
  desc.setHidden(true);//скрыть от редактора
  desc.setValue("ListDescription", "Процедуры");
  // These names match the two properties in getPropertyDescriptors.
  String[] propOrder={"source", "destination"};
  desc.setValue("PropertyOrder", propOrder);
  return desc;
}
//-------------------
Class bean = classForName("com.priretec.courier.action.docedit.proc.AutoNumeric");
String name="Процедура \"Автонумерация\"";
//-------------------
  public PropertyDescriptor[] getPropertyDescriptors() {
    try{

      Vector list=new Vector();
      PropertyDescriptor pd;

      // Introspection needs getSource and setSource on AutoNumeric; if either is missing,
      // IntrospectionException is turned into an Error.
      pd=new PropertyDescriptor("source", bean);
      pd.setDisplayName("Исходное поле документа");
     list.addElement(pd);

	  pd=new PropertyDescriptor("destination", bean);
      pd.setDisplayName("Список полей назначения документа");
      pd.setValue("ContentName", "Поле назначения" );
      pd.setValue("ContentType", classForName("java.lang.String"));
      pd.setValue("ordered", Boolean.FALSE );//поле с ключным содержимым, добавить элементы массива по ключу
	  list.addElement(pd);


 	  PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
	  list.copyInto(rv);
	  return rv;

    }catch(IntrospectionException e){
      throw new Error(e.toString());
    }
  }

  /**
   * Points to source, the first descriptor.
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
           // A missing class comes out as NoClassDefFoundError, with the ClassNotFoundException as
           // its cause.
           throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(soughtException);
       }
     }catch(Throwable t){ throw rethrow(t); }
   }
   /**
    * The erased cast lets the caught Throwable pass out unchanged without a throws clause on
    * classForName.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T 
   { 
       throw (T) t; 
   } 
}
