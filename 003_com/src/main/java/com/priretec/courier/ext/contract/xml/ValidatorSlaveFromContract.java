/*
 * Decides whether an agreement or a demand may be derived from an existing contract. validate
 * first loads the model level and the owner contract's current and first numbers. It then rejects
 * level 0. Finally, it rejects a contract that has a CANCEL link or whose number differs from its
 * first number. The level is read once from configuration and also sets the mode: level 3 allows a
 * demand, any other level a slave contract. setRepository and setContract must both be called
 * before validate.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.util.ConfigFactory;

import java.util.List;

public class ValidatorSlaveFromContract {

	/**
	 * Уровень модели.
	 *
	 * Если значение равно -1, то значение не инициализировано.
	 */
	private int level = -1;

	/**
	 * Both flags are set by initLocal, and after that exactly one of them is true.
	 */
	private boolean createSlaveContract = false;

	private boolean createDemandContract = false;

	/**
	 * Контракт, с его основе которого планируется создать доп.соглашение или
	 * заявку на документ-детище.
	 */
	private Document contract;

	/**
	 * Номер контракта.
	 */
	private String numberContract;

	/**
	 * Первоначальный номер контракта.
	 */
	private String numberFirstContract;

	/**
	 * Текущий репозиторий (дирекотрия, где находиться контракт).
	 */
	private Repository repository;

	void setRepository(Repository repository) {
		this.repository = repository;
	}

	boolean validate() throws FindException, Exception {
		// initLocal must run before check, because check reads numberContract and
		// numberFirstContract, which stay null until then.
		initLocal();
		checkModelLevel();
		check();
		return true;
	}

	Document getContract() {
		return contract;
	}

	void setContract(Document contract) {
		this.contract = contract;
	}

	boolean isCreateSlaveContract() {
		return createSlaveContract;
	}

	boolean isCreateDemandContract() {
		return createDemandContract;
	}

	protected void check() throws FindException, Exception {
		String msg = null;
		if (isCancel()) {
			msg = "Данный договор был закрыт.";
		} else if (!numberContract.equals(numberFirstContract)) {
			msg = "На договор на основании контракта нельзя создать новый контракт";
		}
		if (msg != null) {
			throw new FindException(msg);
		}
	}

	protected int getLevel() {
		// The value is cached after the first read; a missing ModelLevel property gives 0, which
		// checkModelLevel rejects.
		if (level == -1) {
			level = ConfigFactory.getDefaultConfig().getProperty("ModelLevel",
					0);
		}
		return level;
	}

	protected void checkModelLevel() throws FindException {
		if (getLevel() == 0) {
			throw new FindException("Уровень модели не определен.");
		}
	}

	protected void initLocal() throws Exception {
		// Level 3 selects demand mode and any other level selects slave mode, both using the
		// single cached level.
		createDemandContract = (getLevel() == 3);
		createSlaveContract = (getLevel() != 3);

		ToolsContract toolsContract = createToolsContract();
		// The owner contract found for the given document supplies both numbers compared in check.
		Document ownerContract = toolsContract.findOwnerContract(getContract());
		numberContract = toolsContract.getNumberContract(ownerContract);
		numberFirstContract = toolsContract
				.getNumberFirstContract(ownerContract);
	}

	private ToolsContract createToolsContract() {
		ToolsContract toolsContract = new ToolsContract();
		toolsContract.setRepository(repository);
		return toolsContract;
	}

	private boolean isCancel() throws InternalErrorException {
		List<Document> links = ToolsOAPI.getLinks(getContract(), "CANCEL",
				"CANCEL");
		// Any CANCEL link at all counts as the contract being closed.
		return !links.isEmpty();
	}

}
