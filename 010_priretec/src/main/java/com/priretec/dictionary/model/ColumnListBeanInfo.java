/*
 * JavaBeans introspection data for ColumnList: a hidden bean with a single "columns" property,
 * whose display texts come from Messages.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

/**
 * Описание свойств списка полей таблицы.
 */
public class ColumnListBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass = ColumnList.class;
    
    public BeanDescriptor getBeanDescriptor() {
      BeanDescriptor desc = new BeanDescriptor(beanClass);
      
      desc.setDisplayName(Messages.getString("ColumnListBeanInfo.columns")); //$NON-NLS-1$
      desc.setShortDescription(Messages.getString("ColumnListBeanInfo.columnsList")); //$NON-NLS-1$
      
      // Marks the bean descriptor as hidden.
      desc.setHidden(true);
      
      // Custom descriptor attribute that gives the property display order.
      desc.setValue("PropertyOrder", new String[] {"columns"}); //$NON-NLS-1$ //$NON-NLS-2$
      
      return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
      try {
          ArrayList list = new ArrayList();
          PropertyDescriptor pd;
          
          // Needs the getColumns and setColumns accessors; if they are missing, the
          // IntrospectionException becomes an Error below.
          pd = new PropertyDescriptor("columns",beanClass); //$NON-NLS-1$
          pd.setDisplayName(Messages.getString("ColumnListBeanInfo.columns")); //$NON-NLS-1$
          pd.setShortDescription(Messages.getString("ColumnListBeanInfo.columnsList")); //$NON-NLS-1$
          list.add(pd);
          
          //Добавлять по правилу в конец.
          PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
          list.toArray(rv);
          return rv;
      } catch (IntrospectionException e) {
          throw new Error(e.toString());
      }
    }

    /**
     * Index 0 is the "columns" property, the only entry.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

}
