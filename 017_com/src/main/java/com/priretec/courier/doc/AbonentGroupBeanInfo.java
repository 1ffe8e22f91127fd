/*
 * Supplies JavaBeans introspection metadata for AbonentGroup. It gives a display name and
 * description for the bean and exposes a single property, "name", with its label and tooltip text,
 * so bean-aware editors show only that property.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class AbonentGroupBeanInfo extends SimpleBeanInfo {

    /**
     * Resolved once when the class initialises, using this class's own cache field and loader.
     */
    private static final Class beanClass = AbonentGroupBeanInfo.abonentGroupClass == null
            ? (AbonentGroupBeanInfo.abonentGroupClass = loadClass("com.priretec.courier.doc.AbonentGroup"))
            : AbonentGroupBeanInfo.abonentGroupClass;

    public AbonentGroupBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Группа абонентов");
        desc.setShortDescription("Группа абонентов");
        // The custom "PropertyOrder" value lists the properties in display order; "name" is the
        // only one.
        desc.setValue("PropertyOrder", new String[] {"name"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] rv = null;
        try {
            ArrayList list = new ArrayList();
            PropertyDescriptor pd;
            // Builds the descriptor from the getName and setName accessors on AbonentGroup; if
            // either were missing, an IntrospectionException would be thrown.
            pd = new PropertyDescriptor("name", beanClass);
            pd.setDisplayName("Наименование");
            pd.setShortDescription("Наименование группы абонентов");
            list.add(pd);
            rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
        }
        catch (IntrospectionException e) {
            // Can't happen, property names are fixed at compile time.
            throw new Error(e.toString());
        }
        return rv;
    }

    /**
     * Index 0 points at the "name" descriptor, the only entry in the array returned above.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

    static Class abonentGroupClass;

    static Class loadClass(String className) {
      Class c = null;
      try {
        c = Class.forName(className);
      }
      catch (ClassNotFoundException ex) {
        NoClassDefFoundError error = new NoClassDefFoundError();
        error.initCause(ex);
        throw error;
      }
      return c;
    }

}
