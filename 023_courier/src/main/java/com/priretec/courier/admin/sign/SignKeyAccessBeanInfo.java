/*
 * Supplies JavaBeans metadata for SignKeyAccess. It gives a hidden bean descriptor with display
 * texts and two custom attributes, "ListDescription" and "PropertyOrder", and a single property,
 * key, which is also the default property. The described class is looked up by name once, when
 * this class is initialised.
 */
package com.priretec.courier.admin.sign;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class SignKeyAccessBeanInfo extends SimpleBeanInfo {

    private static final Class beanClass;

    static {
        // The field is qualified with the class name because a simple-name read of a static field
        // declared further down is an illegal forward reference; since that field has no
        // initializer, the value set here is not overwritten.
        beanClass = SignKeyAccessBeanInfo.signKeyAccessClass != null ? SignKeyAccessBeanInfo.signKeyAccessClass :
                (SignKeyAccessBeanInfo.signKeyAccessClass = loadClass("com.priretec.courier.admin.sign.SignKeyAccess"));
    }

    static Class signKeyAccessClass;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Доступ к ключам подписи");
        desc.setShortDescription("Доступ к ключам подписи");
        desc.setHidden(true);
        desc.setValue("ListDescription", "Доступные ключи подписи");
        // Gives the order in which the property names should appear; here that is only key.
        desc.setValue("PropertyOrder", new String[]{"key"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            ArrayList list = new ArrayList();
            // Introspection needs a public getKey and setKey on the bean, and SignKeyAccess
            // provides both.
            PropertyDescriptor pd = new PropertyDescriptor("key", beanClass);
            pd.setDisplayName("Доступные ключи подписи");
            pd.setShortDescription("Доступные ключи подписи");
            list.add(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An IntrospectionException is rethrown as an Error that carries only its message
            // text.
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is the key descriptor, the only element of the array built above.
        return 0;
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
