/*
 * Describes the Source bean to JavaBeans introspection: a hidden bean descriptor with its display
 * and list labels and a field-then-text property order, plus descriptors for those two properties,
 * with the field property edited through DocFieldEditor.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.beans.IBeanConstants;
import com.priretec.beans.editors.DocFieldEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SourceBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
/**
 * Set once in the constructor and read by both descriptor methods, so they always describe Source.
 */
Class bean;

public SourceBeanInfo()
{
super();

bean=Source.class;
}

public BeanDescriptor getBeanDescriptor()
{
BeanDescriptor desc=new BeanDescriptor(bean);

desc.setDisplayName("Источники");
desc.setShortDescription("Источники");
desc.setHidden(true);

desc.setValue("ListDescription","Источники");
desc.setValue("PropertyOrder",new String[]{"field","text"});

return desc;
}

public PropertyDescriptor[] getPropertyDescriptors()
{
try
{
Vector list=new Vector();

PropertyDescriptor pd;

pd=new PropertyDescriptor("field",bean);
pd.setDisplayName("Поле");
pd.setPropertyEditorClass(DocFieldEditor.class);
list.addElement(pd);

pd=new PropertyDescriptor("text",bean);
pd.setDisplayName("Текст");
list.addElement(pd);

PropertyDescriptor[] rv=new PropertyDescriptor[list.size()];
list.copyInto(rv);

return(rv);
}
catch(IntrospectionException e)
{
// PropertyDescriptor throws when Source lacks a matching getter or setter; that is rethrown as an
// unchecked Error, so no empty array is ever returned.
throw new Error(e.toString());
}
}

public int getDefaultPropertyIndex()
{
// Index 0 selects field, the first descriptor added.
return(0);
}
}
