/*
 * Builds an AGREEMENT document from the source document held by this creator. It validates first,
 * then creates the document through the inherited builder with a "subject" parameter added. It
 * numbers the payment-stage rows and links the agreement to the owner contract only in
 * contract-agreement mode. After the document is shown, the source's status changes only when the
 * document has a nonzero id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.xml.Builder;

/**
 * Создание договора коммерческой закупки из планируемой закупки
 * 
 * @см. ValiadatorAgreement
 * 
 */

class CreatorAgreement extends AbstractCreator {

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValiadatorAgreement();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document agreement = createDocument("AGREEMENT");
		// автоинкрементация номера этапа
		agreement.table("AgreementPS").getTools().autoNumeric("T_PS_NumberStage");
		makeLinks(agreement);
		agreement.show();
		// A zero id after show() leaves the source status unchanged, so the status moves only once
		// the agreement exists as a stored document.
		if(agreement.getId() != 0) {
			changeStatus("в процессе");
		}
	}	// execute

	private void makeLinks(Document agreement) throws Exception {
		// Outside contract-agreement mode the agreement is left without any link.
		if(!isCreateContractAgreement()) {
			return;
		}
		ToolsContract toolsContract = createToolsContract();
		// The owner contract is found by the contract number alone, and the agreement links to it
		// with type ISREGKKONAGREEMENT.
		Document contract = toolsContract.findOwnerContract(getNumberContract());
		agreement.getContent().getLinks().makeLink(contract, "ISREGKKONAGREEMENT");
	}

	@Override
	protected void initBuilder(Builder builder, Document target) throws Exception {
		// The base parameters go in first and the subject is added to them, so the transform sees
		// both.
		super.initBuilder(builder, target);
		String subject = readSubject();
		builder.addParameter("subject", subject);
	}
	
}	// CreatorAgreement
