/*
 * Supplies payment order generators and offers them only when the document type with the payment
 * order system name exists in the session's type manager. Each getGenerator call returns a new
 * instance.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.manager.DocTypeManager;

public class PaymentOrderGeneratorFactory implements GeneratorFactory {

	@Override
	public AbstractGenerator getGenerator() {
		return new PaymentOrderGenerator();
	}

	@Override
	public boolean isApplicable() {
		DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
		DocType docTypeBySystemName = docTypeManager.getDocTypeBySystemName(PaymentOrderGenerator.PAYMENT_ORDER_SYSTEM_NAME);
		return (docTypeBySystemName != null);
	}

}
