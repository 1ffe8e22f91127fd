package com.priretec.ui;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Поле выбора имени поля документа: список известных полей (модель из
 * {@link #createDefaultComboBoxModel}) с возможностью ввести имя вручную.
 */
public class DocFieldComboBox extends JComboBox<Object> {

	private static final long serialVersionUID = 1L;

	public DocFieldComboBox() {
		setModel(createDefaultComboBoxModel());
		setEditable(true);
	}

	/**
	 * Модель списка полей; подклассы подставляют свою.
	 */
	public DefaultComboBoxModel createDefaultComboBoxModel() {
		return new DefaultComboBoxModel<Object>();
	}

	/**
	 * @return true, если значение есть среди элементов списка
	 */
	public boolean contains(Object value) {
		ComboBoxModel model = getModel();
		for (int i = 0; i < model.getSize(); i++) {
			Object element = model.getElementAt(i);
			if (element == null ? value == null : element.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
