/*
 * Property editor that lets a user pick a Condition by its simple class name. getTags lists the
 * candidates, setAsText creates a fresh instance of the chosen class, and getAsText turns the held
 * instance back into its name. Choosing a name gives a new object with default settings.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.util.ClassExplorer;
import com.priretec.util.ClassFilter;

import java.beans.PropertyEditorSupport;
import java.lang.reflect.Modifier;

public class ConditionEditor
    extends PropertyEditorSupport
{
  Object       value       = null;
  /**
   * Taken from the runtime class, so a subclass in another package would list and create classes
   * there.
   */
  protected String packageName = getClass().getPackage().getName() + ".";

  public String[] getTags()
  {
    ClassFilter filters[] =
	{
	new Filter()};
    // The filter keeps only concrete Condition subclasses: Eq and And pass, but CurrencyCondition
    // and GroupCondition do not.
    return new ClassExplorer().getClasses( "courier.jar", packageName, false,
				     filters );
  }

  public String getAsText()
  {
    if( value != null )
    {
      String className = value.getClass().getName();
      // "...conditions.Gtinteger" becomes "Gtinteger", the form setAsText expects.
      className = className.substring( className.lastIndexOf( "." ) + 1,
				      className.length() );
      System.err.println( "className = " + className );
      return className;
    }
    else
    {
      return "";
    }
  }

  public void setAsText( String text )
      throws IllegalArgumentException
  {
    if( text != null && text != "" )
    {
      try
      {
        Class c = Class.forName( this.packageName + text );
        setValue( c.newInstance() );
      }
      catch( Exception ex )
      {
        throw new IllegalArgumentException( text, ex );
      }
    }
  }

  /**
   * Gets the value of this editor as an object
   */

  public Object getValue()
  {
    return value;
  }

  /**
   * Sets the value of this editor as an object
   */
  public void setValue( Object value )
  {
    // A null value fails the instanceof test and is rejected, and only accepted values notify
    // listeners.
    if( value instanceof Condition )
    {
      this.value = value;
      firePropertyChange();
    }
    else
    {
      throw new IllegalArgumentException( "must be Condition" );
    }
  }

  static class Filter
      implements ClassFilter
  {
    public boolean accept( Class type )
    {
      return !Modifier.isAbstract( type.getModifiers() )
	  && Condition.class.isAssignableFrom( type );
    }

    public String getDescription()
    {
      return "Наследники от com.priretec.courier.stdproc.check.conditions.Condition";
    }
  }
}
