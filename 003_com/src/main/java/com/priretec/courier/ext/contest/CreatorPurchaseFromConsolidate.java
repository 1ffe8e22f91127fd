/*
 * Consolidated-purchase variant that produces a PURCHASECARD linked with CPURCHASEPURCHASECARD and
 * numbers lots in PurchaseCard/T_NumberLot. Unlike the demand-agreement variant, it adds no
 * protocol step or status change. The inherited validator checks only for agreement and
 * demand-agreement links.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание карты закупки из консолидированной закупки
 * 
 * 
 */

public class CreatorPurchaseFromConsolidate extends CreatorAgreementFromConsolidate {

	@Override
	public void execute() throws Exception {
		validate();
		Document purchase = createDocument(getCreateDocType());
		makeLinks(purchase);
		fillContent(purchase);
		purchase.show();
	}

	@Override
	protected String getCreateDocType() {
		return DOC_PURCHASECARD;
	}

	@Override
	protected String getCreateLinkType() {
		return LINK_CPURCHASE_PURCHASECARD;
	}

	@Override
	protected String getNameTableLot() {
		return "PurchaseCard";
	}

	@Override
	protected String getNameColumnNumberLot() {
		return "T_NumberLot";
	}

}	// CreatorPurchaseFromConsolidate
