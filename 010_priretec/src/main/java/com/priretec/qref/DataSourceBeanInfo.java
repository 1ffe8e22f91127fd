package com.priretec.qref;

import com.priretec.qrefui.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes DataSource properties for the bean editor. propList has no descriptor here, so it is
 * not offered for editing.
 */
public class DataSourceBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = DataSource.class;

	/**
	 * Вводим описание класса
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		// ListDescription, PropertyOrder and CreationOnly are named values stored on the
		// descriptors, so whatever reads them must use the same keys.
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getString("DataSourceBeanInfo.dataSource")); //$NON-NLS-1$
		desc.setShortDescription(Messages.getString("DataSourceBeanInfo.dataSource")); //$NON-NLS-1$
		// указываем, что не показывать в списке классов
		desc.setHidden(true);
		// строка-заголовок списка объектов
		desc.setValue("ListDescription", Messages.getString("DataSourceBeanInfo.dataSources")); //$NON-NLS-1$ //$NON-NLS-2$
		// установим порядок свойств для редактирования
		desc.setValue("PropertyOrder", new String[]{ //$NON-NLS-1$
			"systemName", "systemDB", "driver", "dbURL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"charSet", "user", "password" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		});

		return desc;
	}

	/**
	 * Определяем свойства
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Each PropertyDescriptor looks up the getter and setter by name. A renamed accessor
		// throws IntrospectionException, which is rethrown as Error with the cause kept.
		try {
			List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();

			PropertyDescriptor pd;

			// systemName
			pd = new PropertyDescriptor("systemName", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.systemName")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.systemName")); //$NON-NLS-1$
			// свойство, доступное только при создании
			pd.setValue("CreationOnly", Boolean.TRUE); //$NON-NLS-1$
			list.add(pd);

			// systemDB
			pd = new PropertyDescriptor("systemDB", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.system")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.useProgramDB")); //$NON-NLS-1$
			list.add(pd);

			// driver
			pd = new PropertyDescriptor("driver", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.driver")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.usedDriver")); //$NON-NLS-1$
			list.add(pd);

			// dbURL
			pd = new PropertyDescriptor("dbURL", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.sourceName")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.dataSourceName")); //$NON-NLS-1$
			list.add(pd);

			// charSet
			pd = new PropertyDescriptor("charSet", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.encoding")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.codePage")); //$NON-NLS-1$
			list.add(pd);

			// user
			pd = new PropertyDescriptor("user", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.user")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.user")); //$NON-NLS-1$
			list.add(pd);

			// password
			pd = new PropertyDescriptor("password", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DataSourceBeanInfo.password")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DataSourceBeanInfo.password")); //$NON-NLS-1$
			list.add(pd);


			// Array order follows the list above, which here matches PropertyOrder.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);

			return rv;
		} catch (IntrospectionException e) {
			throw (Error)new Error(e.toString()).initCause(e);
		}
	}

	/**
	 * Индекс свойства по умолчанию
	 */
	@Override
	public int getDefaultPropertyIndex() {
		// This indexes the array from getPropertyDescriptors, so 0 is systemName.
		return 0;
	}
}
