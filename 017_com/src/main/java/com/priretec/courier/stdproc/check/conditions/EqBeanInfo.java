/*
 * Adds Eq's three boolean text options to the inherited Condition bean metadata. The constructor
 * retargets bean at Eq, so the inherited dictionary, field name and value descriptors are built
 * against Eq too.
 */
package com.priretec.courier.stdproc.check.conditions;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

public class EqBeanInfo
    extends ConditionBeanInfo
{
  public EqBeanInfo()
  {
    bean = com.priretec.courier.stdproc.check.conditions.Eq.class;
  }

  /**
   * Gets this BeanDescriptor
   *
   * @return BeanDescriptor
   */
  public java.beans.BeanDescriptor getBeanDescriptor()
  {
    java.beans.BeanDescriptor desc = super.getBeanDescriptor();
    // Replaces the inherited order, with the three new properties placed after the inherited ones.
    desc.setValue( "PropertyOrder", new String[]
	{
	  "dictionary", "fieldName", "value",
	  "useCase", "alltrim", "doubleSpaces"
    } );
    return desc;
  }

  /**
   * Gets this PropertyDescriptors
   *
   * @return PropertyDescriptor[]
   */
  public java.beans.PropertyDescriptor[] getPropertyDescriptors()
  {
    ArrayList list = new ArrayList();
    PropertyDescriptor pd;
    PropertyDescriptor[] descs = super.getPropertyDescriptors();
    for( int i = 0; i < descs.length; i++ )
    {
      list.add( descs[ i ] );
    }
    try
    {
      // For a boolean property, PropertyDescriptor accepts isUseCase as the reader, which matches
      // the is-getters on Eq.
      pd = new PropertyDescriptor( "useCase",
	  bean );
      pd.setDisplayName( "Учитывать регистр" );
      list.add( pd );
      pd = new PropertyDescriptor( "alltrim",
	  bean );
      pd.setDisplayName( "Убрать пробелы с обоих концов" );
      list.add( pd );
      pd = new PropertyDescriptor( "doubleSpaces",
	  bean );
      pd.setDisplayName( "Убрать двойные пробелы" );
      list.add( pd );
    }
    catch( IntrospectionException e )
    {
      throw new Error( e.toString() );
    }

    return ( PropertyDescriptor[] ) list.toArray( new PropertyDescriptor[ list
	.size() ] );
  }

}
