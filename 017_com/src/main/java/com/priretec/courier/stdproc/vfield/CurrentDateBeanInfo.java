/*
 * Describes the CurrentDate procedure to JavaBeans tools. It gives the class, a display name, a
 * hidden flag, a list category and one editable property, dateFormat. The class and name sit in
 * instance fields, so CurrentDateTimeBeanInfo reuses getBeanDescriptor after its constructor
 * replaces them.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CurrentDateBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * The class is loaded by name once and kept in a static field, and later instances reuse it. A
     * subclass constructor runs after this initializer and can overwrite bean.
     */
    Class bean = cachedCurrentDateClass == null ? (cachedCurrentDateClass = loadClass("com.priretec.courier.stdproc.vfield.CurrentDate")) : cachedCurrentDateClass;
    String name = "Процедура \"Текущая дата\"";

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        // Hidden keeps the descriptor out of general bean lists, while ListDescription files it
        // under the Russian heading for procedures.
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // PropertyOrder names the only property, which matches getPropertyDescriptors.
        desc.setValue("PropertyOrder", new String[] {
            "dateFormat"
        });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd;

            // Introspection needs getDateFormat and setDateFormat on the bean class; if they are
            // missing, the IntrospectionException is rethrown below as an Error.
            pd = new PropertyDescriptor("dateFormat", bean);
            pd.setDisplayName("Формат даты");
            list.addElement(pd);

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is dateFormat, the single descriptor returned.
        return 0;
    }

    static Class cachedCurrentDateClass;
    static Class loadClass(java.lang.String s) {
        try {
            return java.lang.Class.forName(s);
        } catch(java.lang.ClassNotFoundException _ex) {
            // A missing class is turned into NoClassDefFoundError, with the ClassNotFoundException
            // kept as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(_ex);
        }
    }
}
