package ru.priretec.gz.tools.beans;

import com.priretec.ui.IconToolBar;
import com.priretec.ui.action.ActionList;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.priretec.gz.tools.beans.filter.Filter;

/**
 * Диалог отбора из некоторого списка.
 * Отличается от {@link SelectiveAddBeansDialog} тем, что позволяет отображать только бины удовлетворяющие фильтру.
 * 
 * @param <T> тип бина
 */
public class FilteredSelectiveAddBeansDialog<T extends Bean> extends SelectiveAddBeansDialog<T> {
	protected Filter<T> filter;
	protected List<T> availableData;
	protected JLabel filterLabel;

	public FilteredSelectiveAddBeansDialog(Class<T> beanClass, Dialog parent, Filter<T> filter) throws Exception {
		this(beanClass, parent, filter, null);
	}

	public FilteredSelectiveAddBeansDialog(Class<T> beanClass, Dialog parent, Filter<T> filter, List<T> availableData) throws Exception {
		// The superclass initialize is overridden to do nothing, so the list passed up is unused
		// there. The fields are assigned here and the view is built in initializeFiltered.
		super(beanClass, parent, availableData);
		this.filter = filter;
		this.availableData = availableData;

		initializeFiltered();
	}

	public FilteredSelectiveAddBeansDialog(Class<T> beanClass, Frame parent, Filter<T> filter) throws Exception {
		this(beanClass, parent, filter, null);
	}

	public FilteredSelectiveAddBeansDialog(Class<T> beanClass, Frame parent, Filter<T> filter, List<T> availableData) throws Exception {
		super(beanClass, parent);
		this.filter = filter;
		this.availableData = availableData;

		initializeFiltered();
	}

	/**
	 * Возвращает фильтр, используемый для фильтрации всех бинов, доступных для отбора в этом диалоге, включая бины доступные в табличной модели.
	 * 
	 * @return фильтр, используемый для фильтрации
	 */
	public Filter<T> getFilter() {
		// The cast holds because initListView always creates a FilteredBeanListEditView.
		return ((FilteredBeanListEditView<T>) listView).getFilter();
	}

	/**
	 * Устанавливает фильтр, используемый для фильтрации всех бинов, доступных для отбора в этом диалоге, включая бины доступные в табличной модели.
	 * 
	 * @param filter фильтр, используемый для фильтрации
	 */
	public void setFilter(Filter<T> filter) {
		this.filter = filter;
		((FilteredBeanListEditView<T>) listView).setFilter(filter);
		// The label mirrors the filter: no filter shows an empty label.
		if (filter == null) {
			filterLabel.setText("");
		} else {
			filterLabel.setText(filter.getName());
		}
	}

	/**
	 * Ничего не делает: инициализация выполняется после установки фильтра в {@link #initializeFiltered()}
	 */
	@Override
	protected void initialize(List<T> availableData) throws Exception {
	}

	protected void initializeFiltered() throws Exception {
		initListView();
		initContentPane();
	}

	protected void initListView() throws Exception {
		// Only the edit action is enabled. Adding and deleting are off in a selection dialog.
		listView = new FilteredBeanListEditView<T>(beanClass, filter, availableData, true, false, false);
	}

	@Override
	protected JPanel createListViewPanel() {
		IconToolBar bar = createToolBar();

		ActionList actions = listView.getActionList();
		actions.addToToolBar(bar);

		// The label is created only when the panel is built, so setFilter relies on the
		// constructor having finished initContentPane.
		filterLabel = new JLabel(filter == null ? "" : filter.getName());

		JPanel listViewPanel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		listViewPanel.add(bar, constraints);

		constraints.gridx = 0;
		constraints.gridy = 1;
		// The filter label sits between the toolbar and the table. Only the table row takes extra
		// space when the dialog is resized.
		listViewPanel.add(filterLabel, constraints);

		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		listViewPanel.add(listView, constraints);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 3;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		listViewPanel.add(listView.getCountPanel(), constraints);

		return listViewPanel;
	}
}
