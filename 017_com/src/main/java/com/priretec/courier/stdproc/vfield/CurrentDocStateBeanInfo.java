/*
 * Describes the CurrentDocState procedure to JavaBeans tools. It has a display name, a hidden
 * flag, a list category and no editable properties.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class CurrentDocStateBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * The class is loaded by name once and then cached in the static field for later instances.
     */
    Class bean = cachedCurrentDocStateClass == null ? (cachedCurrentDocStateClass = loadClass("com.priretec.courier.stdproc.vfield.CurrentDocState")) : cachedCurrentDocStateClass;
    String name = "Процедура \"Статус документа\"";

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        // Hidden keeps the descriptor out of general bean lists, while ListDescription files it
        // under the Russian heading for procedures.
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty array, unlike SimpleBeanInfo's default null, tells introspection that the bean
        // exposes no properties at all.
        return new PropertyDescriptor[] {};
    }

    public int getDefaultPropertyIndex() {
        return 0;
    }

    static Class cachedCurrentDocStateClass;
    static Class loadClass(java.lang.String s) {
        try {
            return java.lang.Class.forName(s);
        } catch(java.lang.ClassNotFoundException _ex) {
            // A missing class becomes NoClassDefFoundError, with the ClassNotFoundException kept
            // as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
        }
    }

}
