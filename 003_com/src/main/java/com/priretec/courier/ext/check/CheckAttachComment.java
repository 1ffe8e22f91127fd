/*
 * Fails a document when any of its attachments has a null or blank comment parameter. Checking
 * stops at the first such attachment, and the error names its file. A document with no attachments
 * passes.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

public class CheckAttachComment extends AbstractCheckProc {

	public CheckAttachComment() {
		super("Проверка на наличие описания (коментария) к вложению документа.");
	}

	/**
	 * Проверяет <b>doc</b>
	 *
	 * @param doc -
	 *            проверяемый контент
	 * @throws ECheckFailed -
	 *             контент не прошел проверку
	 */
	public void checkDoc(DocContent doc) throws ECheckFailed {
		for (DocAttach a : doc.getAttaches()) {
			Object aComment = a.getData().getParam(AttachParams.Comment);
			if (aComment == null || aComment.toString().trim().length() == 0) {
				throw new ECheckFailed("Не заполнено описание вложения "
						+ a.getData().getParam(AttachParams.FileName));
			}
		}
	}
}
