/*
 * Extends the Condition bean metadata with the editable group list of a GroupCondition. The
 * constructor retargets bean to GroupCondition, so both the inherited descriptors and the group
 * descriptor resolve their accessors on it.
 */
package com.priretec.courier.stdproc.check.conditions;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

public class GroupConditionBeanInfo
    extends ConditionBeanInfo
{
  public GroupConditionBeanInfo()
  {
    bean = com.priretec.courier.stdproc.check.conditions.GroupCondition.class;
  }

  /**
   * Gets this BeanDescriptor
   *
   * @return BeanDescriptor
   */
  public java.beans.BeanDescriptor getBeanDescriptor()
  {
    java.beans.BeanDescriptor desc = super.getBeanDescriptor();
    // "group" is listed last, after the three inherited properties.
    desc.setValue( "PropertyOrder", new String[]
	{
	  "dictionary", "fieldName", "value",
	  "group"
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
      pd = new PropertyDescriptor( "group",
				   bean );
      pd.setDisplayName( "Группа условий" );
      // These named values give tools that read the descriptor a caption and an element type for
      // the list entries, and they mark the list as ordered.
      pd.setValue( "ContentName", "Условие" );
      pd.setValue( "ContentType", Condition.class );
      pd.setValue( "ordered", Boolean.TRUE );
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
