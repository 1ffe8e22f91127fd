/*
 * Supplies JavaBeans metadata for CheckDateDiff: a hidden descriptor with a display name, a list
 * category and an order for three properties, checkField, days and dateFormat, each with a display
 * name. The bean class is resolved by name once and cached in a static field that all instances
 * share.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckDateDiffBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    Class bean = checkDateDiffClass == null ?
            (checkDateDiffClass = classForName("com.priretec.courier.stdproc.check.CheckDateDiff")) :
            checkDateDiffClass;

    static Class checkDateDiffClass;

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        String name = "Процедура \"Проверка разности дат\"";
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // These names must match the descriptors built below; the before flag and the format
        // property are not exposed here.
        desc.setValue("PropertyOrder", new String[] {
                      "checkField", "days", "dateFormat"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd;

            // Binds to getCheckField and setCheckField, which hold the reference field name or
            // "System".
            pd = new PropertyDescriptor("checkField", bean);
            pd.setDisplayName("Поле документа");
            list.addElement(pd);

            pd = new PropertyDescriptor("days", bean);
            pd.setDisplayName("Кол-во дней");
            list.addElement(pd);

            // Binds to getDateFormat and setDateFormat, so an edit here replaces the formatter but
            // leaves the value returned by getFormat unchanged.
            pd = new PropertyDescriptor("dateFormat", bean);
            pd.setDisplayName("Формат даты");
            list.addElement(pd);

            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            // Wrapped as an Error because a mismatch between these names and the bean accessors
            // cannot be corrected at run time.
            throw new Error(e.toString());
        }
    }

    /**
     * Index 0 selects checkField, the first descriptor.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the cause
     * attached, so it can run in a field initializer.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).
                    initCause(classnotfoundexception);
        }
    }

}
