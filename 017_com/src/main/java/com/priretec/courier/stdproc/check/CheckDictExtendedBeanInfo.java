/*
 * Bean info for the extended dictionary check, built on the parent's. The constructor points the
 * inherited bean field at CheckDictExtended. The bean descriptor inserts "conditions" into the
 * property order, and the property descriptors are the parent's five followed by one for the
 * conditions.
 */
package com.priretec.courier.stdproc.check;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;

public class CheckDictExtendedBeanInfo extends CheckDictBeanInfo
{

    public CheckDictExtendedBeanInfo()
    {
        // Runs after the parent's field initializer has set bean to CheckDict, so this replaces
        // it; the parent's methods then describe CheckDictExtended.
        bean = checkDictExtendedClass != null ? checkDictExtendedClass : (checkDictExtendedClass = classForName("com.priretec.courier.stdproc.check.CheckDictExtended"));
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = super.getBeanDescriptor();
        // Replaces the parent's whole order array, placing conditions between fields and
        // allowEmpty.
        desc.setValue("PropertyOrder", new String[] {
            "dataName", "keyDocFields", "keyDictFields", "fields", "conditions","allowEmpty"
        });
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
        java.util.ArrayList list = new ArrayList();
        // The parent builds its descriptors against the current bean field, so they refer to the
        // extended class.
        PropertyDescriptor descriptors[] = super.getPropertyDescriptors();
        for(int i = 0; i < descriptors.length; i++)
            list.add(descriptors[i]);

        try
        {
            PropertyDescriptor pd = new PropertyDescriptor("conditions", bean);
            pd.setDisplayName("Условия");
            pd.setValue("ContentName", "Условие");
            // The element class of the conditions list is Condition, loaded by name and cached in
            // a static field.
            pd.setValue("ContentType", conditionClass != null ? conditionClass : (conditionClass = classForName("com.priretec.courier.stdproc.check.conditions.Condition")));
            // Conditions are marked as unordered.
            pd.setValue("ordered", java.lang.Boolean.FALSE);
            list.add(pd);
        }
        catch(IntrospectionException e)
        {
            throw new Error(e.toString());
        }
        return (PropertyDescriptor[])list.toArray(new PropertyDescriptor[list.size()]);
    }

    /**
     * This static method hides the parent's identical one, so calls written in this class resolve
     * here.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
        }
    }

    static Class checkDictExtendedClass;
    static Class conditionClass;
}
