/*
 * Requires a document to pass its content check and carry all signatures, and throws ECheckFailed
 * otherwise. Both helper processes are created lazily and then reused.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.proc.check.ECheckFailed;

public class CheckDocSigned extends DocProcess {
	protected CheckDocAllSigns checkDocAllSigns;
	protected CheckDoc checkDoc;

	public CheckDocSigned(){
	}

	public boolean execute(Doc doc) throws Exception {
		// A document already signed or already checked skips CheckDoc. CheckDoc either returns
		// true or throws, so result is true whenever this line completes.
		boolean result = doc.isSigned() || doc.isChecked() || getCheckDoc().execute(doc);
		if (result){
			// The database query runs only when the all-signed flag is not yet set; the answer is
			// then read back from the document.
			if (!doc.isAllSigned()) getCheckAllDocSigns().execute(doc);
			result = doc.isAllSigned();
		}
		if (!result) throw new ECheckFailed("Недостаточно подписей под документом или подписи неверны!");
		return result;
	}

	protected CheckDoc getCheckDoc(){
		if (checkDoc==null) checkDoc = new CheckDoc();
		return checkDoc;
	}

	protected CheckDocAllSigns getCheckAllDocSigns(){
		if (checkDocAllSigns==null) checkDocAllSigns = new CheckDocAllSigns();
		return checkDocAllSigns;
	}
}
