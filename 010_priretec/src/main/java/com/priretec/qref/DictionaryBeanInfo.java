package com.priretec.qref;

import com.priretec.qrefui.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.Vector;

/**
 * Describes Dictionary properties for the bean editor. fieldList and dataSourceName have no
 * descriptor, so they are not edited here.
 */
public class DictionaryBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = Dictionary.class;

	/**
	 * Вводим описание класса
	 */
	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getString("DictionaryBeanInfo.dictionary")); //$NON-NLS-1$
		desc.setShortDescription(Messages.getString("DictionaryBeanInfo.dictionary")); //$NON-NLS-1$
		// указываем, что не показывать в списке классов
		desc.setHidden(true);
		// строка-заголовок списка объектов
		desc.setValue("ListDescription", Messages.getString("DictionaryBeanInfo.dictionaries")); //$NON-NLS-1$ //$NON-NLS-2$
		// установим порядок свойств для редактирования
		desc.setValue("PropertyOrder", new String[]{ //$NON-NLS-1$
			"dataSource", "systemName", "name", "tableName", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"largeTable", "readOnly" //$NON-NLS-1$ //$NON-NLS-2$
		});

		return desc;
	}

	/**
	 * Определяем свойства
	 */
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each descriptor resolves its getter and setter by name. A missing or renamed
			// accessor throws IntrospectionException, which is rethrown as Error.
			PropertyDescriptor pd;
			Vector list = new Vector();

			// systemName
			pd = new PropertyDescriptor("systemName", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.nameInSystem")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.nameInSystem")); //$NON-NLS-1$
			// свойство, доступное только при создании
			pd.setValue("CreationOnly", Boolean.TRUE); //$NON-NLS-1$
			list.addElement(pd);

			// name
			pd = new PropertyDescriptor("name", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.denomination")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.denomination")); //$NON-NLS-1$
			list.addElement(pd);

			// datasource
			pd = new PropertyDescriptor("dataSource", beanClass); //$NON-NLS-1$
			// dataSource is edited as an object. Its getter is XmlTransient, so in XML only the
			// datasource name is kept.
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.source")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.dataSource")); //$NON-NLS-1$
			list.addElement(pd);

			// tableName
			pd = new PropertyDescriptor("tableName", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.tableName")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.tableNameDesc")); //$NON-NLS-1$
			list.addElement(pd);

			// largeTable
			pd = new PropertyDescriptor("largeTable", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.searchMode")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.showRequestForDataSelection")); //$NON-NLS-1$
			list.addElement(pd);

			// readOnly
			pd = new PropertyDescriptor("readOnly", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("DictionaryBeanInfo.readOnly")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("DictionaryBeanInfo.readOnly")); //$NON-NLS-1$
			list.addElement(pd);

			// The array order here differs from PropertyOrder, which lists dataSource first.
			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.copyInto(rv);

			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Индекс свойства по умолчанию
	 */
	@Override
	public int getDefaultPropertyIndex() {
		// This indexes the descriptor array, so 0 is systemName, not the first PropertyOrder
		// entry.
		return 0;
	}
}
