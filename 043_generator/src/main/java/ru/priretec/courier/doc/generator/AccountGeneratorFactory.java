/*
 * Supplies AccountGenerator instances and reports itself applicable only when both document types
 * named by AccountGenerator's constants exist.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.manager.DocTypeManager;

public class AccountGeneratorFactory implements GeneratorFactory
{
	public AbstractGenerator getGenerator() {
		return new AccountGenerator();
	}

	/**
	 * Looks up both system names; a null result from either lookup makes the factory inapplicable.
	 */
	public boolean isApplicable() {
        DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
        DocType account = docTypeManager.getDocTypeBySystemName(AccountGenerator.ACCOUNT_SYSTEM_NAME);
        DocType paymentOrder = docTypeManager.getDocTypeBySystemName(AccountGenerator.PAYMENT_ORDER_SYSTEM_NAME);
        return (account != null) && (paymentOrder != null);
	}

}
