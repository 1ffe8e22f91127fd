/*
 * Supplies JavaBeans metadata for ExternalOrg, shown in the property window: a hidden bean
 * descriptor with singular and plural display names and a PropertyOrder list, plus six property
 * descriptors built in a fixed sequence. The systemName descriptor carries the CreationOnly
 * attribute, and the default property index selects it as the first array element.
 */
package com.priretec.courier.doc;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Для показа организации в окне свойств.
 */
public class ExternalOrgBeanInfo extends SimpleBeanInfo
{
    /** Описываемый класс. */
    private static final Class<ExternalOrg> beanClass = ExternalOrg.class;

    @Override
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor desc = new BeanDescriptor(beanClass);
        desc.setDisplayName("Корреспондент"); //$NON-NLS-1$
        desc.setShortDescription("Корреспондент"); //$NON-NLS-1$
        // setHidden(true) sets the hidden flag on the bean descriptor only; none of the property
        // descriptors below are flagged hidden.
        desc.setHidden(true);
        desc.setValue("ListDescription", "Корреспонденты"); //$NON-NLS-1$ //$NON-NLS-2$
        // This order puts exchangeAgreement before sendDocLog, while getPropertyDescriptors adds
        // sendDocLog first, so the array order and this list differ at those two positions.
        desc.setValue("PropertyOrder", new String[] {"systemName","name","exchangeAgreement","sendDocLog","usesThickClient","usesThinClient"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        return desc;
    }

    @Override
	public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>(6);
            // Every descriptor needs matching read and write accessors on ExternalOrg; a missing
            // one raises IntrospectionException, and then none of the six are returned.
            PropertyDescriptor pd = new PropertyDescriptor("systemName", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Системное имя"); //$NON-NLS-1$
            pd.setShortDescription("Имя корреспондента в системе"); //$NON-NLS-1$
            pd.setValue("CreationOnly", Boolean.TRUE); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("name", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Наименование"); //$NON-NLS-1$
            pd.setShortDescription("Наименование корреспондента"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("sendDocLog", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Вести журнал"); //$NON-NLS-1$
            pd.setShortDescription("Создавать и отсылать журнал обработки документов"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("exchangeAgreement", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Форматы обмена"); //$NON-NLS-1$
            pd.setShortDescription("Соглашение о форматах обмена"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("usesThickClient", beanClass); //$NON-NLS-1$
            pd.setDisplayName("\"Классический\" клиент"); //$NON-NLS-1$
            pd.setShortDescription("Обмен через \"классический\" клиент (файлами)"); //$NON-NLS-1$
            list.add(pd);

            pd = new PropertyDescriptor("usesThinClient", beanClass); //$NON-NLS-1$
            pd.setDisplayName("Web-клиент"); //$NON-NLS-1$
            pd.setShortDescription("Обмен через Пример-Почта (доступ через Web)"); //$NON-NLS-1$
            list.add(pd);

            // Sized from the list, so the array holds exactly the six descriptors added above, in
            // insertion order.
            PropertyDescriptor [] rv = new PropertyDescriptor[list.size()];
            list.toArray(rv);
            return rv;
        }
        catch(IntrospectionException ex) {
            // Converted to an Error carrying only the exception text, since the override cannot
            // throw the checked exception.
            throw new Error(ex.toString());
        }
    }

    @Override
	public int getDefaultPropertyIndex() {
        return 0;
    }
}
