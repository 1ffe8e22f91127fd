/*
 * Creates or reuses a REGKKON contract. In contract-agreement mode it first looks for an existing
 * contract by contract number and agreement number; when one is found, only the source status
 * changes. Otherwise it creates the contract, by copying in that mode or as new otherwise. It then
 * numbers the payment stages, links the contract to its owner contract in that mode, shows it and
 * changes the status when the contract has an id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.oapi.Document;

/**
 * Создание договора из протокола конкурса
 * 
 * 
 */

class CreatorContract extends AbstractCreator {

	@Override
	protected Document createDocument(String docType) throws Exception {
		// The mode string goes to the two-argument createDocument: "Copy" for an agreement to an
		// existing contract, "New" otherwise.
		String type = (isCreateContractAgreement()) ? "Copy" : "New";
		return createDocument(docType, type);
	}

	private Document findContract() throws Exception {
		return createToolsContract().findContract(getNumberContract(), getNumberAgreement());
	}

	@Override
	public IValidatorFromContest createValidator() {
		return new ValidatorAddition();
	}

	@Override
	public void execute() throws Exception {
		validate();
		String docType = "REGKKON";
		Document contract = null;
		if(isCreateContractAgreement()) {
			contract = findContract();
		}
		// A contract that already exists skips creation, numbering, linking and showing.
		if(contract == null) {
			contract = createDocument(docType);
			// автоинкрементация номера этапа
			contract.table("PaymentStage").getTools().autoNumeric("T_PS_NumberStage");
			makeLinks(contract);
			contract.show();
		}
		// This check also covers a contract that was found rather than created, so finding one is
		// enough to change the status.
		if(contract.getId() != 0) {
			changeStatus("в процессе");
		}
	}

	private void makeLinks(Document contract) throws Exception {
		if(isCreateContractAgreement()) {
			Document ownerContract = createToolsContract().findOwnerContract(getNumberContract());
			contract.getContent().getLinks().makeLink(ownerContract, "ADDAGREEMENT");
		}
	}

}	// CreatorContract
