/*
 * Describes DocPrintForm to JavaBeans introspection. The bean is hidden, carries a list title and
 * an explicit property order, and exposes three properties: copies, copies when printed as a
 * linked document, and printer name. Each property has its own editor class.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.beans.editors.PositiveIntEditor;
import com.priretec.beans.editors.PrinterNameEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class DocPrintFormBeanInfo extends SimpleBeanInfo
{
  private final static Class beanClass = DocPrintForm.class;
  
  public BeanDescriptor getBeanDescriptor()
  {
    BeanDescriptor desc = new BeanDescriptor(beanClass);
    
    desc.setDisplayName("Форма печати");
    desc.setShortDescription("Форма печати документа");
    desc.setHidden(true);
    // "ListDescription" and "PropertyOrder" are custom descriptor attributes. The names in
    // PropertyOrder must match the property names declared below.
    desc.setValue("ListDescription", "Формы печати");
    desc.setValue("PropertyOrder", new String[]{ "numOfCopies", "numOfCopiesAsLink",
                                                "printerName" });

    return desc;
  }
  
  public PropertyDescriptor[] getPropertyDescriptors()
  {
    // Introspection fails only if DocPrintForm's accessors do not match these names; such a
    // failure is rethrown as an Error.
    try
    {
      Vector list = new Vector();
      PropertyDescriptor pd;
      
      // Resolves getNumOfCopies and setNumOfCopies on DocPrintForm by bean naming convention, so
      // renaming those accessors breaks this lookup.
      pd = new PropertyDescriptor("numOfCopies", beanClass);
      pd.setDisplayName("Кол-во копий");
      pd.setShortDescription("Количество копий при печати");
      pd.setPropertyEditorClass(PositiveIntEditor.class);
      list.addElement(pd);
      
      pd = new PropertyDescriptor("numOfCopiesAsLink", beanClass);
      pd.setDisplayName("Кол-во копий как связанного");
      pd.setShortDescription("Количество копий данного документа при печате "
                             + "связанного с ним документа");
      pd.setPropertyEditorClass(PositiveIntEditor.class);
      list.addElement(pd);
      
      pd = new PropertyDescriptor("printerName", beanClass);
      pd.setDisplayName("Вывод на заданный принтер");
      pd.setShortDescription("Наименование принтера, на который " +
                                "по умолчанию будет выводится документ");
      pd.setPropertyEditorClass(PrinterNameEditor.class);
      list.addElement(pd);
      
      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
      list.copyInto(rv);
      return rv;
    }
    catch (IntrospectionException e) { throw new Error(e.toString()); }
  }
  
  public int getDefaultPropertyIndex()
  {
    // Index 0 is numOfCopies, the first descriptor in the returned array.
    return 0;
  }
  
}
