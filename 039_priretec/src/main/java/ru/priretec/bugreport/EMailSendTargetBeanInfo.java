/*
 * Gives EMailSendTarget a bean description with Russian labels. It exposes only the name and the
 * address list, in that order, so introspection reports just these two and not the deprecated
 * smtpHost and mailFrom accessors.
 */
package ru.priretec.bugreport;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Класс, инициализирующий BeanInfo для EMailSendTarget.
 * Определяет свойства targetName и mailTo для возможности редактирования
 *
 */
public class EMailSendTargetBeanInfo extends SimpleBeanInfo
{    
    private static final Class<EMailSendTarget> beanClass = EMailSendTarget.class;
    
	@Override
	public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Настройки передачи");
        desc.setShortDescription("Настройки передачи по EMail");
        // Same order as the descriptors added below, kept as a named value on the descriptor.
        desc.setValue("PropertyOrder", new String[]
    		{ "targetName","mailTo" });
        
        return desc;
    }
	
	@Override
	public PropertyDescriptor[] getPropertyDescriptors()
    {
        try
        {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(2);            
            PropertyDescriptor pd;

            pd =  new PropertyDescriptor("targetName", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование адресата");
            list.add(pd); 
            
            // Looks up getMailTo and setMailTo. Renaming either makes this constructor throw
            // IntrospectionException, which the catch below rethrows as an Error.
            pd =  new PropertyDescriptor("mailTo", beanClass);
            pd.setDisplayName("Кому");
            pd.setShortDescription("Электронный адрес в формате [userName@hostName.ru]");
            list.add(pd); 

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch (IntrospectionException e)
        {
            throw new Error(e.toString());
        }
    }    
    
    @Override
    public int getDefaultPropertyIndex()
    {
        // Index 0 is targetName.
        return 0;
    }    
}
