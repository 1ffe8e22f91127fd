/*
 * Bean metadata for FieldInEnum, exposing only its values list as an editable property. The
 * descriptor is marked hidden. The list property carries extra keys giving a display name for each
 * element, the element type (String) and an ordered flag, which tell an editor how to treat the
 * list's entries.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class
FieldInEnumBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * The FieldInEnum class is resolved once and cached in a static field. A failed lookup becomes
     * NoClassDefFoundError.
     */
    Class bean = fieldInEnumClass == null ? fieldInEnumClass = classForName("com.priretec.courier.stdproc.check.FieldInEnum") : fieldInEnumClass;

    /** java.beans.BeanInfo Implementation */
    public BeanDescriptor
    getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);

        String name = "Процедура \"Проверка присутствия поля в списке\"";

        desc.setDisplayName(name);
        desc.setShortDescription(name);

        // Extended bean properties
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        desc.setValue("PropertyOrder",
            new String [] { "values" });

        return desc;
    } // getBeanDescriptor

    public PropertyDescriptor []
    getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd;

            // This depends on FieldInEnum's getValues and setValues pair, which works on an
            // ArrayList.
            pd = new PropertyDescriptor("values", bean);
            pd.setDisplayName("Набор значений");
            pd.setValue("ContentName", "Значение");
            pd.setValue("ContentType", 
                          (stringClass == null) ? stringClass = classForName("java.lang.String") : stringClass);
            pd.setValue("ordered", Boolean.TRUE);
            list.addElement(pd);

            PropertyDescriptor [] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An IntrospectionException, which PropertyDescriptor throws when an accessor is
            // missing, is turned into an unchecked Error.
            throw new Error(e.toString());
        } // catch
    } // getPropertyDescriptors

    public int
    getDefaultPropertyIndex() {
        // Index 0 is the only property, values.
        return 0;
    } // getDefaultPropertyIndex


    static Class fieldInEnumClass;
    static Class stringClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
