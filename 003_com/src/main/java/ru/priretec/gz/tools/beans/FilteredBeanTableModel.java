package ru.priretec.gz.tools.beans;

import java.beans.IntrospectionException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.beans.filter.Filter;
import ru.priretec.gz.tools.util.Collections;

/**
 * Табличная модель, поддерживающая фильтрацию бинов
 * 
 * @param <T> тип бина
 */
public class FilteredBeanTableModel<T extends Bean> extends DefaultBeanTableModel<T> {
	/** Фильтр */
	protected Filter<T> filter;

	public FilteredBeanTableModel(Class<T> beanClass, Filter<T> filter) throws IntrospectionException {
		this(beanClass, filter, null);
	}

	public FilteredBeanTableModel(Class<T> beanClass, Filter<T> filter, List<T> data) throws IntrospectionException {
		this(beanClass, filter, data, false);
	}

	public FilteredBeanTableModel(Class<T> beanClass, Filter<T> filter, List<T> data, boolean nonRecurringBeans) throws IntrospectionException {
		// Null is passed because the superclass constructor calls this class's setData before the
		// filter field is assigned. The real data is set below, once the filter is known.
		super(beanClass, null, nonRecurringBeans);
		this.filter = filter;
		setData(data);
	}

	/**
	 * Возвращает фильтр, используемый для фильтрации всех бинов, переданных этой модели, конструкторам или методу {@link #setData(List)}
	 * 
	 * @return фильтр, используемый для фильтрации
	 */
	public Filter<T> getFilter() {
		return filter;
	}

	/**
	 * Устанавливает фильтр, используемый для фильтрации всех бинов, переданных этой модели, конструкторам или методу {@link #setData(List)}
	 * 
	 * @param filter фильтр, используемый для фильтрации
	 */
	public void setFilter(Filter<T> filter) {
		// Rows already held are not filtered again. The new filter applies to later setData,
		// insertBean and setBean calls.
		this.filter = filter;
	}

	/**
	 * Устанавливает список бинов, представляемых этой моделью.<br>
	 * Если установлен {@link #filter фильтр}, сохраняется {@link ru.priretec.gz.tools.util.Collections#filteredList(List, Filter) отфильтрованный список}
	 * (без повторов, если установлен {@link #nonRecurringBeans}).<br>
	 * Если фильтр отсутствует, то сохраняется копия списка, переданного методу.
	 * 
	 * @param data список бинов, представляемых этой моделью
	 */
	public void setData(List<T> data) {
		if (data == null) {
			this.data = null;
		} else if (filter != null) {
			// Only this branch honours nonRecurringBeans. Without a filter, the branch below keeps
			// duplicates.
			this.data = nonRecurringBeans ? Collections.nonRecurringFilteredList(data, filter) : Collections.filteredList(data, filter);
		} else {
			this.data = new ArrayList<T>(data);
		}
		fireTableDataChanged();
	}

	/**
	 * Вставляет бин в таблицу, только если этот бин проходит через {@link #filter фильтр} (если таковой существует).
	 * 
	 * @param row индекс строки
	 * @param bean вставляемый бин
	 */
	public void insertBean(int row, T bean) {
		if (data == null) {
			data = new ArrayList<T>();
		}

		// The duplicate check runs before the filter, and either check can drop the bean without
		// an event.
		if (nonRecurringBeans && data.contains(bean)) {
			return;
		}

		// A bean the filter rejects is silently ignored, so the row count may stay the same after
		// the call.
		if (filter == null || filter.accept(bean)) {
			data.add(row, bean);
			fireTableRowsInserted(row, row);
		}
	}

	/**
	 * Заменяет бин в указанной строке предоставленным бином, заменяет только если предоставленный бин проходит через {@link #filter фильтр} (если таковой существует).
	 * 
	 * @param row индекс строки
	 * @param bean новый бин
	 */
	public void setBean(int row, T bean) {
		if (data == null) {
			data = new ArrayList<T>();
		}

		if (nonRecurringBeans && data.contains(bean)) {
			return;
		}

		if (filter == null || filter.accept(bean)) {
			data.set(row, bean);
			fireTableRowsUpdated(row, row);
		}
	}
}
