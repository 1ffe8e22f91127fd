/*
 * Creates a PURCHASECARDSPEC document after the same validation used for contract demands, shows
 * it and changes the source status when the document has an id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание спецификации карты закупки
 * 
 * 
 */

class CreatorPurchaseSpec extends AbstractCreator {

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValidatorDemandContract();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document purchase = createDocument("PURCHASECARDSPEC");
		purchase.show();
		if(purchase.getId() != 0) {
			changeStatus("в процессе");
		}
	}

}	// CreatorPurchaseSpec
