/*
 * Finds documents already linked to a decision: contracts, contract registration demands and
 * failure acts. Each search asks ToolsOAPI.getLinks for one fixed link type and document type. The
 * results are then filtered either by the selected registry and agreement numbers or by the
 * validator's lot check. The validator is read by findContractByNumber and by every lot check, so
 * setValidator must be called first. Each find method returns the first match in the collection's
 * iteration order, or null.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.Collection;

public class ToolsDecisionFinal {

	private AbstractValidator validator;

	public AbstractValidator getValidator() {
		return validator;
	}

	public void setValidator(AbstractValidator validator) {
		this.validator = validator;
	}

	Document findContractByNumber(Document decisionFinal) throws Exception {
		// In create-contract mode no lookup happens and null is returned, so callers treat the
		// contract as not yet existing.
		if (!getValidator().isCreateContract()) {
			Collection<Document> docs = findAllContracts(decisionFinal);
			for (Document find : docs) {
				String findRNK = find.getField("ReestNumCon").getStringValue();
				String findAgreement = find.getField("ADDNumber")
						.getStringValue();
				// The selected numbers come from the validator and do not depend on the loop
				// document, so every candidate is compared against the same pair.
				String checkRNK = getNumberContract();
				String checkAgreement = getNumberAgreement();
				if (equalsString(checkRNK, findRNK)
						&& equalsString(checkAgreement, findAgreement)) {
					return find;
				}
			}
		}
		return null;
	}

	/**
	 * Null and empty count as the same value: (null, "") matches, ("5", "5") matches, ("", "5")
	 * and ("5", "6") do not.
	 */
	private boolean equalsString(String check, String find) {
		boolean emptyCheck = check == null || check.length() == 0;
		boolean emptyFind = find == null || find.length() == 0;
		return (emptyCheck && emptyFind)
				|| (!emptyCheck && !emptyFind && check.equals(find));
	}

	Document findContract(Document decisionFinal) throws Exception {
		Collection<Document> docs = findAllContracts(decisionFinal);
		for (Document contract : docs) {
			// The validator's lot check decides the match, using the contract's RegKKon table with
			// T_Counter_RegKKon as the row key column.
			if (checkLots(contract.getTable("RegKKon"), "T_Counter_RegKKon"))
				return contract;
		}
		return null;
	}

	Document findDemandContract(Document decisionFinal) throws Exception {
		Collection<Document> docs = findAllDemands(decisionFinal);
		for (Document demandContract : docs) {
			// Demands are checked like contracts, but on their DemandRegKKon table with the same
			// row key column.
			if (checkLots(demandContract.getTable("DemandRegKKon"),
					"T_Counter_RegKKon"))
				return demandContract;
		}
		return null;
	}

	Document findFailure(Document decisionFinal) throws Exception {
		Collection<Document> docs = findAllFailure(decisionFinal);
		for (Document failureAct : docs) {
			// Failure acts use the Failure_A table and T_DF_Counter as the row key, the same
			// column ValidatorFailureActFromDecisionFinal reports for its rows.
			if (checkLots(failureAct.getTable("Failure_A"), "T_DF_Counter"))
				return failureAct;
		}
		return null;
	}

	protected boolean checkLots(Table checkTableLot,
			String columnUniqueNumberRow) throws Exception {
		return getValidator().checkLots(checkTableLot, columnUniqueNumberRow);
	}

	private String getNumberAgreement() {
		return getValidator().getNumberAgreement();
	}

	private String getNumberContract() {
		return getValidator().getNumberContract();
	}

	/**
	 * Package-private because subclasses of the validators and findContractByNumber both rely on
	 * the same link query.
	 */
	Collection<Document> findAllContracts(Document decisionFinal)
			throws InternalErrorException {
		return ToolsOAPI
				.getLinks(decisionFinal, "ISDFREGKKON", "REGKKON");
	}

	private Collection<Document> findAllDemands(Document decisionFinal)
			throws InternalErrorException {
		return ToolsOAPI.getLinks(decisionFinal,
				"ISDFDEMANDREGKKON", "DEMANDREGKKON");
	}

	private Collection<Document> findAllFailure(Document decisionFinal)
			throws InternalErrorException {
		return ToolsOAPI.getLinks(decisionFinal,
				"FAILURE_ACT", "FAILURE_ACT");
	}
}
