/*
 * Describes ClassMaker to java.beans introspection: ClassMakerCustomizer is its customizer, and it
 * has a single property, core, which is also the default property.
 */
package com.priretec.beans.maker;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Класс BeanInfo для {@link ClassMaker}.
 */
public class ClassMakerBeanInfo extends SimpleBeanInfo {

    // фабрикуемый класс
    private static final Class bean = ClassMaker.class;

    /**
     * Получает описание бина.
     */
    public BeanDescriptor getBeanDescriptor() {
        return new BeanDescriptor( bean, ClassMakerCustomizer.class );
    }

    /**
     * Получает описание свойств.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();

            // The two-argument constructor binds core to getCore and setCore on ClassMaker and
            // throws IntrospectionException if either accessor is missing; the catch below
            // rethrows that as an Error.
            PropertyDescriptor pd = new PropertyDescriptor( "core", bean );
            pd.setDisplayName("\u0418\u043c\u044f \u043a\u043b\u0430\u0441\u0441\u0430");
            list.addElement(pd);
            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    /**
     * Получает индекс дескриптора свойства,
     * отображаемый по умолчанию.
     */
    public int getDefaultPropertyIndex() {
        // Index 0 is the core descriptor, the only one returned.
        return 0;
    }
} // class ClassMakerBeanInfo
