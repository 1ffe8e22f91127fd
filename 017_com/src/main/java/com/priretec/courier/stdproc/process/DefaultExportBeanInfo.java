/*
 * JavaBeans metadata for DefaultExport: a hidden bean descriptor with a localized display name and
 * the procedure list category. It exposes exactly one property, system, with its own display name.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class DefaultExportBeanInfo
    extends SimpleBeanInfo
    implements IBeanConstants {

    Class bean = com.priretec.courier.stdproc.process.DefaultExport.class;

    public DefaultExportBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);

        desc.setDisplayName("Процедура \"Экспорт документа\"");
        desc.setShortDescription(desc.getDisplayName());
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // Names the same single property that getPropertyDescriptors builds.
        desc.setValue("PropertyOrder", new String[]{
            "system"});

        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd = null;

            // Introspection looks up getSystem and setSystem on DefaultExport. If they cannot be
            // resolved, the IntrospectionException is rethrown below as an Error.
            pd = new PropertyDescriptor("system", bean);
            pd.setDisplayName("Имя системы экспорта");
            list.addElement(pd);

            PropertyDescriptor rv[] = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        }
        catch (IntrospectionException ex) {
            throw new Error(ex.toString());
        }
    }

    public int getDefaultPropertyIndex() {
        // Index 0 is the system property, the only entry in the returned array.
        return 0;
    }

}
