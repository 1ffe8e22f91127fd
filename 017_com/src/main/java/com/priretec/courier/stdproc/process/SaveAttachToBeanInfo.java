/*
 * JavaBeans metadata for SaveAttachTo, used by introspection to present the step in an editor. The
 * bean class is resolved by name once and cached in a static field. The descriptor is hidden and
 * carries a list category and a property order. Two properties are described, directory format and
 * file-name format.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class SaveAttachToBeanInfo extends SimpleBeanInfo implements IBeanConstants {
    /**
     * The class is loaded by name the first time any BeanInfo instance is created, and the static
     * cache is reused afterwards; a missing class surfaces as NoClassDefFoundError.
     */
    Class bean = saveAttachToClass == null? (saveAttachToClass = loadClass("com.priretec.courier.stdproc.process.SaveAttachTo")): saveAttachToClass;
    String name = "Процедура \"Сохранить поступившие вложения в указаный каталог\"";

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // These names must match the property names given to the PropertyDescriptors below.
        desc.setValue("PropertyOrder", new String[] {"dirFormat", "fileNameFormat"});
        return desc;
    }

    /**
     * Each name must match a getX/setX pair on SaveAttachTo, here getDirFormat/setDirFormat and
     * getFileNameFormat/setFileNameFormat, or the constructor throws IntrospectionException, which
     * is rethrown as an Error.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd = new PropertyDescriptor("dirFormat", bean);
            pd.setDisplayName("Формат директории");
            list.addElement(pd);

            pd = new PropertyDescriptor("fileNameFormat", bean);
            pd.setDisplayName("Формат имени файла");
            list.addElement(pd);

            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }


    /**
     * Index 0 is dirFormat, the first descriptor added above.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
    
    static Class saveAttachToClass;
    
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
