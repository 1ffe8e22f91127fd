/*
 * Returns a failure act for the selected final-decision rows, validated by
 * ValidatorFailureActFromDecisionFinal. It first reuses a FAILURE_ACT already linked to the
 * decision whose Failure_A table covers the selected rows. Otherwise it creates a new act, links
 * it to the decision and fills it by the XSLT rule from the decision and its selected rows.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;

import java.util.List;

/**
 * Создание акта отказа из ИРД.
 * 
 */
public class CreateFailureActFromDecisionFinal extends CreatorFromDecisionFinal {

	private String ruleXSL = "FailureActFromDecisionFinal";	
	
	@Override
	protected AbstractValidator createValidator() {
		return new ValidatorFailureActFromDecisionFinal();
	}
	
	@Override
	protected void executeDocument(Document decisionFinal) throws Exception {
		Document failureAct = findFailureAct(decisionFinal);
		if (failureAct == null) {
			failureAct = executeTransfer(decisionFinal);
		}
		setResultDocument(failureAct);
	}

	/**
	 * Returns the first linked act whose table covers the selected rows, or null. A FindException
	 * from checkLots, raised when the rows span documents, aborts the search.
	 */
	private Document findFailureAct(Document decisionFinal) throws Exception {
		List<Document> docs = ToolsOAPI.getLinks(decisionFinal, "FAILURE_ACT", "FAILURE_ACT");
		for (Document demandAgreement : docs) {
			if (checkLots(demandAgreement.table("Failure_A"))) {
				return demandAgreement;
			}
		}
		return null;
	}
	
	/**
	 * The link is made before the builder runs, so it is already in place when the act is filled.
	 */
	private Document executeTransfer(Document decisionFinal) throws Exception {
		Builder builder = createBuilder();
        Document failureAct = createFailureAct();
        
        builder.addDocument("DecisionFinal", decisionFinal, getMapTableRows());
        
        makeLinkToDecisionFinal(failureAct, decisionFinal);
        
        builder.addDocument(failureAct);
        
        builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		builder.execute();

		return failureAct;
	}
	
	private Document createFailureAct() throws Exception {
		String fillType = "New";
		return createDocument("FAILURE_ACT", fillType);
	}
	
	private void makeLinkToDecisionFinal(Document contract, Document decisionFinal) throws InternalErrorException {
		contract.getContent().getLinks().makeLink(decisionFinal, "FAILURE_ACT");
	}	
}
