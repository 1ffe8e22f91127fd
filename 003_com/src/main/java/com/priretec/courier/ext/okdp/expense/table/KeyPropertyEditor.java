/*
 * Edits an expense key field through a custom component: a text field with a lookup button beside
 * it. Enter on the field runs the validate action; Ctrl+Enter or the button runs the find action,
 * and both end in validate. The value lives only in the component's text field, so getCustomEditor
 * must be called before any of the value methods.
 */
package com.priretec.courier.ext.okdp.expense.table;

import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Event;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyEditorSupport;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

//===================================================================================================
//     Редактирование ключевых полей расходов
//===================================================================================================
public class KeyPropertyEditor extends PropertyEditorSupport {
	protected static final String icon = "com/priretec/courier/image/dotdotdot.gif";

	/**
	 * Created once per editor, so the button and the key bindings share the same action objects.
	 */
	ValidateAction validateAction = new ValidateAction();
	FindAction findAction = new FindAction();
	Editor editor;

	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	@Override
	public Component getCustomEditor() {
		// Built on first request; the same component is returned every time afterwards.
		if (editor == null) {
			editor = new Editor();
		}
		return editor;
	}
	
	// Для PropertyView
	@Override
	public Object getValue() {
		return editor.field.getText();
	}

	@Override
	public void setValue(Object object) {
		editor.setText( (object!=null) ? object.toString() : "" );
		// Listeners are told of the change here; setAsText sets the text without notifying them.
		firePropertyChange();
	}
	
	// Для PropertyView
	@Override
	public String getAsText() {
		return editor.getText();
	}

	@Override
	public void setAsText(String text) throws IllegalArgumentException {
		editor.setText(text);
	}
	
	// Редактор
	private class Editor extends JComponent {
		private static final long serialVersionUID = -3664434416467053868L;

		// редактор поля
		JTextField field = new JTextField();
		// кнопка для поиска значения в справочнике
		JButton button = new JButton(findAction);

		Editor() {
			// No margin keeps the button small, and it does not take focus when clicked, so the
			// caret stays in the text field.
			button.setMargin(new Insets(0,0,0,0));
			button.setRequestFocusEnabled(false);

			setLayout(new BorderLayout(0,0));
			add(field, BorderLayout.CENTER);
			add(button, BorderLayout.EAST);

			// Установим обработчики событий
			field.registerKeyboardAction(findAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Event.CTRL_MASK), JComponent.WHEN_FOCUSED);
			field.registerKeyboardAction(validateAction, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);

			field.requestFocus();
		}
		// Чтобы правильно работал фокус в таблице - переадресуем его на поле ввода
		@Override
		public void requestFocus() {
			// The field is null only before this class's initializers have run; then the component
			// takes focus itself.
			if (field != null) {
				field.requestFocus();
			} else
				super.requestFocus();
		}
		
		public void setText(String text) {
			field.setText(text);
		}
		
		public String getText() {
			return field.getText();
		}

	}

	// Проверка значения
	private class ValidateAction extends IconAction {

		private static final long serialVersionUID = -1547065355580908816L;

		private ValidateAction() {
			super("validate", "Проверка ввода", icon);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action is bound on the text field, so the event source is that field and its
			// text is the code to validate.
			validate(((JTextField) e.getSource()).getText(), false);
		}
	}

	// Поиск значения
	private class FindAction extends IconAction {

		private static final long serialVersionUID = 5162058127097706604L;

		private FindAction() {
			super(null, "Поиск в справочнике", icon);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Finding starts with no code and the find flag set.
			validate(null, true);
		}
	}
	
	// Проверка значения ключевого поля
	private void validate(String code, boolean isFind) {
	}
}
