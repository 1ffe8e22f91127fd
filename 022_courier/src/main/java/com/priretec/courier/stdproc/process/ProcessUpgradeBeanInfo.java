/*
 * Describes ProcessUpgrade to the JavaBeans introspector. The bean descriptor is hidden and
 * carries a group label and a fixed property order. The property descriptors cover the three
 * format properties. Each one binds a property name to the matching get/set pair that the
 * introspector finds on ProcessUpgrade by the standard naming rules.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

public class ProcessUpgradeBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    Class<ProcessUpgrade> bean = ProcessUpgrade.class;
    String name = "\u041f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u0430 \"\u041e\u0431\u0440\u0430\u0431\u043e\u0442\u043a\u0430 \u043e\u0431\u043d\u043e\u0432\u043b\u0435\u043d\u0438\u0439\"";

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "\u041f\u0440\u043e\u0446\u0435\u0434\u0443\u0440\u044b");//group of beans
        // PropertyOrder names the same three properties that getPropertyDescriptors builds, so add
        // a new property to both places.
        desc.setValue("PropertyOrder", new String[]{
            "dateFormat", "dirFormat", "fileNameFormat"
        });
        return desc;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
            PropertyDescriptor pd;

            // This constructor looks up getDateFormat and setDateFormat on the class and throws
            // IntrospectionException if either is missing.
            pd = new PropertyDescriptor("dateFormat", bean);
            pd.setDisplayName("\u0424\u043e\u0440\u043c\u0430\u0442 \u0434\u0430\u0442\u044b");
            list.add(pd);

            pd = new PropertyDescriptor("dirFormat", bean);
            pd.setDisplayName("\u0424\u043e\u0440\u043c\u0430\u0442 \u0434\u0438\u0440\u0435\u043a\u0442\u043e\u0440\u0438\u0438");
            list.add(pd);

            pd = new PropertyDescriptor("fileNameFormat", bean);
            pd.setDisplayName("\u0424\u043e\u0440\u043c\u0430\u0442 \u0438\u043c\u0435\u043d\u0438 \u0444\u0430\u0439\u043b\u0430");
            list.add(pd);

            PropertyDescriptor rv[] = list.toArray(new PropertyDescriptor[list.size()]);
            return rv;
        } catch (IntrospectionException e) {
            // A missing accessor is a coding error, so it is rethrown as an Error rather than
            // answered with an empty or partial list.
            throw new Error(e.toString());
        }
    }

    @Override
    public int getDefaultPropertyIndex() {
        // Index 0 is dateFormat, the first descriptor added to the list.
        return 0;
    }

}
