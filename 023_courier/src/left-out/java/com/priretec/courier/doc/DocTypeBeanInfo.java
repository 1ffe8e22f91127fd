/*
 * Supplies JavaBeans metadata for DocType: a bean descriptor with singular and plural display
 * names and a PropertyOrder list, plus seven property descriptors built in the same order as that
 * list. Some descriptors carry extra named attributes (CreationOnly, showInEdit, showInList) for
 * whatever component reads them. The default property index points at the first descriptor,
 * systemName.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Информация для показа типа документа.
 */
public class DocTypeBeanInfo extends SimpleBeanInfo
{
    /** Описываемый бин. */
    private static final Class<DocType> beanClass = DocType.class;


    @Override
	public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Тип документа"); //$NON-NLS-1$
        desc.setShortDescription("Тип документа"); //$NON-NLS-1$
        desc.setValue("ListDescription", "Типы документов"); //$NON-NLS-1$ //$NON-NLS-2$
        // Lists the same seven property names, in the same order, as the descriptors built in
        // getPropertyDescriptors, so renaming a property means changing it in both places.
        desc.setValue("PropertyOrder", new String[] {"systemName","name","createDocLog","checkBeforeSave","saveWrong","useCurrentOrgContext","defaultRecipientList"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
        return desc;
    }


    /**
     * @see java.beans.SimpleBeanInfo#getPropertyDescriptors()
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Capacity 7 matches the number of descriptors added below; it only presizes the list,
            // so an eighth descriptor would just grow it.
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(7);
            // Each PropertyDescriptor(name, class) looks up the read and write methods for that
            // name on DocType; a missing accessor raises IntrospectionException, and then no array
            // is returned.
            PropertyDescriptor pd = new PropertyDescriptor("systemName", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Системное имя"); //$NON-NLS-1$
            pd.setShortDescription("Системное имя типа документа"); //$NON-NLS-1$
            pd.setValue("CreationOnly", Boolean.TRUE); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("name", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Наименование"); //$NON-NLS-1$
            pd.setShortDescription("Наименование типа документа"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("createDocLog", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Вести журнал"); //$NON-NLS-1$
            pd.setShortDescription("Вести журнал об обработке документа"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("checkBeforeSave", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Проверять при сохранении"); //$NON-NLS-1$
            pd.setShortDescription("Проверять содержимое документа перед сохранением"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("saveWrong", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Сохранять ошибочные"); //$NON-NLS-1$
            pd.setShortDescription("Сохранять документы, не прошедшие проверку"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("useCurrentOrgContext", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Адресаты текущей организации"); //$NON-NLS-1$
            pd.setShortDescription("Использовать адресатов только текущей организации"); //$NON-NLS-1$
            // This descriptor and the next set showInEdit to false and showInList to true, while
            // the other five set neither attribute.
            pd.setValue("showInEdit", Boolean.FALSE); //$NON-NLS-1$
            pd.setValue("showInList", Boolean.TRUE); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("defaultRecipientList", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Рассылка"); //$NON-NLS-1$
            pd.setShortDescription("Список рассылки по умолчанию"); //$NON-NLS-1$
            pd.setValue("showInEdit", Boolean.FALSE); //$NON-NLS-1$
            pd.setValue("showInList", Boolean.TRUE); //$NON-NLS-1$
            list.add(pd);

            // Copies the list into an exactly sized array, so the result holds the seven
            // descriptors in insertion order.
            PropertyDescriptor [] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException ex) {
            // Rethrown as an unchecked Error because the overridden method declares no checked
            // exceptions; only the exception's text is kept.
            throw new Error(ex.toString());
        }
    }

    @Override
	public int getDefaultPropertyIndex() {
        // Index 0 is systemName, the first element of the returned array.
        return 0;
    }

}
