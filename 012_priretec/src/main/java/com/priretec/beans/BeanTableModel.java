/*
 * Table model over a list of beans whose columns are derived once, at construction, from JavaBeans
 * introspection of the bean class. Rows come straight from the held list. The add, delete and
 * insert methods mutate that list and fire the matching row events, so the table repaints the
 * changed rows. Editing is delegated to column infos that implement IEditableColumnInfo.
 */
package com.priretec.beans;

import com.priretec.ui.table.AbstractToolTipedTableModel;
import com.priretec.ui.table.IColumnInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BeanTableModel<T> extends AbstractToolTipedTableModel<T>
{
	private static final long serialVersionUID = -3202528359321513342L;
	private List<IColumnInfo<T>> columnInfos;
	protected List<T> list;
	private BeanInfo beanInfo;

	public BeanTableModel(Class<T> beanClass) throws IntrospectionException
	{
		this(beanClass, null);
	}

	/**
	 * The list may be null. getData then returns null until setData or addBean supplies one.
	 */
	public BeanTableModel(Class<T> beanClass, List<T> list) throws IntrospectionException
	{
		this.list = list;
		createColumnInfos(beanClass);
	}

	private void createColumnInfos(Class<T> beanClass) throws IntrospectionException
	{
		columnInfos = new LinkedList<IColumnInfo<T>>();
		beanInfo = Introspector.getBeanInfo(beanClass);
		BeanDescriptor beanDesc = beanInfo.getBeanDescriptor();
		String[] propertyOrder = (String[]) beanDesc.getValue("PropertyOrder");
		PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
		// With a "PropertyOrder" array, only the named properties become columns, in that order.
		// Without it, the introspector's descriptor order is used.
		PropertyDescriptor[] metaData = propertyOrder != null ? getOrderedProperties(propertyOrder, descriptors) : descriptors;
		for (int i = 0; i < metaData.length; i++)
		{
			PropertyDescriptor pd = metaData[i];
			// A name in the order array with no matching property yields a null entry. That entry
			// is reported on the console and skipped.
			if (pd == null)
			{
				System.out.println("NULLLL: " + beanClass.getCanonicalName());
				continue;
			}
			Boolean showInList = (Boolean) pd.getValue("showInList");
			// A property becomes a column unless it is hidden, expert, or carries
			// showInList=false. A missing showInList counts as true.
			if (!pd.isHidden() && !pd.isExpert() && (showInList == null || showInList.booleanValue()))
				columnInfos.add((IColumnInfo) new BeanColumnInfo(pd));
		}
	}

	/**
	 * Builds a name-to-descriptor map and then looks up each ordered name. For example, order
	 * {"b","a","x"} over properties a, b, c gives [b, a, null]: c is dropped and x becomes null. A
	 * name repeated in the order appears twice in the result.
	 */
	private PropertyDescriptor[] getOrderedProperties(String[] propertyOrder, PropertyDescriptor[] descriptors)
	{
		Map<String, PropertyDescriptor> tbl = new LinkedHashMap<String, PropertyDescriptor>(descriptors.length);
		for (int i = 0; i < descriptors.length; i++)
			tbl.put(descriptors[i].getName(), descriptors[i]);
		PropertyDescriptor[] result = new PropertyDescriptor[propertyOrder.length];
		for (int i = 0; i < propertyOrder.length; i++)
			result[i] = tbl.get(propertyOrder[i]);
		return result;
	}

	@Override
	public List<IColumnInfo<T>> getColumnsInfo()
	{
		return columnInfos;
	}

	@Override
	public List<T> getData()
	{
		return list;
	}

	@Override
	public void setData(List<T> list)
	{
		this.list = list;
		fireTableDataChanged();
	}

	/**
	 * Returns null for a row outside 0..size-1 rather than throwing.
	 */
	public T getBean(int row)
	{
		T result = null;
		if (row >= 0 && row < list.size())
			result = list.get(row);
		return result;
	}

	/**
	 * Creates the list lazily on the first add. The new bean is always appended, so the
	 * inserted-row event covers only the last index.
	 */
	public void addBean(T bean)
	{
		if (list == null)
			list = new ArrayList<T>(1);
		list.add(bean);
		int index = list.size() - 1;
		fireTableRowsInserted(index, index);
	}

	/**
	 * The index follows List.remove bounds. The event is fired only after the removal succeeds.
	 */
	public void deleteBean(int index)
	{
		list.remove(index);
		fireTableRowsDeleted(index, index);
	}

	public void insertBeanAt(int index, T bean)
	{
		list.add(index, bean);
		fireTableRowsInserted(index, index);
	}

	/**
	 * Only columns whose info implements IEditableColumnInfo can be editable, and only if that
	 * info says so. Every other column is read-only.
	 */
	@Override
	public boolean isCellEditable(int row, int column)
	{
		boolean result = false;
		IColumnInfo<T> info = (IColumnInfo) getColumnsInfo().get(column);
		if (info instanceof IEditableColumnInfo)
			result = ((IEditableColumnInfo) info).isColumnEditable();
		return result;
	}

	/**
	 * Hands the bean of that row to the column info, which writes the value into it. Columns
	 * without IEditableColumnInfo ignore the edit.
	 */
	@Override
	public void setValueAt(Object value, int row, int column)
	{
		IColumnInfo<T> info = (IColumnInfo) getColumnsInfo().get(column);
		if (info instanceof IEditableColumnInfo)
			((IEditableColumnInfo) info).setValueAt(getData().get(row), value);

	}

	public BeanDescriptor getBeanDescriptor()
	{
		return beanInfo.getBeanDescriptor();
	}
}
