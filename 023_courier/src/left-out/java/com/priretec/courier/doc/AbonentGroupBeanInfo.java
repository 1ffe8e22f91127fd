/*
 * Describes the AbonentGroup bean to JavaBeans introspection for the detail form: it exposes one
 * property, name, with display texts, lists it in the PropertyOrder attribute and makes it the
 * default property.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Для работы с детальной формой.
 */
public class AbonentGroupBeanInfo extends SimpleBeanInfo
{
    /** Описываемый бин. */
    private static final Class<AbonentGroup> beanClass = AbonentGroup.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Группа корреспондентов"); //$NON-NLS-1$
        desc.setShortDescription("Группа корреспондентов"); //$NON-NLS-1$
        desc.setValue("PropertyOrder", new String[] {"name"}); //$NON-NLS-1$
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // The constructor looks up the read and write accessors for name on AbonentGroup and
            // throws IntrospectionException if either is missing; that case is rethrown as an
            // Error that carries only the exception text.
            PropertyDescriptor pd = new PropertyDescriptor("name", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Наименование"); //$NON-NLS-1$
            pd.setShortDescription("Наименование группы корреспондентов"); //$NON-NLS-1$
            return new PropertyDescriptor[] {pd};
        }
        catch(IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        return 0;
    }

}
