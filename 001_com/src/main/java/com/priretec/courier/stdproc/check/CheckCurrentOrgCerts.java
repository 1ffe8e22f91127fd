/*
 * For outgoing documents whose TYPEREG is "респондент", verifies the session's current
 * organization. Its keys must be present and carry valid certificates, and the keys must have
 * certificates in the store. All problems found are joined into one ECheckFailed message instead
 * of stopping at the first.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.Org;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.StatUtils;

public class CheckCurrentOrgCerts extends AbstractCheckProc {
	private final static String certsNotValidMessage = "Отсутствуют либо невалидны ключи подписи и шифрования оператора";

	public CheckCurrentOrgCerts() {
		super("Проверка сертификатов оператора");
	}

	public void checkDoc(final DocContent doc) throws ECheckFailed {
		if (StatUtils.isIncomeDoc(doc))
			return;
		if (doc == null)
			return;
		// Lowercasing lets any letter case of "респондент" match; every other registration type
		// skips the check.
		final String regType = doc.getField("TYPEREG").getValue().toLowerCase();
		if (regType.isEmpty() || !regType.equals("респондент"))
			return;
		final Org currentOrg = Session.getSession().getCurrentOrg();
		final StringBuilder failMessage = new StringBuilder();
		// Missing keys and invalid certificates produce the same message, and at most one copy of
		// it is added.
		if (StatUtils.getOrgKeys(currentOrg).isEmpty())
			failMessage
					.append(certsNotValidMessage)
					.append("\n")
					.append("\n");
		else
			if (!StatUtils.hasValidCerts(currentOrg))
			failMessage
					.append(certsNotValidMessage)
					.append("\n")
					.append("\n");

		// Store problems are appended after the certificate message, so both can appear in one
		// failure; a null or empty result adds nothing.
		final String hasNotCertsInStoreMessage = StatUtils.getKeysWithoutCertInStoreMessage(currentOrg, "оператор", "System");
		if (hasNotCertsInStoreMessage != null && !hasNotCertsInStoreMessage.isEmpty()) {
			failMessage.append(hasNotCertsInStoreMessage).append("\n");
		}
		// The check fails only when at least one problem was collected.
		if (failMessage.length() > 0) {
			throw new ECheckFailed(failMessage.toString());
		}
	}
}
