/*
 * Restores a contract's state, either by closing it through a cancellation document or by
 * recomputing the state of its parent contract. execute dispatches on document type, and
 * restoreFromOwnerContract picks one of three outcomes in a fixed order. For the delivery outcome
 * it repeats the same decision for every parent of the contract. State changes and closing are
 * delegated to a new CloseContract, which is given this process's repository each time.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.ext.contract.CloseContract;
import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.List;

public class ContractRestoreState extends AbstractDocumentProcess {

	/**
	 * Each code is passed to CloseContract.changeContractState as the contract, agreement and
	 * payment state alike.
	 */
	private static final int STATE_DELIVER = 3;
	private static final int STATE_DETAIL = 48;

	private static final String DOC_TYPE_CONTRACT = "REGKKON";
	private static final String DOC_TYPE_CANCEL = "DOGCANCEL";
	
	private static final String LINK_TYPE_CANCEL = "DOGCANCEL";
	private static final String LINK_TYPE_SLAVE = "SLAVECONTRACT";


	/**
	 * When false, a contract with neither slave contracts nor a cancellation is left unchanged.
	 */
	private boolean changeToDeliver = true;
	
	public boolean isChangeToDeliver() {
		return changeToDeliver;
	}

	public void setChangeToDeliver(boolean changeToDeliver) {
		this.changeToDeliver = changeToDeliver;
	}

	@Override
	public void execute(Document document) throws Exception {
		String docType = document.getAttributes().getType();
		// Documents of any other type are ignored.
		if(docType.equals(DOC_TYPE_CANCEL)){
			//расторжение
			restoreFromCancel(document);

		}else if(docType.equals(DOC_TYPE_CONTRACT)){
			//документ "Учетная карточка договора"
			restoreFromContract(document);
		}
	}

	private void restoreFromCancel(Document contractCancel) throws Exception {
		//закрытие контракта
		CloseContract executor = new CloseContract();
		executor.setRepository(getRepository());
		executor.execute(contractCancel);
	}

	private void restoreFromContract(Document contract) throws Exception {
		//получим материнский контракт для текущего
		ToolsContract tools = new ToolsContract();
		tools.setRepository(this.getRepository());
		Document ownerContract = tools.findOwnerContract(contract);
		//произведем операцию для материнского контракта
		restoreFromOwnerContract(ownerContract);
	}

	private void restoreFromOwnerContract(Document contract) throws Exception {
		// - детали
		// - расторжение
		// - смена состояния на "Доставка"

		//ищем документ "Расторжение"
		Document contractCancel = ToolsOAPI.getLinkDocument(contract, LINK_TYPE_CANCEL, DOC_TYPE_CANCEL);
		// Order matters: a contract with slave contracts keeps the detail state even if a
		// cancellation is linked, and a cancellation takes precedence over switching to delivery.
		if(this.isDetail(contract)){
			//если есть детали,
			//то оставляем состояние "Детали"
			changeState(contract, STATE_DETAIL, STATE_DETAIL, STATE_DETAIL);

		}else if(contractCancel != null){
			//если есть документ "Расторжение",
			//то выполняем закрытие по данному документу
			restoreFromCancel(contractCancel);

		}else if(isChangeToDeliver()){
			//если разрешено менять состояние договора на "Доставка"
			changeState(contract, STATE_DELIVER, STATE_DELIVER, STATE_DELIVER);

			//проверим, есть ли у текущего контракта материнский контракт
			if(isSlave(contract)){
				//находим материнские контракты
				List<Document> list = getOwnersForSlave(contract);
				//для каждого контракта запускаем проверку
				for (Document document : list) {
					// Walks up the slave links, running each parent through the same decision.
					restoreFromOwnerContract(document);
				}
			}

		}
	}

	private boolean isSlave(Document contract) throws Exception {
		List<Document> ownersForSlave = getOwnersForSlave(contract);
		return !ownersForSlave.isEmpty();
	}

	private List<Document> getOwnersForSlave(Document contract) throws Exception {
		return ToolsOAPI.getFathers(contract, LINK_TYPE_SLAVE, DOC_TYPE_CONTRACT);
	}

	/**
	 * A contract counts as having details when it has child REGKKON contracts over SLAVECONTRACT
	 * links; isSlave checks the opposite direction.
	 */
	private boolean isDetail(Document contract) throws Exception {
		List<Document> slaveContracts = ToolsOAPI.getChilds(contract, LINK_TYPE_SLAVE, DOC_TYPE_CONTRACT);
		return !slaveContracts.isEmpty();
	}

	private void changeState(Document contract, int contractState, int agreementState, int paymentState) throws Exception {
		CloseContract executor = new CloseContract();
		executor.setRepository(getRepository());
		executor.changeContractState(contract, contractState, agreementState, paymentState);
	}
}
