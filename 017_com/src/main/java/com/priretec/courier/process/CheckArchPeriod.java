/*
 * Sets a document's archive date, as computed by the archive info of its document type, while
 * holding the document lock.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.sml.interfaces.DocLockedException;

import java.util.Date;

public class CheckArchPeriod extends DocProcess {

	/**
	 * @see com.priretec.courier.process.DocProcess#execute(com.priretec.courier.doc.Doc)
	 */
	public boolean execute(Doc doc) throws Exception {
		try {
			// If someone else holds the lock, DocLockedException lands in the empty catch, so the
			// stored date stays unchanged and the step still returns true.
			smlManager.lockDocument(doc);

			try{
				Date date = doc.getType().getArchInfo().getArchDate(doc);
				doc.setArchDate(date);
			}
			finally {
				// Unlocking in finally releases the lock even when computing or setting the date
				// throws.
				smlManager.unlockDocument(doc, true);
			}
		}
		catch (DocLockedException e){
			//Документ заблокирован кем-нибудь другим -- не заменяем дату
		}
		return true;
	}
}
