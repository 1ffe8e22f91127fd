/*
 * Creates a PURCHASECARD document after the same validation used for contract demands, shows it
 * and changes the source status when the document has an id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание карты закупки
 * 
 * 
 */

class CreatorPurchaseCard extends AbstractCreator {

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValidatorDemandContract();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document purchase = createDocument("PURCHASECARD");
		purchase.show();
		if(purchase.getId() != 0) {
			changeStatus("в процессе");
		}
	}

}	// CreatorPurchaseCard
