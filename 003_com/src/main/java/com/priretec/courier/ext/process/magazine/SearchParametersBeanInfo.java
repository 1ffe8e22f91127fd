/*
 * Describes SearchParameters to the bean editor: display names for the publication number, year
 * and publication date, their order under the "PropertyOrder" key, and a calendar editor for the
 * date.
 */
package com.priretec.courier.ext.process.magazine;

import ru.priretec.backup.utils.CalendarEditor;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class SearchParametersBeanInfo extends SimpleBeanInfo 
{
    private final static Class<?> beanClass = SearchParameters.class;

    public BeanDescriptor getBeanDescriptor() 
    {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Поиск журнала");
        desc.setShortDescription("Поиск журнала");
        desc.setHidden(true);
        desc.setValue("PropertyOrder", new String[] {"advertising", "year", "date"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() 
    {
        try
        {
            PropertyDescriptor advertising = new PropertyDescriptor("advertising", beanClass);
            advertising.setDisplayName("Номер публикации");

            PropertyDescriptor year = new PropertyDescriptor("year", beanClass);
            year.setDisplayName("Год");

            PropertyDescriptor date = new PropertyDescriptor("date", beanClass);
            date.setDisplayName("Дата публикации");
            date.setPropertyEditorClass(CalendarEditor.class);

            // The array order matches the "PropertyOrder" value.
            return new PropertyDescriptor[] {advertising, year, date};
        }
        catch (IntrospectionException ex)
        {
            // Introspection fails only if a named property lacks accessors, so it is raised as an
            // Error.
            throw new Error(ex.toString());
        }
    }

    public int getDefaultPropertyIndex()
    {
        // Index 0 is the advertising (publication number) property.
        return 0;
    }
}
