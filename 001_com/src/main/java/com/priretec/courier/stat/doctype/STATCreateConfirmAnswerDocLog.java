package com.priretec.courier.stat.doctype;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.SignBlock;

/** 
 * Точно аналогично
 * @see STATCreateConfirmAnswerDoc
 * за исключением того, что состояния найденным документам меняются всегда. 
 */
public class STATCreateConfirmAnswerDocLog extends STATCreateConfirmAnswerDoc {

	public STATCreateConfirmAnswerDocLog(Doc doc, Object[] currentDocProp,
			String fileName, SignBlock legacySigns) throws Exception {
		super(doc, currentDocProp, fileName, legacySigns);
	}
	
	/** 
	 * Состояние найденного документа меняется при любом его текущем состоянии
	 */
	@Override
	public boolean checkState(int findDocStateID) {
		// Returning true removes the current-state check, so every found document gets a new
		// state.
		return true;
	}

}
