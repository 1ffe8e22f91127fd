/*
 * Consolidated-purchase variant that produces a DEMANDAGREEMENT linked with CPURCHASEDAGREEMENT.
 * It numbers lots in the DemandAgreement table with the inherited T_DA_NumberLot column. After
 * show() it runs the protocol step from CreatorDAgreement and changes the status only when that
 * step returns true.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание заявки на договор коммерческой закупки из консолидированной закупки
 * 
 * 
 */

public class CreatorDAgreementFromConsolidate extends CreatorAgreementFromConsolidate {

	@Override
	public void execute() throws Exception {
		validate();
		Document agreement = createDocument(getCreateDocType());
		makeLinks(agreement);
		fillContent(agreement);
		agreement.show();
		boolean isSave = connectToProtocol(agreement);
		if(agreement.getId() != 0 && isSave) {
			changeStatus("в процессе");
		}
	}

	@Override
	protected String getCreateDocType() {
		return DOC_DAGREEMENT;
	}

	@Override
	protected String getCreateLinkType() {
		return LINK_CPURCHASE_DAGREEMENT;
	}

	@Override
	protected String getNameTableLot() {
		return "DemandAgreement";
	}

	private boolean connectToProtocol(Document agreement) throws Exception {
		// A fresh CreatorDAgreement receives this creator's document, action access and
		// repository, because its protocol search and warning dialog use them.
		CreatorDAgreement creator = new CreatorDAgreement();
		creator.setDocument(getDocument());
		creator.setActionAccess(getActionAccess());
		creator.setRepository(getRepository());
		return creator.connectToProtocol(agreement);
	}

}	// CreatorDAgreementFromConsolidate
