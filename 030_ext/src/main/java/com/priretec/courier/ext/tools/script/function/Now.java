/*
 * Like Date, but the no-argument form gives the current moment, time included.
 */
package com.priretec.courier.ext.tools.script.function;

public class Now extends Date{
  
  public void init(){
    value = new java.util.Date();
  }
  
}
