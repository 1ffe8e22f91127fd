/*
 * Turns a demand document into a new contract. A lazily made validator checks the demand first.
 * executeTransfer then creates the contract, links it to the demand and to the demand's final
 * decision, sets its number, and fills it by an XSLT rule that takes the demand and any first
 * contract as inputs. Once filled, the contract becomes the result and gets the demand's
 * organisation as a destination. The owner contract it is a slave of then has its state restored.
 * init passes the same parameters to the base class and to the validator.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.process.ContractRestoreState;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Map;

public class CreatorContractFromDemand extends AbstractCreatorDocument {
	/**
	 * Created on first use by getValidator, so init and execute share one instance, which holds
	 * the demand between setDemand and validate.
	 */
	private ValidatorContractFromDemand validator;

	private String ruleXSL = "ContractFromDemand";

	private ValidatorContractFromDemand getValidator() {
		if (validator == null)
			validator = createValidator();
		return validator;
	}

	private ValidatorContractFromDemand createValidator() {
		return new ValidatorContractFromDemand();
	}

	public void init(Map<String, ?> parameters) {
		super.init(parameters);
		getValidator().init(parameters);
	}

	/**
	 * A false validate ends quietly with no result. A FindException from validation or creation is
	 * rethrown as ECheckFailed carrying only its message.
	 */
	public void execute(Document demand) throws Exception {
		getValidator().setDemand(demand);
		try {
			if (!getValidator().validate())
				return;
			executeDocument(demand);
		} catch (FindException e) {
			throw new ECheckFailed(e.getMessage());
		}
	}

	/**
	 * An id of 0 after the transform means no contract was stored, which raises FindException. The
	 * destination and the owner's state are touched only for a contract that got an id.
	 */
	public void executeDocument(Document demand) throws Exception {
		Document contract = executeTransfer(demand);
		setResultDocument(contract);
		contract.show();
		if (contract.getId() == 0)
			throw new FindException("Не был создан новый контракт.");
		changeAddressee(contract, demand);
		resoreStateForOwnerContract(contract);
	}

	/**
	 * Links and the contract number are put on the contract before the builder runs. The contract
	 * is added last as the target of the ContractFromDemand rule, with the demand under "Demand"
	 * and any first contract under "first".
	 */
	private Document executeTransfer(Document demand) throws Exception {
		Document contract = createContract();

		makeLinks(contract, demand);
		generateContractNumber(contract, demand);

		Builder builder = createBuilder();
		builder.addDocument("Demand", demand);

		Document firstContract = findFirstContract(demand);
		// A found first contract also gets a SLAVECONTRACT link from the new one, which
		// resoreStateForOwnerContract later follows back.
		if (firstContract != null) {
			createToolsContract().makeLinkSlave(contract, firstContract);
			builder.addDocument("first", firstContract);
		}
		builder.addDocument(contract);

		builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		builder.execute();
		return contract;
	}

	private Document createContract() throws InternalErrorException {
		return repository.getDocs().makeNewDocument(
				EnumContract.DOC_TYPE_CONTRACT);
	}

	/**
	 * Reads the first-contract number from the demand's NumPrimCon field. Null or empty gives null
	 * without a search; otherwise the lookup itself may still return null.
	 */
	private Document findFirstContract(Document demand) throws Exception {
		String numberRNK = demand
				.getField(EnumContract.FIELD_RNK_FIRST).getStringValue();
		if (numberRNK != null && numberRNK.length() > 0) {
			return createToolsContract().findOwnerContract(numberRNK);
		} else
			return null;
	}

	private void changeAddressee(Document contract, Document demand)
			throws Exception {
		String address = demand.getAttributes().getOrg();
		contract.getDestinations().add(address);
	}

	/**
	 * Follows the contract's SLAVECONTRACT link to its REGKKON father. When no first contract was
	 * linked there is no father and no restore runs.
	 */
	private void resoreStateForOwnerContract(Document contract)
			throws Exception {
		Document ownerContract = ToolsOAPI.getFatherDocument(contract,
				EnumContract.LINK_TYPE_SLAVE_CONTRACT,
				EnumContract.DOC_TYPE_CONTRACT);
		if (ownerContract != null) {
			ContractRestoreState process = new ContractRestoreState();
			process.execute(ownerContract);
		}
	}

	private Document getDecisionFinal(Document demand)
			throws InternalErrorException {
		return ToolsOAPI.getFatherDocument(demand,
				EnumContract.LINK_TYPE_ISDFDEMANDREGKKON,
				EnumContract.DOC_TYPE_DECISIONFINAL);
	}

	private void makeLinks(Document contract, Document demand)
			throws InternalErrorException {
		makeLinkToDemand(contract, demand);
		makeLinkToDecisionFinal(contract, getDecisionFinal(demand));
	}

	private void makeLinkToDemand(Document contract, Document demand)
			throws InternalErrorException {
		contract.getContent().getLinks().makeLink(demand,
				EnumContract.LINK_TYPE_CONTRACT);
	}

	/**
	 * A demand with no final-decision father leaves the contract without an ISDFREGKKON link.
	 */
	private void makeLinkToDecisionFinal(Document contract,
			Document decisionFinal) throws InternalErrorException {
		if (decisionFinal != null)
			contract.getContent().getLinks().makeLink(decisionFinal,
					EnumContract.LINK_TYPE_ISDFREGKKON);
	}
}
