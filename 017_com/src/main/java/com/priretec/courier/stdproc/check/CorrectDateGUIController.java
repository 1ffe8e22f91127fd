package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.view.docview.comp.FocusableDateField;
import com.priretec.courier.view.docview.comp.FocusableTextField;
import com.priretec.courier.view.docview.form.EditDocField;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.field.FieldViewDate;

/**
 * <p>
 * Содержит методы для проверки правильности
 * введённой даты в полях ввода и в полях {@link DocField} формы.
 * </p>
 */
public class 
CorrectDateGUIController {
	
	/**
	 * Holds only static methods and is never instantiated.
	 */
	private
	CorrectDateGUIController() {
		super();
	}
	
	/**
	 * <p>
	 * Используется для проверки правильности
	 * {@link FocusableDateField введённой даты}.
	 * </p>
	 * @param  textField проверяемое {@link FocusableTextField текстовое поле}.
	 * @return true, если поле не является полем даты
	 * или введённая в него дата правильная.
	 */
	public static boolean
	checkCorrectnessIfDateField(FocusableTextField textField) {
		boolean result = true;
		// Any other kind of text field is treated as correct.
		if(textField instanceof FocusableDateField) {
			FocusableDateField focusableDateField =
				(FocusableDateField) textField;
			result = focusableDateField.enteredDateIsCorrect();
		}
		return result;
	}

	/**
	 * <p>
	 * Используется для проверки правильности
	 * {@link FieldViewDate редактируемого поля типа Дата редактируемой формы}.
	 * </p>
	 */
	public static boolean
	checkCorrectnessIfEditDocFieldWithDate(DocField docField) {
		// Returns true unless the field is an editable form field with a date view whose date is
		// incorrect. Any other field is treated as correct.
		boolean result = true;
		if(docField instanceof EditDocField) {
			EditDocField editDocField = (EditDocField) docField;
			IDocFieldView view = editDocField.getView();
			if(view instanceof FieldViewDate) {
				FieldViewDate fieldViewDate = (FieldViewDate) view;
				result = fieldViewDate.dateIsCorrect();
			}
		}
		return result;
	}
}
