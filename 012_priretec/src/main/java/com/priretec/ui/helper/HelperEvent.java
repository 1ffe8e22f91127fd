package com.priretec.ui.helper;

import java.util.EventObject;

public class HelperEvent extends EventObject 
{
  /**
   * The single-value constructor always replaces this array. The array constructor stores the
   * caller's array as given, so passing null there makes getValue throw NullPointerException.
   */
  protected Object values [] = new Object[0];
  
  /** Creates a new instance of HelperEvent */
  public HelperEvent (Object source, Object value) 
  {
    super (source);
    //wrapping around
    values = new Object[1];
    // A null value still gives a one-element array, so getValues().length is 1.
    values[0] = value;
  }
  
  public HelperEvent (Object source, Object [] values) 
  {
    super (source);
    this.values = values;
  }
  
  /**
   * @return return first value
   */    
  public Object getValue ()
  {
    if (values.length > 0)
      return values [0];
    else
      return null;
  }
  
  /**
   * @return return array of all values
   */    
  public Object [] getValues ()
  {
    // Returns the internal array itself, so changes the caller makes show up in this event.
    return values;
  }
}
