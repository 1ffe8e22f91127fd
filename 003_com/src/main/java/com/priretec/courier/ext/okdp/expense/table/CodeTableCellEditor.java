package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Properties;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Редактор ячейки таблицы расходов для ввода кода
 */
public abstract class CodeTableCellEditor extends DefaultCellEditor implements IActionAccess
{
	private static final long serialVersionUID = -290035282597820408L;

	/** иконка кнопки */
	protected static final String icon = "com/priretec/courier/image/dotdotdot.gif";

	/**
	 * Panel holding the code field with a find button beside it. It is the component returned to
	 * the table for editing.
	 */
	private class Editor extends JPanel
	{
		private static final long serialVersionUID = -618165509922275896L;

		/** поле для ввода кода */
		EditorField field = (EditorField) editorComponent;

		/** кнопка */
		JButton button = new JButton(findAction);

		/**
		 * Конструктор по умолчанию
		 */
		Editor()
		{
			button.setMargin(new Insets(0, 0, 0, 0));
			// The button takes no focus when clicked, so focus stays in the field.
			button.setRequestFocusEnabled(false);

			setLayout(new BorderLayout(0, 0));

			add(field, BorderLayout.CENTER);
			add(button, BorderLayout.EAST);

			// Ctrl+Enter - поиск в справочнике, Enter - проверка ввода
			field.registerKeyboardAction(findAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK),
			        WHEN_FOCUSED);
			// Plain Enter stops editing without calling findCode. Ctrl+Enter and the button go
			// through validate(), which calls findCode first.
			field.registerKeyboardAction(validateAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			        WHEN_FOCUSED);

			field.requestFocus();
		}

		/**
		 * Задать фокус ввода
		 */
		@Override
		public void requestFocus()
		{
			// Focus is passed to the text field so typing starts there rather than on the panel.
			if (field != null)
				field.requestFocus();
			else
				super.requestFocus();
		}

		/**
		 * Обработка нажатия клавиши
		 */
		@Override
		protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed)
		{
			// для главного поля пытаться что-то делать само,
			// потом отдать это полю
			boolean rc = super.processKeyBinding(ks, e, condition, pressed);
			// Keys the panel does not bind are retried on the field, so keystrokes the table
			// forwards to the editor component reach the text field.
			if (!rc)
				rc = field.invokeProcessKeyBinding(ks, e, condition, pressed);
			return rc;
		}
	}

	/**
	 * Действие выбора данных из справочника
	 */
	private class FindAction extends IconAction
	{
		private static final long serialVersionUID = -1486435946477978870L;

		/**
		 * Конструктор по умолчанию
		 */
		private FindAction()
		{
			super(null, "Поиск в справочнике", icon);
		}

		/**
		 * Выполнение действия
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			// выборка кода документа
			CodeTableCellEditor.this.validate();
		}
	}

	/**
	 * Действие проверки ввода
	 */
	private class ValidateAction extends IconAction
	{
		private static final long serialVersionUID = -2372210957393940172L;

		/**
		 * Конструктор по умолчанию
		 */
		private ValidateAction()
		{
			super("validate", "Проверка ввода", icon);
		}

		/**
		 * Выполнение действия
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			stopCellEditing();
		}
	}

	/** счела ключа */
	Properties stateHolder;

	/** таблица расходов */
	JTable table;

	/** действие проверки и сохранения ввода */
	ValidateAction validateAction = new ValidateAction();

	/** действие поиска данных справочника */
	FindAction findAction = new FindAction();

	/** индекс колонки */
	int columnIndex;

	/** индекс строка */
	int rowIndex;

	/**
	 * Конструктор по умолчанию
	 */
	public CodeTableCellEditor()
	{
		super(new EditorField());
		// The right side is built while editorComponent still holds the EditorField from super,
		// which Editor's field initializer casts. Assigning first would break that cast.
		editorComponent = new Editor();
	}

	/**
	 * Вернуть редактор ячейки
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// сохранить таблицу
		this.table = table;

		// сохранить индекс колонки
		columnIndex = column;
		// validate() acts only while this row index is non-negative.
		rowIndex = row;

		// вернуть компонент
		return super.getTableCellEditorComponent(table, value, isSelected, row, column);
	}

	/**
	 * Вернуть родительский компонет запущенного диалога ввода
	 * 
	 * @return компонент
	 */
	@Override
	public Component getParentComponent()
	{
		// Dialogs are parented to the code field, or to the table when there is no field.
		Component c = null;
		if (editorComponent != null)
			c = ((Editor) editorComponent).field;
		if (c == null)
			c = table;
		return c;
	}

	/**
	 * Вернуть счел состояния ввода
	 * 
	 * @return счел
	 */
	@Override
	public Properties getStateHolder()
	{
		// проверить счел
		if (stateHolder == null)
		{
			// пойск счела
			for (Component c = table; stateHolder == null && c != null; c = c.getParent())
			{
				// проверить на тип и запомнить счел
				if (c instanceof IActionAccess)
					stateHolder = ((IActionAccess) c).getStateHolder();
			}
		}

		// вернуть счел
		return stateHolder;
	}

	/**
	 * Проверить и сохранить ввод в таблицу
	 */
	private void validate()
	{
		// проверить корректность индекса строки
		boolean error = false;
		// With a negative row nothing happens and editing stays open.
		if (rowIndex >= 0)
		{
			// заголовок сообщения
			String title = "Ошибка ввода";

			// поиск данных
			try
			{
				// ищем данные для кода
				findCode(((Editor) editorComponent).field);
			}
			catch (ECheckFailed excCheck)
			{
				// ошибка правильности ввода
				error = true;
				// A check failure shows only its message, while other exceptions go to MsgBox.
				// Either way editing stays open so the code can be corrected.
				JOptionPane.showMessageDialog(null, excCheck.getMessage(), title, JOptionPane.ERROR_MESSAGE);
			}
			catch (Exception exc)
			{
				// ошибка ввода
				error = true;
				MsgBox.showErrorMessage(table, title, exc);
			}

			// проверить ошибки
			if (!error)
			{
				// ошибок нет, редактирование окончено
				stopCellEditing();
			}
		}
	}

	/**
	 * Поиск данных для кода
	 * 
	 * @param field
	 *            поле для ввода кода
	 */
	public abstract void findCode(JTextField field) throws Exception;

	/**
	 * Заполнение таблицы расходов значением кода
	 * 
	 * @param code
	 *            код документа
	 * @param table
	 *            таблица расходов
	 */
	public abstract void setCode(String code, JTable table, int row) throws Exception;
}
