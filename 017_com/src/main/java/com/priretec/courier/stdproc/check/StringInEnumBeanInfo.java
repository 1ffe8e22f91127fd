/*
 * Describes the StringInEnum bean to JavaBeans tools by reusing the inherited bean info and adding
 * one case-sensitivity property. The constructor points the inherited bean field at StringInEnum,
 * so the inherited descriptors are also built against that class.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

public class StringInEnumBeanInfo extends FieldInEnumBeanInfo implements
	IBeanConstants
{
  public StringInEnumBeanInfo()
  {
    bean = com.priretec.courier.stdproc.check.StringInEnum.class;
  }

  public BeanDescriptor getBeanDescriptor()
  {
    // Setting "PropertyOrder" here replaces any order the parent stored under the same key.
    BeanDescriptor desc = super.getBeanDescriptor();
    desc.setValue( "PropertyOrder", new String[]
	{
	  "values", "useCase"
	} );
    return desc;
  }

  public PropertyDescriptor[] getPropertyDescriptors()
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
      // PropertyDescriptor looks for isUseCase or getUseCase plus setUseCase on the bean class,
      // and an IntrospectionException from a missing accessor is rethrown as an Error.
      pd = new PropertyDescriptor( "useCase",
	  bean );
      pd.setDisplayName( "Учитывать регистр" );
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
