/*
 * JavaBeans metadata for OrderByColumn, used by property editors. It supplies a localized bean
 * name, a plural caption under the custom "ListDescription" key and a "PropertyOrder" of column
 * then ascending. Two editable properties are exposed, each with a localized label and tooltip.
 */
package com.priretec.dictionary.model;

import com.priretec.dictionary.Messages;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class OrderByColumnBeanInfo extends SimpleBeanInfo {
	private static final Class beanClass = OrderByColumn.class;

	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor desc = new BeanDescriptor(beanClass);
		desc.setDisplayName(Messages.getString("OrderByColumnBeanInfo.sortingCondition")); //$NON-NLS-1$
		desc.setShortDescription(Messages.getString("OrderByColumnBeanInfo.sortingCondition")); //$NON-NLS-1$
		// "ListDescription" and "PropertyOrder" are custom attribute keys stored on the
		// descriptor; they carry no meaning for the standard Introspector itself.
		desc.setValue("ListDescription", Messages.getString("OrderByColumnBeanInfo.sortingConditions")); //$NON-NLS-1$ //$NON-NLS-2$
		desc.setValue("PropertyOrder", new String[] { //$NON-NLS-1$
				"column", "ascending" }); //$NON-NLS-1$ //$NON-NLS-2$
		return desc;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			ArrayList list = new ArrayList();
			PropertyDescriptor pd = null;

			// PropertyDescriptor finds the accessors by name (getColumn/setColumn,
			// isAscending/setAscending); renaming them makes this throw IntrospectionException,
			// which surfaces as an Error.
			pd = new PropertyDescriptor("column", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("OrderByColumnBeanInfo.column")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("OrderByColumnBeanInfo.sortingConditionColumn")); //$NON-NLS-1$
			list.add(pd);

			pd = new PropertyDescriptor("ascending", beanClass); //$NON-NLS-1$
			pd.setDisplayName(Messages.getString("OrderByColumnBeanInfo.ascending")); //$NON-NLS-1$
			pd.setShortDescription(Messages.getString("OrderByColumnBeanInfo.ascendingSorting")); //$NON-NLS-1$
			list.add(pd);

			PropertyDescriptor[] rv = new PropertyDescriptor[list.size()];
			list.toArray(rv);
			return rv;
		} catch (IntrospectionException e) {
			throw new Error(e.toString());
		}
	}

	/**
	 * Index 0 is "column", the first descriptor in the array returned above.
	 */
	public int getDefaultPropertyIndex() {
		return 0;
	}
}
