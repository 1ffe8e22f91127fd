package ru.priretec.gz.tools.beans;

import com.priretec.ui.IconToolBar;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JPanel;

import ru.priretec.gz.tools.util.Messages;

/**
 * Диалог отбора из некоторого списка
 * 
 * @param <T> тип бина
 */
public class SelectiveAddBeansDialog<T extends Bean> extends OKCancelDlg {
	protected Class<T> beanClass;
	protected Component parent;
	protected BeanListEditView<T> listView;

	public SelectiveAddBeansDialog(Class<T> beanClass, Dialog parent) throws Exception {
		this(beanClass, parent, null);
	}

	public SelectiveAddBeansDialog(Class<T> beanClass, Dialog parent, List<T> availableData) throws Exception {
		super(parent, Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.AddAction.title"));

		this.beanClass = beanClass;
		this.parent = parent;

		// Called from the constructor, so an override runs before the subclass's own fields are
		// assigned. The filtered subclass therefore overrides it with an empty body.
		initialize(availableData);
	}

	public SelectiveAddBeansDialog(Class<T> beanClass, Frame parent) throws Exception {
		this(beanClass, parent, null);
	}

	public SelectiveAddBeansDialog(Class<T> beanClass, Frame parent, List<T> availableData) throws Exception {
		super(parent, Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.AddAction.title"));

		this.beanClass = beanClass;
		this.parent = parent;

		initialize(availableData);
	}

	@Override
	public void saveState(Properties prop, String part) {
		// The list view state is stored under the same part name as the dialog's own state.
		listView.saveState(prop, part);
		super.saveState(prop, part);
	}

	@Override
	public void restoreState(Properties prop, String part) {
		listView.restoreState(prop, part);
		super.restoreState(prop, part);
	}

	/**
	 * Устанавливает список бинов, доступных для отбора
	 * 
	 * @param availableData бины, доступные для отбора
	 */
	public void setAvailableData(List<T> availableData) {
		listView.setBeans(availableData);
	}

	/**
	 * Возвращает список клонов выбранных бинов
	 * 
	 * @return список клонов выбранных бинов
	 * @throws CloneNotSupportedException если бин не поддерживает клонирование
	 */
	public List<T> getCloneSelectedBeans() throws CloneNotSupportedException {
		List<T> selected = listView.getSelectedBeans();
		
		List<T> result = new ArrayList<T>(selected.size());
		
		for (T e : selected) {
			// Clones are returned so that changing them leaves the beans in the list untouched. A
			// bean that cannot be cloned aborts the whole call.
			result.add((T) e.clone());
		}
		
		return result;
	}

	/**
	 * Возвращает список выбранных бинов
	 * 
	 * @return список выбранных бинов
	 */
	public List<T> getSelectedBeans() {
		return listView.getSelectedBeans();
	}

	/**
	 * Инициализации диалога
	 * 
	 * @param availableData доступные для отбора данные
	 * @throws Exception если каие-нибудь инициализации нарушились
	 */
	protected void initialize(List<T> availableData) throws Exception {
		initListView(availableData);
		initContentPane();
	}

	/**
	 * Инициализация представляемых данных
	 * 
	 * @param availableData доступные для отбора данные
	 * @throws Exception если не удалось создать представление
	 */
	protected void initListView(List<T> availableData) throws Exception {
		// Only the edit action is enabled. Adding and deleting are off in a selection dialog.
		listView = new BeanListEditView<T>(beanClass, availableData, true, false, false);
	}

	/**
	 * Инициализация представления
	 */
	protected void initContentPane() {
		Container content = getContentPane();

		content.add(createListViewPanel(), BorderLayout.CENTER);
		content.add(createButtonPanel(), BorderLayout.SOUTH);

		// pack comes first so the dialog's size is known when it is positioned relative to the
		// parent.
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Создает панель для представления данных
	 * 
	 * @return панель для представления данных
	 */
	protected JPanel createListViewPanel() {
		IconToolBar bar = createToolBar();
		ActionList actions = listView.getActionList();
		actions.addToToolBar(bar);

		JPanel listViewPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 0;
		listViewPanel.add(bar, constraints);
		constraints.anchor = GridBagConstraints.CENTER;
		// The table row gets all extra space, while the toolbar and count panel keep their natural
		// size.
		constraints.gridy = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		listViewPanel.add(listView, constraints);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridy = 2;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 0;
		constraints.weighty = 0;
		listViewPanel.add(listView.getCountPanel(), constraints);

		return listViewPanel;
	}

	/**
	 * Создает и возвращает панель инструментов
	 * 
	 * @return панель инструментов
	 */
	protected IconToolBar createToolBar() {
		IconToolBar bar = new IconToolBar();
		bar.setFloatable(false);
		bar.setLargeIcons(false);
		return bar;
	}
}
