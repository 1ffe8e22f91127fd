package com.priretec.courier.grouping;

import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SubVectorPanel;
import com.priretec.ui.event.SubVectorPanelChangeEvent;
import com.priretec.ui.event.SubVectorPanelChangeListener;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p> Окно для редактирования состава одного набора группировок</p>
 */
public class GroupingSetSetupDlg extends OKCancelDlg {

	/**
	 * Edited in place: on OK the name and selected groupings are written back into this same
	 * object.
	 */
	private GroupingSet gset; // текущий набор группировок
	private boolean gsetChanged = false; // был ли изменен набор группировок
	private JTextField nameField; // поле для ввода имени набора группировок
	private SubVectorPanel chooser; // панель выбора группировок

	/**
	 * <p>Конструктор.</p>
	 *
	 * @param parent родительское окно
	 * @param gset набор группировок
	 */
	public GroupingSetSetupDlg(Frame parent, GroupingSet gset) {
		super(
			parent,
			"Настройка набора " + gset);
		this.gset = gset;

		// наполнение окна

		init();

		// Packed after init() so the window is sized to the components just added.
		pack();

		setLocationRelativeTo(parent);
	}

	/**
	 * <p>Конструктор.</p>
	 *
	 * @param parent родительский диалог
	 * @param gset набор группировок
	 */
	public GroupingSetSetupDlg(Dialog parent, GroupingSet gset) {
		super(
			parent,
			"Настройка набора " + gset);
		this.gset = gset;

		// наполнение окна

		init();

		pack();

		setLocationRelativeTo(parent);
	}

	/**
	 * Наполнение окна
	 */
	private void init() {
		Container cnt = getContentPane();
		GridBagConstraints gbc = new GridBagConstraints();

		// атрибуты набора

		JPanel attribPanel = new JPanel(new GridBagLayout());
		attribPanel.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				"Атрибуты"));
		attribPanel.add(new JLabel("Наименование: "), gbc);

		// поле для ввода имени группировки

		gbc.fill = GridBagConstraints.HORIZONTAL;
		// The field ends the row that the
		// label starts.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1;
		attribPanel.add(nameField = new JTextField(gset.getName()), gbc);
		// The listener is added after the field already holds the current name, so that initial
		// text does not mark the set as changed.
		nameField.getDocument().addDocumentListener(new NameChangeListener());

		// состав набора группировок

		chooser =
			new SubVectorPanel(
				"Возможные:",
				"Выбрано:",
				GroupingSet.getAvailableGrouping(),
				gset.getGrouping());
		chooser.setBorder(
			BorderFactory.createTitledBorder(
				BorderFactory.createEtchedBorder(),
				"Группировки"));
		// Any change to the selected list also marks the set as changed, which makes closeWindow()
		// ask about saving.
		chooser.addSelectedChangeListener(new ChangeListener());

		//добавление панели
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(attribPanel, BorderLayout.NORTH);
		mainPanel.add(chooser, BorderLayout.CENTER);

		//укладка основной панели
		cnt.add(mainPanel, BorderLayout.CENTER);

		// кнопки

		cnt.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	/**
	 * закрытие окна
	 *
	 * @param retStatus статус закрытия
	 * (<code>OK</code> или <code>Cancel</code>)
	 */
	protected void close(int retStatus) {

		// если пользователь выбрал <code>OK</code>,
		// то обновляем атрибуты набора группировок,
		// предварительно проверив их на наличие.

		if (retStatus == RET_OK) {
			// If a check fails, the method returns before super.close(), so the dialog stays open
			// and gset is left untouched.
			if (!checkToSave())
				return;
			String name = nameField.getText();
			gset.setName(name);
			gset.setGrouping(chooser.getSelectedElements());
		}

		super.close(retStatus);
	}

	private boolean checkToSave() {
		boolean result = true;

		// The && short-circuits, so an empty name stops here and the list check and its message
		// are skipped; at most one error dialog appears.
		result = result && checkName();
		result = result && checkEmptyList();

		return result;
	}

	private boolean checkName() {
		// проверка имени
		String name = nameField.getText();
		// Only an exactly empty string fails; a name made only of spaces passes.
		boolean nameIsEmpty = "".equals(name);
		if (nameIsEmpty) {
			JOptionPane.showMessageDialog(
				this,
				"Не указано имя объекта.",
				"Ошибка",
				JOptionPane.ERROR_MESSAGE);
		}
		return !nameIsEmpty;
	}

	private boolean checkEmptyList() {
		// проверка списка
		boolean isListEmpty = chooser.isSelectedEmpty();
		if (isListEmpty) {
			JOptionPane.showMessageDialog(
				this,
				"Попытка сохранить пустой список!",
				"Ошибка",
				JOptionPane.ERROR_MESSAGE);
		}

		return !isListEmpty;
	}

	public void closeWindow() {
		// With unsaved edits, "Yes" goes through close(RET_OK), so the same checks apply and a failed
		// check keeps the dialog open; "No" closes with RET_CANCEL and discards the edits.
		if (gsetChanged) {
			int ret =
				JOptionPane.showConfirmDialog(
					this,
					"Сохранить изменения?",
					"Предупреждение",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			close(ret == JOptionPane.YES_OPTION ? RET_OK : RET_CANCEL);
		} else {
			super.closeWindow();
		}
	}

	/////////////////////////////////////////////////////////
	///////// СЛУШАТЕЛИ СОБЫТИЙ/////////////////////////////
	/////////////////////////////////////////////////////////

	/**
	 * Класс-слушатель изменений имени набора группировок.
	 */
	class NameChangeListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
			gsetChanged = true;
		}

		public void removeUpdate(DocumentEvent e) {
			gsetChanged = true;
		}

		public void changedUpdate(DocumentEvent e) {
			gsetChanged = true;
		}
	}

	/**
	 * Класс-слушатель изменений выбора группировок.
	 */
	class ChangeListener implements SubVectorPanelChangeListener {
		public void selectedChanged(SubVectorPanelChangeEvent e) {
			gsetChanged = true;
		}
	}
}
