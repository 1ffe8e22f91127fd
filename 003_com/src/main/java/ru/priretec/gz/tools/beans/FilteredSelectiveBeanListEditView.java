/*
 * Offers for selection only the available beans that are not already in the list, and passes the
 * stored filter on to a filtered add dialog. The filter is only stored here, so a change takes
 * effect the next time the dialog is created.
 */
package ru.priretec.gz.tools.beans;

import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.beans.filter.Filter;

/**
 * Список бинов, предоставляющий возможность отбирать и удалять бины
 * 
 * @param <T> тип бина
 */
public class FilteredSelectiveBeanListEditView<T extends Bean> extends SelectiveBeanListEditView<T> {
	/**
	 * Read only in createSelectiveAddDialog, so setting it does not touch a dialog that is already
	 * open.
	 */
	protected Filter<T> filter;

	public FilteredSelectiveBeanListEditView(Class<T> beanClass, Filter<T> filter) throws Exception {
		this(beanClass, null, filter);
	}

	public FilteredSelectiveBeanListEditView(Class<T> beanClass, List<T> availableBeans, Filter<T> filter) throws Exception {
		super(beanClass, availableBeans);
		setFilter(filter);
	}

	/**
	 * Возвращает фильтр
	 * 
	 * @return фильтр
	 */
	public Filter<T> getFilter() {
		return filter;
	}

	/**
	 * Устанавливает фильтр
	 * 
	 * @param filter фильтр, применяемый при отборе бинов в диалог {@link FilteredSelectiveAddBeansDialog}
	 */
	public void setFilter(Filter<T> filter) {
		this.filter = filter;
	}

	@Override
	protected SelectiveAddBeansDialog<T> createSelectiveAddDialog() throws Exception {
		List<T> existenceData = getBeans();

		// Works on a copy so availableBeans keeps all beans. For example, available [a, b, c] with
		// list [b] offers [a, c].
		List<T> copyAvailableData = new ArrayList<T>(availableBeans);
		if (existenceData != null) {
			copyAvailableData.removeAll(existenceData);
		}

		Window parent = UITools.getComponentOwner(this);

		// Picks the Frame or Dialog constructor by the type of the owning window.
		return parent instanceof Frame ? new FilteredSelectiveAddBeansDialog<T>(beanClass, (Frame) parent, filter, copyAvailableData) : new FilteredSelectiveAddBeansDialog<T>(beanClass, (Dialog) parent, filter, copyAvailableData);
	}
}
