/*
 * Menu action that builds a letter attachment from the document's fields by delegating to
 * PensUtil.createTextDocAttach. Any exception is only written to the log.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.util.Msg;

import ru.priretec.pens.PensUtil;

public class CreateTextAttach extends AbstractEditProc {
	private static final String attachType 					= "PFRПисьмо";
	/**
	 * Public label prefixes for the letter's date, number, subject and category.
	 */
	public static final String ATTR_DATE_MAIL              = "Дата письма: ";
	public static final String ATTR_NUMBER_MAIL              = "Номер письма: ";
	public static final String ATTR_SUBJECT_MAIL              = "Тема письма: ";
	public static final String ATTR_CATEGORY_MAIL              = "Категория письма: ";
	/**
	 * Public content field names, paired by name with the label prefixes above.
	 */
	public static final String ATTR_DATE_FIELD	             = "DD";
	public static final String ATTR_NUMBER_FIELD 			  = "ND";
	public static final String ATTR_SUBJECT_FIELD 			= "TEXTSUBJECT";
	public static final String ATTR_CATEGORY_FIELD 		  = "TEXTCATEGORY";
	public static final String ATTR_PRICH_FIELD 		    = "PRICH";
	public static final String ATTR_ANSWER_ID_FIELD 		= "AnswerID";

	//Класс CreateTextAttach, создание вложения Письмо из данных документа.
	public CreateTextAttach() {
		super("Формирование вложения Письмо");
	}

	@Override
	public void invoke(IEditActionAccess acc, DocContent dc, String attName) {
		try {
			// A failure reaches only the log; unlike CreateCardRecord, the user sees no dialog.
			PensUtil.createTextDocAttach(dc);
		} catch(Exception e) {
			Msg.logStackTrace(e);
		}
	}

}
