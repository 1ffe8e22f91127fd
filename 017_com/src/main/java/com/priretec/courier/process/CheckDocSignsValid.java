/*
 * Makes sure a document has all signatures and throws ENotEnoughSigns when it does not. Signed
 * documents go through the signature check task. Other documents not yet flagged all signed get
 * the database check of CheckDocAllSigns in its default incoming mode.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.DocSignCheckTask;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.SessionKeyManager;

import java.util.ArrayList;
import java.util.List;

public class CheckDocSignsValid extends DocProcess {

	/**
	 * The task and key manager are created once per instance and reused for every document this
	 * process handles.
	 */
	final DocSignCheckTask signCheckTask = new DocSignCheckTask(null);

	final SessionKeyManager keyManager = new SessionKeyManager();

	protected CheckDocAllSigns checkDocAllSigns;

	public CheckDocSignsValid(){
	}

	public boolean execute(Doc doc) throws Exception {

		if (doc.isSigned()) {
			final List docList = new ArrayList();
			// checkDocList takes a list, so the single document is wrapped in one.
			docList.add(doc);
			signCheckTask.checkDocList(keyManager, docList);
		} else if (!doc.isAllSigned()) {
			getCheckAllDocSigns().execute(doc);
		}
		// The flag is read after either path, so a signed document passes only if it is marked all
		// signed at this point.
		if (!doc.isAllSigned()) throw new ENotEnoughSigns("Недостаточно подписей под документом. " + "Документ: " + doc);
		return true;
	}
	protected CheckDocAllSigns getCheckAllDocSigns(){
		if (checkDocAllSigns==null) checkDocAllSigns = new CheckDocAllSigns();
		return checkDocAllSigns;
	}
}
