/*
 * JavaBeans metadata for ProcessResultLog: a hidden descriptor with a localized name, the
 * procedure list category and no editable properties.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ProcessResultLogBeanInfo
    extends SimpleBeanInfo
    implements IBeanConstants {

    Class bean = com.priretec.courier.stdproc.process.ProcessResultLog.class;
    String name = "Процедура \"Обработка журнала приёма документов\"";

    public ProcessResultLogBeanInfo() {
    }

    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);

        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");

        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // An empty array, unlike null from SimpleBeanInfo, stops automatic property introspection.
        return new PropertyDescriptor[0];
    }

    public int getDefaultPropertyIndex() {
        // -1 means there is no default property, matching the empty array.
        return -1;
    }

}
