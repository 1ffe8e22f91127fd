/*
 * Bean metadata for FieldCondition, describing its three editable properties (docField, dictField
 * and useCase) with display names and a fixed display order. The bean descriptor is marked hidden,
 * and its extended values ListDescription and PropertyOrder are set for whatever editor reads
 * them.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class
FieldConditionBeanInfo extends SimpleBeanInfo implements IBeanConstants {

    /**
     * The FieldCondition class is resolved once and cached in a static field shared by all
     * instances. A failed lookup surfaces as NoClassDefFoundError when the instance is created.
     */
    Class bean = fieldConditionClass == null ? fieldConditionClass = classForName("com.priretec.courier.stdproc.check.FieldCondition") : fieldConditionClass;

    /** ******************************************************************
     *                 java.beans.BeanInfo Implementation                 *
     ****************************************************************** */

    public BeanDescriptor
    getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(bean);

        String name = "Соответствие полей";

        desc.setDisplayName(name);
        desc.setShortDescription(name);

        // Extended bean properties
        desc.setHidden(true);
        desc.setValue("ListDescription", "Соответствия полей");
        // These names must match the descriptors built in getPropertyDescriptors and be listed in
        // the same order.
        desc.setValue("PropertyOrder",
            new String [] { "docField", "dictField", "useCase" });

        return desc;
    } // getBeanDescriptor

    public PropertyDescriptor []
    getPropertyDescriptors() {
        try {
            Vector list = new Vector();
            PropertyDescriptor pd;

            // Building each descriptor requires FieldCondition to expose a matching getter and
            // setter, such as isUseCase/setUseCase for the boolean property.
            pd = new PropertyDescriptor("docField", bean);
            pd.setDisplayName("Поле документа");
            list.addElement(pd);
            pd = new PropertyDescriptor("dictField", bean);
            pd.setDisplayName("Поле справочника");
            list.addElement(pd);
            pd = new PropertyDescriptor("useCase", bean);
            pd.setDisplayName("Учитывать регистр");
            list.addElement(pd);

            PropertyDescriptor [] rv = new PropertyDescriptor[list.size()];
            list.copyInto(rv);
            return rv;
        } catch (IntrospectionException e) {
            // If an accessor is missing, PropertyDescriptor throws IntrospectionException, which
            // is rethrown here as an unchecked Error.
            throw new Error(e.toString());
        } // catch
    } // getPropertyDescriptors


    public int
    getDefaultPropertyIndex() {
        // Index 0 is docField, the first descriptor added above.
        return 0;
    } // getDefaultPropertyIndex


    static Class fieldConditionClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
