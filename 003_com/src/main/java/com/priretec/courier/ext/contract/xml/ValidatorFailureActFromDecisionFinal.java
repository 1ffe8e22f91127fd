/*
 * Checks that a failure act may be created from a decision. It reuses the parent's contract checks
 * with a looser number check and its own row key column. An existing contract or demand produced
 * from the decision blocks the act.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.proc.check.ECheckFailed;

public class ValidatorFailureActFromDecisionFinal extends
		ValidatorContractFromDecisionFinal {

	/**
	 * <ul>
	 * <li> Выбрано более одного номера доп.соглашения к контракту.
	 * <li> Выбрано более одного реестрового номера контракта.
	 * </ul>
	 */
	@Override
	protected void checkRowsAndRNK() throws FindException, Exception {
		// Unlike the parent, this version leaves out the model level 3 restriction, so a plain
		// contract selection passes.
		String msg = null;
		if (isManyContract()) {
			msg = "Выбрано более одного реестрового номера контракта";
		} else if (isManyAgreement()) {
			msg = "Выбрано более одного номера доп.соглашения к контракту";
		}
		if (msg != null) {
			throw new FindException(msg);
		}
	}

	@Override
	protected String getColumnUniqueNumberRow() {
		// This is the row key column for failure act tables, the same one findFailure uses.
		return "T_DF_Counter";

	}

	@Override
	protected void findAnyChild() throws Exception {
		ToolsDecisionFinal tools = new ToolsDecisionFinal();
		String msg = null;
		tools.setValidator(this);
		// Contracts are searched first, so their message wins when both a contract and a demand
		// exist.
		if (tools.findContract(getDecisionFinal()) != null) {
			msg = "Акт об отказе создать нельзя. Ранее был создан контракт.";
		} else if (tools.findDemandContract(getDecisionFinal()) != null) {
			msg = "Акт об отказе создать нельзя. Ранее была создана заявка.";
		}

		if (msg != null) {
			throw new ECheckFailed(msg);
		}
	}

}
