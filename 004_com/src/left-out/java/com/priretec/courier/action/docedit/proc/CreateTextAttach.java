/*
 * Edit action whose invoke asks PensUtil.createTextDocAttach to build an attachment from the
 * document content being edited. The public string constants are not read anywhere inside this
 * class.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;

import ru.priretec.core.Log;
import ru.priretec.pens.PensUtil;

public class CreateTextAttach extends AbstractEditProc {

    public static final String ATTR_DATE_MAIL = "Дата письма: ";
    public static final String ATTR_NUMBER_MAIL = "Номер письма: ";
    public static final String ATTR_SUBJECT_MAIL = "Тема письма: ";
    public static final String ATTR_CATEGORY_MAIL = "Категория письма: ";

    public static final String ATTR_DATE_FIELD = "DD";
    public static final String ATTR_NUMBER_FIELD = "ND";
    public static final String ATTR_SUBJECT_FIELD = "TEXTSUBJECT";
    public static final String ATTR_CATEGORY_FIELD = "TEXTCATEGORY";
    public static final String ATTR_PRICH_FIELD = "PRICH";
    public static final String ATTR_ANSWER_ID_FIELD = "AnswerID";

    public CreateTextAttach() {
        super("Формирование вложения Письмо");
    }

    @Override
    public void invoke(IEditActionAccess acc, DocContent docContent, String actionName) {
        // Any exception from building the attachment is only logged. Unlike the other edit actions
        // beside it, no dialog is shown, so the user sees no sign of the failure.
        try {
            PensUtil.createTextDocAttach(docContent);
        } catch (Exception ex) {
            Log.error("Ошибка создания вложения", ex);
        }
    }
}
