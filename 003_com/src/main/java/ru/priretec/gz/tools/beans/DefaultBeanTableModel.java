package ru.priretec.gz.tools.beans;

import com.priretec.ui.table.IToolTipedTableModel;
import com.priretec.util.Msg;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import ru.priretec.gz.tools.util.Collections;

/**
 * Реализация по умолчанию модели таблицы.
 * Каждое значение ячейки представляет собой значение свойства бина с данным индексом строки, и данным столбцом.
 * Набор свойств бина и их порядок определяются возможностями интроспекции бина, и помощи соответствующей дополнительной информации в классе бина.
 * 
 * @param <T> тип бина
 */
public class DefaultBeanTableModel<T extends Bean> extends AbstractTableModel implements BeanTableModel<T>, IToolTipedTableModel {
	/** Информация об обсуждаемом бине */
	protected BeanInfo beanInfo;
	/** Дескрипторы свойств бина */
	protected PropertyDescriptor[] propertyDescriptors;
	/** Список бинов, которыми наполнена таблица */
	protected List<T> data;
	/** Запрет дублирования бинов в таблице */
	protected boolean nonRecurringBeans;

	public DefaultBeanTableModel(Class<T> beanClass) throws IntrospectionException {
		this(beanClass, null);
	}

	public DefaultBeanTableModel(Class<T> beanClass, List<T> data) throws IntrospectionException {
		this(beanClass, data, false);
	}

	/**
	 * The flag is assigned before setData because setData reads it to decide whether duplicates
	 * are dropped.
	 */
	public DefaultBeanTableModel(Class<T> beanClass, List<T> data, boolean nonRecurringBeans) throws IntrospectionException {
		this.nonRecurringBeans = nonRecurringBeans;
		setData(data);

		// Ordering runs before hiding: hidden and expert properties are removed from the ordered
		// array, so they never become columns.
		beanInfo = Introspector.getBeanInfo(beanClass);
		propertyDescriptors = beanInfo.getPropertyDescriptors();
		orderPropertyDescriptors();
		deleteHiddenProperties();
	}

	public BeanInfo getBeanInfo() {
		return beanInfo;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		return propertyDescriptors;
	}

	public int getRowCount() {
		// With no data list the table shows zero rows, not an error.
		return data == null ? 0 : data.size();
	}

	public int getColumnCount() {
		return propertyDescriptors.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (data == null) {
			return null;
		}
		T bean = getBean(rowIndex);
		try {
			// Any failure while reading the property, including a property with no getter, is
			// logged and the cell shows as empty.
			return propertyDescriptors[columnIndex].getReadMethod().invoke(bean);
		} catch (Exception e) {
			Msg.logStackTrace(e);
			return null;
		}
	}

	public Class<?> getColumnClass(int columnIndex) {
		return propertyDescriptors[columnIndex].getPropertyType();
	}

	public String getColumnName(int column) {
		return propertyDescriptors[column].getDisplayName();
	}

	public String getColumnToolTip(int column) {
		return propertyDescriptors[column].getShortDescription();
	}

	/**
	 * Представляемые бины
	 * 
	 * @return бины
	 */
	public List<T> getData() {
		// Returns a copy, so changing the returned list does not change the table.
		return data == null ? null : new ArrayList<T>(data);
	}

	/**
	 * Устанавливает список бинов, представляемых таблицей
	 * 
	 * @param data бины
	 */
	public void setData(List<T> data) {
		if (data == null) {
			this.data = null;
		} else {
			// The stored list is separate from the caller's list, so later changes to the caller's
			// list need another setData call to appear.
			this.data = nonRecurringBeans ? Collections.nonRecurringList(data) : new ArrayList<T>(data);
		}
		fireTableDataChanged();
	}

	/**
	 * Возвращает флаг, указывающий на то, что каждый бин будет присутствовать в таблице в единственном экземпляре
	 * 
	 * @return возвращает флаг, указывающий на то, что каждый бин будет присутствовать в таблице в единственном экземпляре
	 */
	public boolean isNonRecurringBeans() {
		return nonRecurringBeans;
	}

