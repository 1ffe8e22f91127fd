/*
 * Builds or reuses the demand for a final decision. The base class validates, then executeDocument
 * looks for an existing demand. Only when none is found does it create a DEMANDREGKKON, link it
 * back by ISDFDEMANDREGKKON and fill it with the DemandContractFromDecisionFinal XSLT rule. Either
 * way the demand becomes the result.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.xml.Builder;

public class CreatorDemandFromDecisionFinal extends CreatorFromDecisionFinal {
	private String ruleXSL = "DemandContractFromDecisionFinal";

	private ToolsDecisionFinal toolsDecisionFinal;

	/**
	 * Also creates toolsDecisionFinal around the same validator, so that field is set only once
	 * getValidator has run, as init and the base execute do before executeDocument.
	 */
	protected AbstractValidator createValidator() {
		AbstractValidator validator = new ValidatorDemandFromDecisionFinal();
		toolsDecisionFinal = new ToolsDecisionFinal();
		toolsDecisionFinal.setValidator(validator);
		return validator;
	}

	protected void executeDocument(Document decisionFinal) throws Exception {
		Document demandContract = toolsDecisionFinal
				.findDemandContract(decisionFinal);
		if (demandContract == null)
			demandContract = executeTransfer(decisionFinal);
		setResultDocument(demandContract);
	}

	private Document executeTransfer(Document decisionFinal) throws Exception {
		Builder builder = createBuilder();

		Document demandContract = createDocument(EnumContract.DOC_TYPE_DEMAND);
		makeLink(demandContract, decisionFinal);

		// The decision final is passed together with the map from getMapTableRows.
		builder.addDocument("DecisionFinal", decisionFinal, getMapTableRows());
		builder.addDocument(demandContract);
		builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		builder.execute();
		return demandContract;
	}

	private void makeLink(Document demandContract, Document decisionFinal)
			throws InternalErrorException {
		demandContract.getContent().getLinks().makeLink(decisionFinal,
				EnumContract.LINK_TYPE_ISDFDEMANDREGKKON);
	}
}
