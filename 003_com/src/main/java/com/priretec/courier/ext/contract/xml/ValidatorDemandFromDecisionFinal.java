/*
 * Checks that a contract registration demand may be created from a decision. This is allowed only
 * at model level 3, only for one contract number without an agreement, and only while no failure
 * act is linked to the decision.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.proc.check.ECheckFailed;

class ValidatorDemandFromDecisionFinal extends AbstractValidator {

	@Override
	protected void checkModelLevel() throws FindException {
		super.checkModelLevel();
		// This runs after the base level check and narrows the allowed levels to 3 alone.
		if (getLevel() != 3) {
			throw new FindException(
					"Нет прав на создание заявки на регистрацию договора.");
		}
	}

	@Override
	protected void check() throws FindException, Exception {
		checkNumberContract();
		checkRowsAndInn();
		checkRowsAndProcedure();
		findAnyChild();
	}

	private void checkNumberContract() throws Exception {
		String msg = null;
		if (isManyContract()) {
			msg = "Выбрано более одного реестрового номера контракта";
		} else if (isManyAgreement()) {
			msg = "Выбрано более одного номера доп.соглашения к контракту";
		} else if (isCreateAgreement()) {
			msg = "Нельзя создать заявку для доп.соглашения";
		}
		if (msg != null) {
			throw new FindException(msg);
		}
	}

	private void findAnyChild() throws Exception {
		ToolsDecisionFinal tools = new ToolsDecisionFinal();
		String msg = null;
		tools.setValidator(this);
		// A failure act counts as existing only if the validator's lot check matches its Failure_A
		// rows.
		if (tools.findFailure(getDecisionFinal()) != null) {
			msg = "Заявку на регистрацию контракта создать нельзя. Ранее был создан акт об отказе.";
		}

		if (msg != null) {
			throw new ECheckFailed(msg);
		}
	}

}
