package ru.priretec.courier.doc.generator.bean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Бин для редактирования списка объектов
 * 
 */
public class ObjectListEditor<T> extends PropertyEditorSupport implements
		PropertyChangeListener {

	/**
	 * Список объектов
	 */
	private List<T> objectList;

	/**
	 * A read-only text field showing a marker, plus a "..." button that opens the selection
	 * dialog.
	 */
	private JPanel panel = new MainPanel();
	private JTextField textField = new JTextField();
	protected JButton button = new JButton("...");
	private String title;

	/**
	 * Конструктор
	 * 
	 * @param title
	 *            заголовок редактора
	 */
	protected ObjectListEditor(String title) {
		this.title = title;
		this.textField.setEditable(false);
		panel.add(textField, BorderLayout.CENTER);
		button.addActionListener(new ButtonHandler());
		panel.add(button, BorderLayout.EAST);
	}

	/**
	 * Конструктор
	 * 
	 * @param title
	 *            заголовок
	 * @param toolTipText
	 *            подсказка
	 */
	protected ObjectListEditor(String title, String toolTipText) {
		this.title = title;
		this.textField.setEditable(false);
		panel.add(textField, BorderLayout.CENTER);
		button.setToolTipText(toolTipText);
		button.addActionListener(new ButtonHandler());
		panel.add(button, BorderLayout.EAST);
	}

	/**
	 * Обрабочик событий для кнопки
	 * 
	 * 
	 */
	class ButtonHandler implements ActionListener {
		/**
		 * Subclasses supply the dialog; the base showDialog does nothing.
		 */
		public void actionPerformed(ActionEvent evt) {
			showDialog();
		}
	}

	/**
	 * Отображает диалог выбора объектов списка. Реализуется в наследниках.
	 */
	protected void showDialog() {
	}

	/**
	 * @return заголовок диалога
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Класс основной панели
	 */
	class MainPanel extends JPanel {
		private static final long serialVersionUID = 7896200948740038190L;

		MainPanel() {
			super(new BorderLayout());
		}

		/**
		 * Only the button is switched, and the panel's own enabled flag is left as is.
		 */
		public void setEnabled(boolean b) {
			button.setEnabled(b);
		}
	}

	/**
	 * Определяет, поддерживает ли данный редактор настраиваемый редактор.
	 * 
	 * @return true
	 */
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * @return текущий редактор
	 */
	public Component getCustomEditor() {
		return panel;
	}

	/**
	 * @return список объектов
	 */
	public Object getValue() {
		// Never returns null. An empty list is created once and kept.
		if (objectList == null)
			objectList = new ArrayList<T>();
		return objectList;
	}

	/**
	 * @param objectList
	 *            список обхъектов
	 */
	public void setValue(Object objectList) {
		this.objectList = (List<T>) objectList;
		// A null or empty list is stored, clears the marker text and fires a change.
		if (objectList != null && ((List<?>) objectList).size() > 0) {
			valueSetWell();
			firePropertyChange();
		} else {
			textField.setText("");
			firePropertyChange();
		}
	}

	/**
	 * Отображает, что значение установлено
	 */
	private void valueSetWell() {
		textField.setText("Установлено");
	}

	/**
	 * Включает или отключает панель по значению редактора-источника события.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// The event source must be a PropertyEditor whose value is a Boolean. Any other value
		// throws ClassCastException.
		PropertyEditor e = (PropertyEditor) evt.getSource();
		panel.setEnabled((Boolean) e.getValue());
	}
}
