/*
 * Supplies JavaBeans metadata for Source: the bean is hidden, it is named for display, and its
 * properties are ordered field first, then text. The field property gets a DocFieldEditor as its
 * editor. Both classes are looked up by name the first time they are needed and then cached in
 * static fields shared by every instance.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SourceBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    static Class sourceClass;
    static Class docFieldEditorClass;
    /**
     * The first instance loads Source by name and stores it in the static cache; later instances
     * reuse the cached class.
     */
    Class bean = sourceClass == null ? (sourceClass = classOf("com.priretec.courier.doc.vfield.Source")) : sourceClass;

    public SourceBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName("Источники");
        desc.setShortDescription("Источники");
        desc.setHidden(true);
        // ListDescription and PropertyOrder are extra named attributes stored on the descriptor
        // for tools that read them.
        desc.setValue("ListDescription", "Источники");
        desc.setValue("PropertyOrder", new String[]{"field", "text"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd = new PropertyDescriptor("field", bean);
            pd.setDisplayName("Поле");
            pd.setPropertyEditorClass(docFieldEditorClass == null ? (docFieldEditorClass = classOf("com.priretec.beans.editors.DocFieldEditor")) : docFieldEditorClass);
            list.addElement(pd);
            pd = new PropertyDescriptor("text", bean);
            pd.setDisplayName("Текст");
            list.addElement(pd);
            PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            // An IntrospectionException, for example a property without matching accessors,
            // becomes an Error, so callers get no checked exception.
            throw new Error(e.toString());
        }
    }

    /**
     * Index 0 is the field descriptor, the first one added to the array.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }

    /**
     * A missing class becomes a NoClassDefFoundError with the original exception as its cause; any
     * throwable is then thrown on unchanged through rethrow.
     */
    static Class classOf(String className) {
        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The cast to T is unchecked, so any throwable, checked or not, is thrown as it is. The
     * RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
