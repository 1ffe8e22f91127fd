/*
 * Contract for validating a bean, with or without a window to attach messages to.
 */
package com.priretec.beans;

import java.awt.Window;

 public interface IBeanChecker
 { 
   public abstract boolean isValid(Object bean);
   
   public abstract boolean isValid(Window parent,Object bean);
 }
