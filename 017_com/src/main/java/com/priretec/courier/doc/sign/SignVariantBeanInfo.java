/*
 * Describes SignVariant to JavaBeans introspection as a hidden bean with two properties, "name"
 * and "anySign". Each property gets Russian display texts, and the bean carries the same
 * "ListDescription" and "PropertyOrder" attributes as the SignLevel descriptor.
 */
package com.priretec.courier.doc.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class SignVariantBeanInfo extends SimpleBeanInfo 
{

	private final static Class beanClass = SignVariant.class;

	public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
	  desc.setDisplayName("Вариант набора подписей");
      desc.setShortDescription("Вариант набора подписей");
      desc.setHidden(true);
      desc.setValue("ListDescription","Варианты наборов подписей");
      desc.setValue("PropertyOrder", new String[] {"name", "anySign"});
	  return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
    	try {
		  List list = new ArrayList();
          PropertyDescriptor pd = new PropertyDescriptor("name",beanClass);
		  pd.setDisplayName("Наименование");
		  pd.setShortDescription("Наименование набора"); 
		  list.add(pd);
          // For a boolean property, introspection accepts isAnySign as the getter, paired with
          // setAnySign.
          pd = new PropertyDescriptor("anySign",beanClass);
		  pd.setDisplayName("Любая подпись");
		  pd.setShortDescription("Любая подпись"); 
		  list.add(pd);
 	      // The array is sized to the list, so toArray fills it in place and the descriptor order
 	      // stays name first, then anySign.
 	      PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
    	  list.toArray(rv);
	      return rv;
	    } catch (IntrospectionException e) {
    	  throw new Error(e.toString());
	    } 
    }

    /**
     * Index 0 selects "name", the first descriptor added.
     */
    public int getDefaultPropertyIndex() {
      return 0;
    }	
}
