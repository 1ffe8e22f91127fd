/*
 * Describes the FillFromDict procedure to JavaBeans introspection as a hidden bean with two
 * properties, dataName and fields. The fields property is described as an unordered map whose keys
 * and values are both String. Class objects are loaded by name once and kept in static fields that
 * all instances share.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class FillFromDictBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * Runs for each new instance, but loads the class only while the static cache is still null;
     * later instances reuse it.
     */
    Class bean = beanClass==null ?
            (beanClass = loadClass("com.priretec.courier.action.docedit.proc.FillFromDict"))
            : beanClass;
    String name = "Процедура \"Вызов справочника\"";
    static Class beanClass, stringClass;

    public BeanDescriptor getBeanDescriptor() {
        final BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // Lists the same two names, in the same order, as getPropertyDescriptors returns them.
        desc.setValue("PropertyOrder", new String[] {"dataName", "fields"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            final Vector list = new Vector();
            PropertyDescriptor pd;
            // The PropertyDescriptor constructor looks up accessor methods on the bean class; if
            // they are missing, the IntrospectionException is rethrown below as Error.
            pd = new PropertyDescriptor("dataName", bean);
            pd.setDisplayName("Наименование справочника");
            list.addElement(pd);
            pd = new PropertyDescriptor("fields", bean);
            pd.setDisplayName("Соответствие полей");
            pd.setValue("ContentName", "Пара");
            pd.setValue("KeyName", "Поле словаря");
            pd.setValue("KeyType", stringClass==null ?
                    (stringClass=loadClass("java.lang.String")) : stringClass);
            pd.setValue("ValueName", "Поле документа");
            pd.setValue("ValueType", stringClass==null ?
                    (stringClass=loadClass("java.lang.String")) : stringClass);
            pd.setValue("ordered", Boolean.FALSE);
            list.addElement(pd);
            final PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 in the returned array is dataName.
        return 0;
    }

    static Class loadClass(String clName) {
        try {
            return Class.forName(clName);
        } catch (ClassNotFoundException x) {
            // Wraps ClassNotFoundException in an unchecked NoClassDefFoundError with the original
            // as cause, so the field initializer above can call this without a throws clause.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }

}
