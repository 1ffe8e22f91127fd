/*
 * Specializes DocSignAddTask for this command package. processDoc skips documents that are already
 * fully signed; for the rest it locks the document through SMLManager around the inherited
 * processing and unlocks it in finally, passing false. checkDoc first points the session at the
 * document's owning org, then demands that destinations be set whenever the inherited check
 * passes.
 */
package ru.priretec.courier.command;

import com.priretec.courier.action.multiaction.DocSignAddTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.sign.DocSigner;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.sml.SMLManageInterface;
import com.priretec.courier.sml.SMLManager;
import com.priretec.crypto.jca.ext.IPasswordRecovery;

public class SignDocsTask extends DocSignAddTask {
	public SignDocsTask() {
		super();
	}

	public SignDocsTask(SignKey signKey, IPasswordRecovery passwordRecovery) {
		super(signKey, passwordRecovery);
	}
	
	@Override
	protected void processDoc(Doc doc, DocSigner signer) throws Exception {
		SMLManageInterface smlManager = SMLManager.getInstance();
		if (! doc.isAllSigned()) {
			try {
				smlManager.lockDocument(doc);
				super.processDoc(doc, signer);
			} finally {
				// Unlocking runs even when signing throws, so a failed document is not left
				// locked.
				smlManager.unlockDocument(doc, false);
			}
		}
	}

	@Override
	protected boolean checkDoc(Doc doc) throws Exception {
		Session.getSession().setCurrentOrg(doc.getOrgOwned());
		// If the inherited check returns false, the destination test is skipped and false is
		// returned with no exception.
		boolean result = super.checkDoc(doc);
		if (result && ! Session.getCoreManager().getDocDestinationManager()
				.isDestinationsSet(doc))
			throw new Exception(new StringBuffer("Для документа: [")
						.append(doc).append("] не указаны адресаты!")
						.toString());
		return result;
	}	
	
}
