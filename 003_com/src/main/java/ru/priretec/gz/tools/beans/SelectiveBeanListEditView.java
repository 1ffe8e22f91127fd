package ru.priretec.gz.tools.beans;

import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.gz.tools.util.Messages;

/**
 * Список бинов, предоставляющий возможность отбирать и удалять бины
 * 
 * @param <T> тип бина
 */
public class SelectiveBeanListEditView<T extends Bean> extends BeanListEditView<T> {
	protected List<T> availableBeans;

	public SelectiveBeanListEditView(Class<T> beanClass) throws Exception {
		this(beanClass, null);
	}

	public SelectiveBeanListEditView(Class<T> beanClass, List<T> availableBeans) throws Exception {
		this(beanClass, availableBeans, null);
	}

	public SelectiveBeanListEditView(Class<T> beanClass, List<T> availableBeans, List<T> data) throws Exception {
		super(beanClass, data);
		// This runs after the superclass constructor so the actions exist when their enabled state
		// is worked out again.
		setAvailableBeans(availableBeans);
	}

	@Override
	/**
	 * Устанавливает активность действий. Кроме того, еще и учитывает {@link #availableBeans доступные элементы}. 
	 */
	public void setEnabledActions(boolean editEnabled, boolean addEnabled, boolean deleteEnabled) {
		super.setEnabledActions(editEnabled, addEnabled, deleteEnabled);

		// Counts are compared, not the beans themselves. For example, with 5 available beans and 3
		// in the list, adding stays enabled; with 3 and 3 it is disabled.
		if (addEnabled && addAction != null) {
			boolean dataIsNull = getBeans() == null;
			boolean availableIsNull = availableBeans == null || availableBeans.size() == 0;

			if (dataIsNull) {
				addAction.setEnabled(!availableIsNull);
			} else {
				addAction.setEnabled(!availableIsNull && availableBeans.size() > getBeans().size());
			}
		}
	}

	/**
	 * Возвращает список бинов доступных для отбора в диалог
	 * 
	 * @return бины доступные для отбора в диалог
	 */
	public List<T> getAvailableBeans() {
		return availableBeans;
	}

	/**
	 * Устанавливает список бинов доступных для отбора в диалог
	 * 
	 * @param availableBeans список бинов доступных для отбора в диалог
	 */
	public void setAvailableBeans(List<T> availableBeans) {
		this.availableBeans = availableBeans;
		// Reapplies the current flags. Each flag stays on only if its action exists, so the add
		// check above is recalculated.
		setEnabledActions(editEnabled && editAction != null, addEnabled && addAction != null, deleteEnabled && deleteAction != null);
	}

	/**
	 * {@inheritDoc} Выводит диалог отбора {@link SelectiveAddBeansDialog} и добавляет в данные выбранные в нем бины.
	 */
	protected void addActionEvent(ActionEvent event) {
		try {
			SelectiveAddBeansDialog<T> dialog = createSelectiveAddDialog();
			// The state key includes the bean class name, so each bean type keeps its own dialog
			// layout.
			if (state != null) {
				dialog.restoreState(state, stateName + ".SelectiveAddDialog." + beanClass.getName());
			}

			dialog.setVisible(true);

			// State is saved even when the dialog is cancelled.
			if (state != null) {
				dialog.saveState(state, stateName + ".SelectiveAddDialog." + beanClass.getName());
			}
			// Any return status other than RET_OK leaves the list unchanged.
			if (dialog.getReturnStatus() != OKCancelDlg.RET_OK) {
				return;
			}

			List<T> newBeans = dialog.getSelectedBeans();
			for (T newBean : newBeans) {
				// The selected beans themselves are added, not clones.
				addBean(newBean);
			}
		} catch (Exception e) {
			// Any failure while creating or using the dialog is shown to the user as an error
			// message and not passed on.
			MsgBox.showErrorMessage(this, Messages.getMessage("ru.priretec.gz.tools.beans.BeanListEditView.addActionEvent.error"), e);
		}
	}

	/**
	 * Создает диалог отбора
	 * 
	 * @return диалог отбора
	 * @throws Exception если не удалось создать диалог
	 */
	protected SelectiveAddBeansDialog<T> createSelectiveAddDialog() throws Exception {
		List<T> existenceData = getBeans();

		List<T> copyAvailableData = new ArrayList<T>(availableBeans);
		if (existenceData != null) {
			copyAvailableData.removeAll(existenceData);
		}

		Window parent = UITools.getComponentOwner(this);

		return parent instanceof Frame ? new SelectiveAddBeansDialog<T>(beanClass, (Frame) parent, copyAvailableData) : new SelectiveAddBeansDialog<T>(beanClass, (Dialog) parent, copyAvailableData);
	}
}
