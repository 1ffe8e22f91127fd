/*
 * Agreement-creation process for purchases; it differs from its parent only in the process name it
 * reports for step four.
 */
package com.priretec.courier.ext.process.consolidation;

public class CreatePurchaseProcess extends CreateAgreementProcess {
	
	public CreatePurchaseProcess( IProcessParameters parameters) {
		super( parameters);
	}

	@Override
	protected String getProcessNameForStepFour() {
		return "CreatePurchase.organizer.stepFour";
	}

}
