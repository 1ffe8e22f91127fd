/*
 * Closes a contract starting from either the contract or its termination act. It resolves the main
 * contract and refuses if any subordinate contract is in a non-final state. It then makes sure a
 * termination act exists and moves the contract and its additional agreements to the state that
 * the act's State maps to in the Close dictionary. setRepository must run before execute, because
 * the contract path creates acts and picks the default folder through it.
 */
package com.priretec.courier.ext.contract;

import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloseContract 
{
	// Состояния контракта
	private static final int STATE_CLOSE = 46;
	private static final int STATE_CANCEL = 49;
	/**
	 * Together with close and cancel, these reject states form the set that ignoreState treats as
	 * finished.
	 */
	private static final int STATE_REJECT_1 = 4;
	private static final int STATE_REJECT_2 = 6;
	private static final int STATE_REJECT_3 = 11;
	
	// Тип документа Договор
	private static final String DOC_TYPE_CONTRACT = "REGKKON";
	
	// Тип документа Акт расторжения договора
	private static final String DOC_TYPE_CANCEL = "DOGCANCEL";
	
	// Тип связи от основного договора к договору аннулирования контракта
	private static final String LINK_TYPE_CANCEL = "DOGCANCEL";
	
	// Тип связи от основного договора к дополнительным соглашениям
	private static final String LINK_TYPE_AGREEMENT = "ADDAGREEMENT";	
	
	// Тип связи от основного договора к подчиненным договорам
	private static final String LINK_TYPE_SLAVE = "SLAVECONTRACT";	
	
	private Repository repository;
	private ToolsContract tools = new ToolsContract(); 
	
	public void setRepository(Repository repository)
	{
		this.repository = repository;
		this.tools.setRepository(repository);
	}

	/**
	 * Any document type other than contract or termination act falls through and nothing happens.
	 */
	public void execute(Document document) throws Exception
	{
		String docType = document.getAttributes().getType();
		if (docType.equals(DOC_TYPE_CONTRACT))
			executeContract(document);
		else
		if (docType.equals(DOC_TYPE_CANCEL))
			executeClose(document);
	}

	/**
	 * On this path the contract is reached through the act's cancel link, and the act itself is
	 * neither shown nor reset.
	 */
	private void executeClose(Document document) throws Exception
	{
		// Ищем нужный контракт
		Document contract = ToolsOAPI.getLinkDocument(document, LINK_TYPE_CANCEL, DOC_TYPE_CONTRACT);
		checkContract(contract);
		closeContract(document, contract);
	}

	/**
	 * The given contract is replaced by its owner contract, then an existing termination act is
	 * reused or a new one is made.
	 */
	private void executeContract(Document contract) throws Exception
	{
		// Ищем контракт, назначенный как основной
		contract = tools.findOwnerContract(contract);
		checkContract(contract);
		// Ищем подчиненный документ
		Document document = findContractCancel(contract);
		if (document == null)
		{
			// Такого документа не нашли, создаем новый
			document = createContractCancel(contract);
		}
		else
		{
			// A reused act is unsealed and stripped of signatures and destinations, moved to the
			// default folder and set to state 1 before it is shown again.
			if (document.getAttributes().isSealed())
			{
				document.getAttributes().setSealed(false);
			}
			document.getSignatures().clear();
			document.getAttributes().setFolder(repository.getFolders().getDefaultFolder());
			document.getAttributes().setState(1);
			// Очищаем получателей
			document.getDestinations().clear();
		}
		// If the id is still 0 after show, the act was never stored, so closing stops before any
		// state changes.
		document.show();
		// Проверяем, что документ сохранен (ненулевой id)
		if (document.getId() == 0)
			throw new ECheckFailed("Не был создан документ закрытия контракта");
		closeContract(document, contract);
	}
	
	/**
	 * A null contract or an open subordinate contract both abort with ECheckFailed before anything
	 * is modified.
	 */
	private void checkContract(Document contract) throws ECheckFailed, InternalErrorException
	{
		if (contract == null)
			throw new ECheckFailed("Ошибка поиска основного контракта");
		if (!checkSvaleContract(contract))
			throw new ECheckFailed("Не все договора на основании контракта были закрыты");
	}

	private Document findContractCancel(Document contract) throws Exception
	{
		return ToolsOAPI.getLinkDocument(contract, LINK_TYPE_CANCEL, DOC_TYPE_CANCEL);
	}

	private Document createContractCancel(Document contract) throws Exception
	{
		Document document = repository.getDocs().makeNewDocument(DOC_TYPE_CANCEL);
		// Создаем связь на исходный контракт
		document.getContent().getLinks().makeLink(contract, LINK_TYPE_CANCEL);
		// Копируем поля
		ToolsOAPI.copyFields(document, contract, new String[]
		{ 
			"Manager",
			"ManagerCode",
			"DateConclCon",
			"ReestNumCon",
			"DateInReestr",
			"NumGenCon",
			"PROCNUMBERSYSTEM",
			"CONSPROCNUMBER",
			"Client",
			"ClientCode",
			"ClientKPP",
			"ClientINN"
		});
		// Переопределяем дату расторжения договора
		Map<String,String> mapFields = new HashMap<String,String>();
		mapFields.put("DateDogCancel", "DateEnd");
		ToolsOAPI.copyFields(document, contract, mapFields);
		
		return document;
	}

	/**
	 * Walks the SLAVECONTRACT children of contract type and returns false at the first one whose
	 * state is not final. With no children it returns true.
	 */
	private boolean checkSvaleContract(Document contract) throws InternalErrorException
	{
		List<Document> svales = ToolsOAPI.getChilds(contract, LINK_TYPE_SLAVE, DOC_TYPE_CONTRACT);
		for (Document document : svales)
		{
			int state = document.getAttributes().getState();
			if (!ignoreState(state))
				return false;
		}
		return true;
	}

	/**
	 * Built lazily and sorted once so that binarySearch is valid; {46, 49, 4, 6, 11} becomes {4,
	 * 6, 11, 46, 49}.
	 */
	private int[] setStates = null; 
	
	private boolean ignoreState(int state)
	{
		if (setStates == null)
		{
			setStates = new int[] 
			{ 
				STATE_CLOSE, 
				STATE_CANCEL, 
				STATE_REJECT_1, 
				STATE_REJECT_2, 
				STATE_REJECT_3
			};
			Arrays.sort(setStates);
		}
		// A non-negative index means the state is in the set. For example, state 11 counts as
		// finished, while state 5 blocks closing.
		return (Arrays.binarySearch(setStates, state) >= 0); 
	}

	private void closeContract(Document document, Document contract) throws Exception
	{
		// One state number, taken from the act's State through the Close dictionary, is passed for
		// the contract, the agreements and payments alike.
		int state = getStateClose(document);
		changeContractState(contract, state, state, state);
	}

	public void changeContractState(Document contract, int state, int agreementState, int paymentState) throws Exception 
	{
		changeDocumentState(contract, state);
		closeAgreement(contract, agreementState);
	}

	private int getStateClose(Document document) throws Exception 
	{
		DictionaryValueDefault reader = new DictionaryValueDefault();
		Map<String,String> parameters = new HashMap<String,String>();
		parameters.put("name", document.getField("State").getStringValue());
		reader.setDictionary("Close");
		reader.setParameters(parameters);
		reader.setField("State");
		// A null or non-numeric dictionary value makes parseInt throw NumberFormatException, which
		// aborts the close.
		String stateValue = reader.getValue();
		return Integer.parseInt(stateValue);
	}

	private void changeDocumentState(Document document, int state) throws InternalErrorException 
	{
		document.getAttributes().setState(state);
	}

	private void changeState(List<Document> list, int state) throws InternalErrorException 
	{
		for(Document obj : list)
			changeDocumentState(obj, state);
	}

	private void closeAgreement(Document contract, int state) throws InternalErrorException {
		List<Document> docs = ToolsOAPI.getLinks(contract, LINK_TYPE_AGREEMENT, DOC_TYPE_CONTRACT);
		changeState(docs, state);
	}
}
