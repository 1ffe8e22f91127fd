/*
 * Supplies JavaBeans metadata for Condition, so editing tools show its dictionary, field name and
 * value properties with display names. Subclasses reassign the package-visible bean field in their
 * constructors, and the same descriptor code then describes their class.
 */
package com.priretec.courier.stdproc.check.conditions;

import com.priretec.beans.IBeanConstants;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class ConditionBeanInfo
    extends SimpleBeanInfo
    implements IBeanConstants
{
  Class bean = com.priretec.courier.stdproc.check.conditions.Condition.class;

  /**
   * Gets this BeanDescriptor
   *
   * @return BeanDescriptor
   */
  public java.beans.BeanDescriptor getBeanDescriptor()
  {
    java.beans.BeanDescriptor desc = new java.beans.BeanDescriptor( bean );
    String name = "Условие";
    desc.setDisplayName( name );
    desc.setShortDescription( name );
    // The descriptor is marked hidden, and it carries a list caption and a property order as named
    // values.
    desc.setHidden( true );
    desc.setValue( "ListDescription", "Условия" );
    desc.setValue( "PropertyOrder", new String[]
	{
	  "dictionary", "fieldName", "value"
	} );
    return desc;
  }

  public int getDefaultPropertyIndex()
  {
    // Index 0 is the first descriptor returned below, "dictionary".
    return 0;
  }

  /**
   * Gets this PropertyDescriptors
   *
   * @return PropertyDescriptor[]
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors()
  {
    try
    {
      Vector list = new Vector();
      // Each PropertyDescriptor finds getX and setX on the current bean class. A missing accessor
      // raises IntrospectionException, which is turned into an Error below.
      PropertyDescriptor pd = new PropertyDescriptor( "dictionary", bean );
      pd.setDisplayName( "Имя словаря" );
      list.addElement( pd );
      pd = new PropertyDescriptor( "fieldName", bean );
      pd.setDisplayName( "Имя поля" );
      list.addElement( pd );
      pd = new PropertyDescriptor( "value", bean );
      pd.setDisplayName( "Значение" );
      list.addElement( pd );
      PropertyDescriptor[] rv = new PropertyDescriptor[ list.size() ];
      list.copyInto( rv );
      return rv;
    }
    catch( IntrospectionException e )
    {
      throw new Error( e.toString() );
    }
  }
}
