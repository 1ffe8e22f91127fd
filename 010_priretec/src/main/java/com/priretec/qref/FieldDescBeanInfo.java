/*
 * Supplies Java Beans metadata for FieldDesc so a property editor shows its six properties with
 * localized names and descriptions. The bean descriptor is hidden and carries the custom
 * "ListDescription" and "PropertyOrder" values for the consumer to read.
 */
package com.priretec.qref;

import com.priretec.qrefui.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Описание атрибутов FieldDesc для редактирования в property editor
 */

public class FieldDescBeanInfo extends SimpleBeanInfo
{
   /**
    * Raw Class used as the target of the bean descriptor and of every property descriptor.
    */
   private final static Class beanClass = FieldDesc.class;

   public BeanDescriptor getBeanDescriptor()
      {
	BeanDescriptor desc = new BeanDescriptor( beanClass );
	desc.setDisplayName( Messages.getString("FieldDescBeanInfo.field") ); //$NON-NLS-1$
	desc.setShortDescription( Messages.getString("FieldDescBeanInfo.field") ); //$NON-NLS-1$
	desc.setHidden(true);
	desc.setValue("ListDescription", Messages.getString("FieldDescBeanInfo.dictionaryFields") ); //$NON-NLS-1$ //$NON-NLS-2$
	// These names must match the properties described below; a new FieldDesc property needs adding
	// both here and to the list.
	desc.setValue("PropertyOrder", new String[]{"name","label","key","view","editable","likeSearch"} ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	return desc;
      }

   public PropertyDescriptor[] getPropertyDescriptors()
      {
         try
            {
               Vector list = new Vector();
               // PropertyDescriptor finds accessors by bean naming, so "key" resolves to isKey and
               // setKey; a missing accessor raises IntrospectionException.
               PropertyDescriptor pd = new PropertyDescriptor(
                  "name",              //$NON-NLS-1$
                  beanClass
               );
               // The name property reuses the same "field" message as the bean descriptor.
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.field") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.field") ); //$NON-NLS-1$
               list.addElement( pd );

               pd = new PropertyDescriptor(
                  "label",              //$NON-NLS-1$
                  beanClass
                  );
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.denomination") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.denomination") ); //$NON-NLS-1$
               list.addElement( pd );

               pd = new PropertyDescriptor(
                  "key",              //$NON-NLS-1$
                  beanClass
                  );
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.keyField") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.keyFieldLong") ); //$NON-NLS-1$
               list.addElement( pd );

               pd = new PropertyDescriptor(
                  "view",              //$NON-NLS-1$
                  beanClass
                  );
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.show") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.showInTable") ); //$NON-NLS-1$
               list.addElement( pd );

               pd = new PropertyDescriptor(
                  "editable",              //$NON-NLS-1$
                  beanClass
                  );
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.editable") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.editableField") ); //$NON-NLS-1$
               list.addElement( pd );
              
               pd = new PropertyDescriptor(
                   "likeSearch",              //$NON-NLS-1$
                   beanClass
                   );
               pd.setDisplayName( Messages.getString("FieldDescBeanInfo.inexactSearch") ); //$NON-NLS-1$
               pd.setShortDescription( Messages.getString("FieldDescBeanInfo.inexactSearchLong") ); //$NON-NLS-1$
               list.addElement( pd );
               
               // The array keeps insertion order, so index 0 is "name", which
               // getDefaultPropertyIndex relies on.
               PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
               list.copyInto( rv );
               return rv;
            }
         catch (IntrospectionException e)
            {
               // getPropertyDescriptors cannot declare the checked IntrospectionException, so it
               // is rethrown as an unchecked Error.
               throw new Error(e.toString());
            }
      }
   /**
    * Must stay aligned with the order of the list built in getPropertyDescriptors.
    */
   public int getDefaultPropertyIndex()
      {
	return 0;  // the "name" property is the default
      }
}
