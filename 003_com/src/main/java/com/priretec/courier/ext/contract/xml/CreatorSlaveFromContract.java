/*
 * Creates a slave contract or a slave demand from an existing contract. The validator, lazily made
 * with the repository, decides which of the two is wanted. createDocument finds the owner
 * contract, creates and links the new document, and for a slave sets its number from the owner.
 * The builder then fills it by the SlaveFromContract XSLT rule, using the current year and the
 * first, last and same-procedure contracts that ToolsContract.initRule adds.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.proc.check.ECheckFailed;

public class CreatorSlaveFromContract extends AbstractCreatorDocument {
	private String ruleXSL = "SlaveFromContract";

	private ValidatorSlaveFromContract validator;

	private ToolsContract toolsContract;

	public void execute(Document document) throws Exception {
		try {
			getValidator().setContract(document);
			getValidator().validate();
			Document slave = executeTransfer(document);
			setResultDocument(slave);
		} catch (FindException e) {
			// A FindException, including the one createDocument throws when neither kind is
			// chosen, becomes ECheckFailed with the original kept as cause.
			throw new ECheckFailed(e.getMessage(), e);
		}
	}

	/**
	 * The year goes in as a text parameter, and initRule must add its documents before the slave
	 * is added as the target.
	 */
	private Document executeTransfer(Document contract) throws FindException,
			Exception {
		Document slave = createDocument(contract);
		Builder builder = createBuilder();
		builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		builder.addParameter("currentYear", "" + getCurrentYear());
		getToolsContract().initRule(builder, contract);
		builder.addDocument(slave);
		builder.execute();
		return slave;
	}

	private ToolsContract getToolsContract() {
		if (toolsContract == null)
			toolsContract = createToolsContract();
		return toolsContract;
	}

	private Document createDocument(Document contract) throws FindException,
			Exception {
		// The owner is the contract's ADDAGREEMENT father, falling back to the contract itself
		// when it has none.
		Document ownerContract = getToolsContract().findOwnerContract(contract);
		// The slave check comes first, so if the validator reports both kinds a slave contract is
		// created.
		if (isCreateSlave()) {
			Document slave = createSlave();
			makeLinkSlave(slave, ownerContract);
			generateContractNumber(slave, ownerContract);
			return slave;
		} else if (isCreateDemand()) {
			Document demand = createDemand();
			makeLinkDemand(demand, ownerContract);
			return demand;
		} else
			throw new FindException(
					"Неизвестно, какой документ надо создавать.");
	}

	private Document createSlave() throws InternalErrorException {
		return createDocument(EnumContract.DOC_TYPE_CONTRACT);
	}

	private Document createDemand() throws InternalErrorException {
		return createDocument(EnumContract.DOC_TYPE_DEMAND);
	}

	private void makeLinkSlave(Document slave, Document ownerContract)
			throws InternalErrorException {
		getToolsContract().makeLinkSlave(slave, ownerContract);
	}

	private void makeLinkDemand(Document demand, Document ownerContract)
			throws InternalErrorException {
		demand.getContent().getLinks().makeLink(ownerContract,
				EnumContract.LINK_TYPE_SLAVE_DEMAND);
	}

	private ValidatorSlaveFromContract getValidator() {
		if (validator == null)
			validator = createValidator();
		return validator;
	}

	/**
	 * The repository is handed over at creation, so the validator can use it from its first call.
	 */
	private ValidatorSlaveFromContract createValidator() {
		ValidatorSlaveFromContract validator = new ValidatorSlaveFromContract();
		validator.setRepository(getRepository());
		return validator;
	}

	private boolean isCreateSlave() {
		return getValidator().isCreateSlaveContract();
	}

	private boolean isCreateDemand() {
		return getValidator().isCreateDemandContract();
	}
}
