/*
 * Describes the CheckDict bean to JavaBeans introspection. It builds a hidden bean descriptor with
 * a display name, a list category and a property order, plus five property descriptors: the
 * dictionary name, the two key-field lists, the field pairs and the empty-value flag. Collection
 * properties carry extra attributes for their element label, element class and whether order
 * matters. Class objects are looked up by name through classForName on first use and cached in
 * static fields that every instance shares.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.beans.IBeanConstants;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

public class CheckDictBeanInfo extends SimpleBeanInfo implements IBeanConstants
{
    /**
     * Evaluated on each construction: the first instance loads CheckDict by name into the static
     * cache and later ones reuse it; a subclass constructor may overwrite this field afterwards.
     */
    Class       bean = ((checkDictClass == null) ? (checkDictClass = classForName("com.priretec.courier.stdproc.check.CheckDict")) : (checkDictClass));
    String      name = "Процедура \"Проверка на соответствие справочнику\"";
    static Class checkDictClass;
    static Class stringClass;
    static Class fieldConditionClass;

    public CheckDictBeanInfo()
    {
    }

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor desc = new BeanDescriptor(bean);
        desc.setDisplayName(name);
        desc.setShortDescription(name);
        desc.setHidden(true);
        desc.setValue("ListDescription", "Процедуры");
        // These names must match the descriptors built in getPropertyDescriptors, or an editor
        // following this order finds no descriptor for a name.
        desc.setValue("PropertyOrder", new String[] {"dataName","keyDocFields","keyDictFields","fields","allowEmpty"});
        return desc;
    }

    public PropertyDescriptor[] getPropertyDescriptors()
    {
    // Any IntrospectionException from the descriptors below is rethrown as an Error carrying only
    // its message, so callers see no checked exception.
    try {
    Vector list = new Vector();
    PropertyDescriptor pd;
        // The two-argument PropertyDescriptor looks up the standard getter and setter on the bean
        // class and throws IntrospectionException when they are absent.
        pd = new PropertyDescriptor("dataName", bean);
        pd.setDisplayName("Наименование справочника");
        list.addElement(pd);
        pd = new PropertyDescriptor("keyDocFields", bean);
        pd.setDisplayName("Ключевые поля документа");
        pd.setValue("ContentName","Поле документа");
        // The element class of the key-field list is String, cached in stringClass the same way as
        // the bean class.
        pd.setValue("ContentType",(stringClass==null)?(stringClass=classForName("java.lang.String")):stringClass);
        pd.setValue("ordered",Boolean.FALSE);
        list.addElement(pd);

        pd = new PropertyDescriptor("keyDictFields", bean);
        pd.setDisplayName("Ключевые поля справочника");
        pd.setValue("ContentName","Поле справочника");
        pd.setValue("ContentType",(stringClass==null)?(stringClass=classForName("java.lang.String")):stringClass);
        pd.setValue("ordered",Boolean.FALSE);
        list.addElement(pd);
        
        pd = new PropertyDescriptor("fields", bean);
        pd.setDisplayName("Соответствие полей");
        pd.setValue("ContentName","Пара");
        pd.setValue("ContentType",(fieldConditionClass==null)?(fieldConditionClass=classForName("com.priretec.courier.stdproc.check.FieldCondition")):fieldConditionClass);
        // Unlike the two key-field lists, the field pairs are marked as ordered.
        pd.setValue("ordered",Boolean.TRUE);
        list.addElement(pd);

        pd = new PropertyDescriptor("allowEmpty", bean);
        pd.setDisplayName("Разрешать пустые значения");
        list.addElement(pd);
    
        // The Vector is copied into an array of exactly its size, in insertion order.
        PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
        list.copyInto(rv);
        return rv;
        } catch (IntrospectionException e) { throw new Error(e.toString()); }
    }

    /**
     * Index 0 is the first descriptor built, dataName.
     */
    public int getDefaultPropertyIndex() {
        return 0;
    }
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * original as its cause, so the method can be used in field initializers.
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
}