	/**
	 * Определяет, будет ли каждый бин присутствовать в таблице в единственном экземпляре
	 * 
	 * @param nonRecurringBeans определяет, будет ли каждый бин присутствовать в таблице в единственном экземпляре
	 */
	public void setNonRecurringBeans(boolean nonRecurringBeans) {
		// Only later inserts, replacements and setData calls check this flag. Duplicates already
		// in the table stay.
		this.nonRecurringBeans = nonRecurringBeans;
	}

	/**
	 * Возвращает бин, соответствующий указанной строке
	 * 
	 * @param rowIndex индекс строки
	 * @return бин строки или null, если данных нет
	 */
	public T getBean(int rowIndex) {
		if (data == null) {
			return null;
		}
		// An index outside 0..size-1 throws from the list.
		return data.get(rowIndex);
	}

	/**
	 * Добавляет бин в таблицу
	 * 
	 * @param bean добавляемый бин
	 */
	public void addBean(T bean) {
		insertBean(getRowCount(), bean);
	}

	/**
	 * Вставляет бин перед указанной строкой, в указанную строку
	 * 
	 * @param row индекс строки
	 * @param bean вставляемый бин
	 */
	public void insertBean(int row, T bean) {
		if (data == null) {
			data = new ArrayList<T>();
		}

		// Duplicates are found with equals through contains. A rejected bean is dropped silently
		// and fires no event.
		if (nonRecurringBeans && data.contains(bean)) {
			return;
		}

		// The row must be in 0..size. Using size appends, which is what addBean does.
		data.add(row, bean);
		fireTableRowsInserted(row, row);
	}

	/**
	 * Удаляет бин в строке
	 * 
	 * @param row удаляемая строка
	 */
	public void deleteBean(int row) {
		if (data == null) {
			return;
		}

		data.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Заменяет бин в указанной строке, на предоставленный
	 * 
	 * @param row индекс строки
	 * @param bean новый бин
	 */
	public void setBean(int row, T bean) {
		if (data == null) {
			data = new ArrayList<T>();
		}

		// A bean equal to the one already in any row, including this row, is treated as a
		// duplicate, so the replacement is skipped.
		if (nonRecurringBeans && data.contains(bean)) {
			return;
		}

		data.set(row, bean);
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Выстраивает дескрипторы свойств в соответствии со значением "PropertyOrder" дескриптора бина
	 */
	protected void orderPropertyDescriptors() {
		BeanDescriptor beanDescriptor = beanInfo.getBeanDescriptor();
		
		// PropertyOrder must hold a String[], or this cast throws. With no such value the
		// introspection order is kept.
		String[] propertyOrder = (String[]) beanDescriptor.getValue("PropertyOrder");
		if (propertyOrder == null) {
			return;
		}

		int descriptorsCount = propertyDescriptors.length;

		// Lookup is by property name. Properties not named in PropertyOrder are dropped, so the
		// order list also picks the columns. For example, properties id, name and code with order
		// {"name", "code"} give the columns name and code.
		Map<String, PropertyDescriptor> descriptors = new HashMap<String, PropertyDescriptor>(descriptorsCount);
		for (int i = 0; i < descriptorsCount; i++) {
			descriptors.put(propertyDescriptors[i].getName(), propertyDescriptors[i]);
		}

		PropertyDescriptor[] newPropertyDescriptors = new PropertyDescriptor[propertyOrder.length];
		for (int i = 0; i < propertyOrder.length; i++) {
			newPropertyDescriptors[i] = descriptors.get(propertyOrder[i]);
		}

		propertyDescriptors = newPropertyDescriptors;
	}

	/**
	 * Удаляет дескрипторы свойств, помеченных как {@link PropertyDescriptor#isHidden() hidden} или {@link PropertyDescriptor#isExpert() expert}, и те, свойства которых имеют флаг showInList равный {@link Boolean#FALSE Boolean.FALSE}.
	 */
	protected void deleteHiddenProperties() {
		List<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor>();

		for (PropertyDescriptor descriptor : propertyDescriptors) {
			// Comparing with Boolean.FALSE keeps the property when showInList is missing or is not
			// a Boolean.
			if (descriptor != null && !descriptor.isHidden() && !descriptor.isExpert() && !Boolean.FALSE.equals(descriptor.getValue("showInList"))) {
				descriptors.add(descriptor);
			}
		}

		PropertyDescriptor[] newPropertyDescriptors = new PropertyDescriptor[descriptors.size()];
		propertyDescriptors = descriptors.toArray(newPropertyDescriptors);
	}
}
