/*
 * Contract for a component that edits a bean. It is initialised with the bean's descriptors and a
 * creation flag, and then either applies its edits to a bean or rolls them back.
 */
package com.priretec.beans;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;

 public interface IBeanCustomizer
 {
   public abstract void init(Object bean, BeanDescriptor beanDesc, PropertyDescriptor[] propertyDesc, boolean creationTime)
     throws Exception;
 
   public abstract void applyChanges(Object bean)
     throws Exception;
 
   public abstract void rollbackChanges(Object bean)
     throws Exception;
 
   public abstract String getTitle();
 
   public abstract void setBorderTitle();
 
   public abstract Component getComponent();
 }
