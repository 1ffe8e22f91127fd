/*
 * Static helpers that check date input on form fields, returning true for anything that is not a
 * date field, so callers can run them on every field and only date fields can fail.
 */
package com.priretec.courier.view.docview.form;

import com.priretec.courier.doc.DocField;
import com.priretec.courier.view.docview.comp.FocusableDateField;
import com.priretec.courier.view.docview.comp.FocusableTextField;
import com.priretec.courier.view.docview.form.field.FieldViewDate;

/**
 * Проверка корректности введённых дат в полях формы.
 */
public class CorrectDateGUIController {

    /**
     * Private constructor stops instantiation; the class holds only static methods.
     */
    private CorrectDateGUIController() {
    }
    /**
     * @return if isn't Date return "correct" - true
     */
    public static boolean checkCorrectnessIfDateField(FocusableTextField textField) {
        boolean result = true;

        if (textField instanceof FocusableDateField) {
            FocusableDateField focusableDateField = (FocusableDateField) textField;
            result = focusableDateField.enteredDateIsCorrect();
        }
        return result;
    }
    public static boolean checkCorrectnessIfEditDocFieldWithDate(DocField docField) {
        boolean result = true;

        // Only an EditDocField whose view is a FieldViewDate is checked; any other field, or a
        // null argument, yields true.
        if (docField instanceof EditDocField) {
            EditDocField editDocField = (EditDocField) docField;
            IDocFieldView view = editDocField.getView();
            if (view instanceof FieldViewDate) {
                FieldViewDate fieldViewDate = (FieldViewDate) view;
                result = fieldViewDate .dateIsCorrect();
            }
        }
        return result;
    }
}
