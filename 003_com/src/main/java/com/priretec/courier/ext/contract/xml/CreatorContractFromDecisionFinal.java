/*
 * Produces a REGKKON contract document for the selected final-decision rows, relying on the
 * validator's classification of the rows as a new contract, a slave contract or an agreement. It
 * first looks for an existing document, by agreement number in the agreement case or as the
 * decision's first contract otherwise. If none is found it builds one: a copy for an agreement or
 * a new document otherwise, numbered for a new or slave contract, linked to the owner contract and
 * the decision, then filled by XSLT. createValidator must run before executeDocument because it
 * creates the ToolsDecisionFinal the lookups use.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;

import java.text.MessageFormat;

public class CreatorContractFromDecisionFinal extends CreatorFromDecisionFinal {

	private String ruleXSL = "ContractFromDecisionFinal";
	private ToolsDecisionFinal toolsDecisionFinal;
	
	/**
	 * The ToolsDecisionFinal created here is bound to the same validator, and findFirstContract
	 * and findAgreement depend on it.
	 */
	@Override
	protected AbstractValidator createValidator() {
		AbstractValidator validator = new ValidatorContractFromDecisionFinal();
		toolsDecisionFinal = new ToolsDecisionFinal();
		toolsDecisionFinal.setValidator(validator);
		return validator;
	}
	
	@Override
	protected void executeDocument(Document document) throws Exception {
		Document contract = isCreateAgreement() ? findAgreement(document) : findFirstContract(document);
		if (contract == null) {
			contract = executeTransfer(document);
		}
		setResultDocument(contract);
	}
	
	private Document createContract() throws Exception {
		String fillType = isCreateAgreement() ? "Copy" : "New";
		return createDocument("REGKKON", fillType);
	}

	private Document findDemandAgreement(Document decisionFinal) throws InternalErrorException {
		return ToolsOAPI.getLinkDocument(decisionFinal, "DECISIONFINAL", "DEMANDAGREEMENT");
	}
	
	private Document findOwnerContract() throws Exception {
		return createToolsContract().findOwnerContract(getNumberContract());
	}

	private Document executeTransfer(Document decisionFinal) throws Exception {
        Builder builder = createBuilder();
        Document contract = createContract();
        Document demandAgreement = findDemandAgreement(decisionFinal);
        
        builder.addDocument("DecisionFinal", decisionFinal, getMapTableRows());
        if (demandAgreement != null) {
        	builder.addDocument("DemandAgreement", demandAgreement);
        }

        // Only a new or slave contract gets a generated number, taking manager and client codes
        // from the decision; the agreement case gets none.
        if (isCreateContract() || isCreateSlave()) {
        	generateContractNumber(contract, decisionFinal);
        }
        
        // The owner is found by the validator's contract number and is passed to the XSLT as
        // "first" only when it exists.
        if (!isCreateContract()) {
        	Document ownerContract = findOwnerContract();
        	if (ownerContract != null) {
        		builder.addDocument("first", ownerContract);
        	}
        	makeLinkToOwnerContract(contract, ownerContract);
        }
        
        makeLinkToDecisionFinal(contract, decisionFinal);
        
        builder.addDocument(contract);
        builder.setPathXSLT(getDefaultPathXSL());
        builder.setRuleXSLT(ruleXSL);
        
        builder.execute();

		return contract;
	}
	
	private void makeLinkToDecisionFinal(Document contract, Document decisionFinal) throws InternalErrorException {
		contract.getContent().getLinks().makeLink(decisionFinal, "ISDFREGKKON");
	}
	
	/**
	 * An agreement gets an addition link, a slave gets a slave link, and a new contract gets no
	 * owner link.
	 */
	private void makeLinkToOwnerContract(Document contract, Document ownerContract) throws InternalErrorException {
		ToolsContract toolsContract = createToolsContract();
        if (isCreateAgreement()) {
        	toolsContract.makeLinkAddition(contract, ownerContract);
		} else if (isCreateSlave()) {
			toolsContract.makeLinkSlave(contract, ownerContract);
		}
	}
	
	private Document findContract() throws Exception {
		return createToolsContract().findContract(getNumberContract(), getNumberAgreement());
	}

	private Document findFirstContract(Document decisionFinal) throws Exception {
		return toolsDecisionFinal.findContract(decisionFinal);
	}
	
	/**
	 * The contract found by number is reused only if its RegKKon table covers the selected rows.
	 * Otherwise a document found by contract and agreement numbers belongs to another final
	 * decision, so FindException is thrown, and null means a new document must be built.
	 */
	private Document findAgreement(Document owner) throws Exception {
		Document contract = toolsDecisionFinal.findContractByNumber(owner);
		if (contract != null && checkLots(contract.getTable("RegKKon"))) {
			return contract;
		}

		contract = findContract();
		if (contract != null) {
			String msg = "Документ с указанным РНК {0} и номером доп.соглашения {1}\n" + 
			"был создан из другого итогового решения.";
			String text = new MessageFormat(msg).format(new Object[]{getNumberContract(), getNumberAgreement()});
			throw new FindException(text);
		}

		return null;
	}
}
