/*
 * Supplies JavaBeans metadata for the FillFromRelDict procedure: a hidden bean descriptor whose
 * property order holds only dictionaries, plus one property descriptor for it. That property is
 * described as an ordered map from String keys to DictionaryMap values. The Class objects are
 * loaded by name on first use and kept in static fields, so later instances and calls reuse them.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class FillFromRelDictBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * Evaluated for each new instance; the class is loaded only while the static cache is still
     * null.
     */
    Class bean = fillFromRelDictClass==null ?
            (fillFromRelDictClass=loadClass("com.priretec.courier.action.docedit.proc.FillFromRelDict"))
            : fillFromRelDictClass;
    String name = "Процедура \"Заполнение из справочника\"";
    static Class fillFromRelDictClass, stringClass, dictionaryMapClass;

    public BeanDescriptor getBeanDescriptor() {
        final BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        desc.setValue("PropertyOrder", new String[] {"dictionaries"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            final Vector list = new Vector();
            PropertyDescriptor pd;

            // Throws IntrospectionException, rethrown below as Error, if the bean class has no
            // matching accessors for dictionaries.
            pd = new PropertyDescriptor("dictionaries", bean);
            pd.setDisplayName("Таблица словарей");
            pd.setValue("ContentName", "Пара");
            pd.setValue("KeyName", "Словарь");
            pd.setValue("KeyType", stringClass==null ?
                    (stringClass=loadClass("java.lang.String")) : stringClass);
            pd.setValue("ValueName", "Таблицы соответствия");
            pd.setValue("ValueType", dictionaryMapClass==null ?
                    (dictionaryMapClass=loadClass("com.priretec.courier.action.docedit.proc.DictionaryMap")) : dictionaryMapClass);
            // Unlike the fields property described for FillFromDict, entries here are marked
            // ordered.
            pd.setValue("ordered", Boolean.TRUE);

            list.addElement(pd);
            final PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        return 0;
    }

    /**
     * Wraps a missing class as NoClassDefFoundError with the original exception as cause; being
     * unchecked, it can be thrown from the field initializer.
     */
    static Class loadClass(String clName) {
        try {
            return Class.forName(clName);
        } catch (ClassNotFoundException x) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(x);
        }
    }
}
