package ru.priretec.gz.tools.beans;

import java.util.List;

import javax.swing.ListSelectionModel;

import ru.priretec.gz.tools.beans.filter.Filter;

/**
 * Список бинов, отображающий только бины, удовлетворяющие фильтру.
 * 
 * @param <T> тип бина
 */
public class FilteredBeanListEditView<T extends Bean> extends BeanListEditView<T> {
	protected Filter<T> filter;

	public FilteredBeanListEditView(Class<T> beanClass, Filter<T> filter) throws Exception {
		this(beanClass, filter, null);
	}

	public FilteredBeanListEditView(Class<T> beanClass, Filter<T> filter, List<T> data) throws Exception {
		this(beanClass, filter, data, true, true, true);
	}

	public FilteredBeanListEditView(Class<T> beanClass, Filter<T> filter, List<T> data, boolean hasEditAction, boolean hasAddAction, boolean hasDeleteAction) throws Exception {
		// The superclass constructor calls initialize, which is empty here because the filter is
		// not assigned yet. The real setup runs in initializeFiltered once the filter is set.
		super(beanClass, data, hasEditAction, hasAddAction, hasDeleteAction);
		this.filter = filter;
		initializeFiltered(data, hasEditAction, hasAddAction, hasDeleteAction);
	}

	/**
	 * Возвращает фильтр табличной модели, используемый для фильтрации бинов
	 * 
	 * @return фильтр, используемый для фильтрации
	 */
	public Filter<T> getFilter() {
		// The cast holds because initTable always creates a FilteredBeanTableModel.
		return ((FilteredBeanTableModel<T>) tableModel).getFilter();
	}

	/**
	 * Устанавливает фильтр табличной модели, используемый для фильтрации бинов
	 * 
	 * @param filter фильтр, используемый для фильтрации
	 */
	public void setFilter(Filter<T> filter) {
		// The model only stores the new filter. Rows already shown are not filtered again until
		// data is set anew.
		this.filter = filter;
		((FilteredBeanTableModel<T>) tableModel).setFilter(filter);
	}

	/**
	 * Ничего не делает: инициализация выполняется после установки фильтра в {@link #initializeFiltered(List, boolean, boolean, boolean)}
	 */
	protected void initialize(List<T> data) throws Exception {
	}

	protected void initializeFiltered(List<T> data, boolean hasEditAction, boolean hasAddAction, boolean hasDeleteAction) throws Exception {
		initTable(data);

		initActions(hasEditAction, hasAddAction, hasDeleteAction);
		initPopupMenu();
		initCountPanel();

		setEnabledActions(true, true, true);
	}

	@Override
	protected void initTable(List<T> data) throws Exception {
		// The filter goes to the model at creation, so the initial data is filtered too.
		tableModel = new FilteredBeanTableModel<T>(beanClass, filter, data);
		tableModel.addTableModelListener(new TableListener());

		table = new BeanTable<T>(tableModel);
		table.addMouseListener(new TableMouseListener());

		ListSelectionModel selectionModel = table.getSelectionModel();
		selectionModel.addListSelectionListener(new TableSelectionListener());
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		setViewportView(table);
	}
}
