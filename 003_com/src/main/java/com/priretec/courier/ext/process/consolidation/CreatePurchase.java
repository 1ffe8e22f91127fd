/*
 * Purchase variant of the agreement-creation action: its messages use the CreatePurchase prefix
 * and it runs a CreatePurchaseProcess.
 */
package com.priretec.courier.ext.process.consolidation;

public class CreatePurchase extends CreateAgreement {

	@Override
	protected String getPrefixMessage() {
		return "process.consolidation.CreatePurchase.";
	}

	@Override
	protected CreateAgreementProcess createProcess(IProcessParameters parameters) {
		return new CreatePurchaseProcess( parameters);
	}

}
