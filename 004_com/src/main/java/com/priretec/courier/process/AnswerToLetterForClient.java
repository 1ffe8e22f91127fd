/*
 * Replaces the retroconversion branch of AnswerToLetter. A non-empty dialog result is thrown as an
 * exception, and on success the letter is moved to the current organisation's archive instead of
 * having its state changed. Other letters get the parent's reply.
 */
package com.priretec.courier.process;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.ui.UITools;

import ru.priretec.courier.deploy.pens.dialog.IncomeRetroconverceDialog;
import ru.priretec.pens.PensUtil;

public class AnswerToLetterForClient extends AnswerToLetter {

	@Override
	public boolean execute(Doc doc) throws Exception {

		// Если текущий документ - "Ретроконверсия"
		if (doc.getContent().getField("TEXTCATEGORY").getValue().equals("Ретроконверсия")) {
			
			IncomeRetroconverceDialog dialog = new IncomeRetroconverceDialog(
					UITools.getComponentOwner(getRule()
							.getProgressIndicator().getParentComponent()), doc);

			if (!"".equals(dialog.getResult()))
				throw new Exception(dialog.getResult());
			
			PensUtil.move2Archive(doc, Session.getSession().getCurrentOrg());
			
			return true;
			
		} else
			return super.execute(doc);

	}

}
