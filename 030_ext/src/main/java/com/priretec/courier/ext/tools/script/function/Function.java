/*
 * Base of the script functions. getFunction loads a subclass by name, an init overload receives
 * the arguments, and the subclass stores its result in value for getValue to return.
 * init(Object[]) picks the subclass's public init overload that matches the arguments' runtime
 * types.
 */
package com.priretec.courier.ext.tools.script.function;

import com.priretec.courier.ext.tools.script.Tag;

public class Function {

  private static String PACKAGE_NAME = Function.class.getPackage().getName() + '.';
  
  protected Object value;
 
  Function() {}
 
  public Object getValue() {
    return value;
  }
  
  public boolean isTagFunction(){
    return false;
  }
 
  // Loads the function class of this package whose name is the capitalized function name
  public static Function getFunction(String name) throws Exception {
    // For example "sum" and "SUM" both become "Sum", and a one-letter name is just upper-cased.
    name = name.length()>1 ? (name.substring(0,1).toUpperCase()+name.substring(1).toLowerCase()) : name.toUpperCase();
    return (Function)Class.forName(PACKAGE_NAME + name).newInstance();
  }
  
  public void init(Tag[] tags) throws Exception{
  }
  
  public void init(Object[] params) throws Exception{
    // Every CharSequence is looked up as CharSequence, so a String finds init(CharSequence). Other
    // types must match exactly: Integer does not find an int parameter, and a null element throws
    // NullPointerException.
    Class[] types = new Class[params.length];
    for (int i = 0; i < types.length; i++) {
      Class c = params[i].getClass();
      if( params[i] instanceof CharSequence){
        c = CharSequence.class;
      }
      types[i] = c;
    }
    getClass().getMethod("init", types).invoke(this, params);
  }
}
