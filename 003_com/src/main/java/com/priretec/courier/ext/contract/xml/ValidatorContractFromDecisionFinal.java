/*
 * Checks that a contract may be created from a decision. It runs the inherited INN and procedure
 * row checks, then its own checks on the selected registry and agreement numbers. Last, it refuses
 * when a failure act already exists for the decision. The first failing check ends validation with
 * an exception, so the order in check decides which message the user sees. An agreement number,
 * when given, must point to an existing owner contract and be exactly one more than the last
 * agreement.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;

import java.text.MessageFormat;
import java.util.Collection;

class ValidatorContractFromDecisionFinal extends AbstractValidator {

	@Override
	protected void check() throws FindException, Exception {
		checkRowsAndInn();
		checkRowsAndProcedure();
		checkRowsAndRNK();
		// The owner contract is checked before numbering, so a missing contract is reported
		// instead of a misleading expected number.
		checkOwnerContract();
		checkNumberAgreement();
		findAnyChild();
	}

	protected void checkRowsAndRNK() throws FindException, Exception {
		String msg = null;
		if (isManyContract()) {
			msg = "Выбрано более одного реестрового номера контракта.";
		} else if (isManyAgreement()) {
			msg = "Выбрано более одного номера доп.соглашения к контракту.";
		} else {
			int level = getLevel();
			// At model level 3 only agreements may be created here, so a plain contract selection
			// is rejected.
			if (((level == 3) && !isCreateAgreement())) {
				msg = "Разрешено создавать только доп.соглашения";
			}
		}
		if (msg != null) {
			throw new FindException(msg);
		}
	}

	private void checkNumberAgreement() throws FindException, Exception {
		String strNum = getNumberAgreement();
		// A null or empty agreement number means a main contract is being created, and no
		// numbering rule applies.
		if (strNum != null && strNum.length() != 0) {
			ToolsContract toolsContract = createToolsContract();
			Collection<Document> contracts = toolsContract
					.findContracts(getNumberContract());
			Document lastAgreement = toolsContract
					.findLastAgreement(contracts);
			// With no earlier agreement the expected number is 1; if the last agreement is 4, only
			// "5" passes. A non-numeric string makes parseInt throw NumberFormatException.
			int oldNumber = (lastAgreement != null) ? toolsContract
					.getNumberAgreement(lastAgreement) : 0;

			int newNumber = Integer.parseInt(strNum);
			if (newNumber != oldNumber + 1) {
				String msg = "Неправильный номер доп. соглашения. Должен быть {0}.";
				String text = new MessageFormat(msg).format(new Object[] { new Integer(
						oldNumber + 1) });
				throw new FindException(text);
			}
		}
	}

	private void checkOwnerContract() throws FindException, Exception {
		String strNum = getNumberAgreement();

		if (strNum != null && strNum.length() != 0) {
			ToolsContract toolsContract = createToolsContract();
			Document ownerContract = toolsContract
					.findOwnerContract(getNumberContract());
			if (ownerContract == null) {
				String msg = "Нет основного контракта с номером {0}.";
				String text = new MessageFormat(msg).format(new Object[] { getNumberContract() });
				throw new FindException(text);
			}
		}
	}

	/**
	 * Each call builds a new helper bound to the current repository.
	 */
	private ToolsContract createToolsContract() {
		ToolsContract toolsContract = new ToolsContract();
		toolsContract.setRepository(getRepository());
		return toolsContract;
	}

	protected void findAnyChild() throws Exception {
		ToolsDecisionFinal tools = new ToolsDecisionFinal();
		String msg = null;
		// The helper calls back into this validator for lot checks, so it is wired to this
		// instance before the search.
		tools.setValidator(this);
		if (tools.findFailure(getDecisionFinal()) != null) {
			msg = "Контракт создать нельзя. Ранее был создан акт об отказе";
		}

		if (msg != null) {
			// ECheckFailed is thrown here, while the number checks throw FindException.
			throw new ECheckFailed(msg);
		}

	}

}
