/*
 * Supplies JavaBeans metadata for HTTPAccessContextFSS. The bean descriptor carries a display
 * name, a description, the parent bean's descriptor and properties under named keys, and a
 * preferred property order. getPropertyDescriptors describes the address, port and both timeouts.
 * The default index points at the address, which is the first element.
 */
package com.priretec.courier.si.transport.http;

import com.priretec.courier.si.transport.ProxyAccessContextBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public class HTTPAccessContextFSSBeanInfo extends ProxyAccessContextBeanInfo 
{
	private static final Class httpBeanClass = HTTPAccessContextFSS.class;
	private static final int propertyServerAddress = 0;

	
	public BeanDescriptor getBeanDescriptor() 
	{
		BeanDescriptor desc = new BeanDescriptor(httpBeanClass);
		desc.setDisplayName("Настройки HTTP для ФСС");
		desc.setShortDescription("Обмен файлами по HTTP (TCP) для ФСС");
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());
		// These names and their order match the descriptors that getPropertyDescriptors builds.
		desc.setValue("PropertyOrder", new String[]{"serverAddress", "serverPort", "connectionTimeOut", "readTimeOut"});
		desc.setValue("ParentBeanDescriptor", super.getBeanDescriptor());
		desc.setValue("ParentProperties", super.getPropertyDescriptors());

		return desc;
	}

	
	public PropertyDescriptor[] getPropertyDescriptors() 
	{
		try 
		{
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(4);
			
			// The constructor finds getServerAddress and setServerAddress by the JavaBeans naming
			// rules. If either is missing it throws IntrospectionException.
			PropertyDescriptor pd = new PropertyDescriptor("serverAddress", httpBeanClass);
			pd.setDisplayName("Адрес сервера HTTP ФСС");
			pd.setShortDescription("Адрес сервера HTTP ФСС");
			list.add(pd);
			
			pd = new PropertyDescriptor("serverPort", httpBeanClass);
			pd.setDisplayName("Порт сервера HTTP");
			pd.setShortDescription("Порт сервера HTTP");
			list.add(pd);
			
			pd = new PropertyDescriptor("connectionTimeOut", httpBeanClass);
			pd.setDisplayName("Время ожидания соединения с сервером");
			pd.setShortDescription("Время ожидания соединения с сервером");
			list.add(pd);

			pd = new PropertyDescriptor("readTimeOut", httpBeanClass);
			pd.setDisplayName("Время ожидания ответа сервера");
			pd.setShortDescription("Время ожидания ответа сервера");
			list.add(pd);
			
		
		 	PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
    			
	  	} catch (IntrospectionException ex) 
	  	{
	        // Only the exception's text is kept. The cause is not chained, and callers get an
	        // unchecked Error.
	        throw new Error(ex.toString());
	    }
	}	

	public int getDefaultPropertyIndex() 
	{
        // Index 0 is serverAddress because it is added first; change this if the order of the list
        // changes.
        return propertyServerAddress;
	}

}
