/*
 * Checks the rows a user selected in the "DecisionFinal" table of a final-decision document and
 * classifies the contract document to be made from them. init takes the selected rows from the
 * parameters, and setDecisionFinal must supply the document before validate. validate then reads
 * the distinct contract and agreement numbers of those rows, checks the model level and runs the
 * subclass check. Failures surface as FindException with a message for the user. The checkLots
 * methods compare the selected rows' counters with a column of another document's table to decide
 * whether that document already covers them.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.util.ConfigProp;

import java.util.Map;
import java.util.Set;

/**
 * Базовый класс проверки данных для создания договоров. 
 * В частности, здесь реализована функция проверки идентификаторов
 * строк для определения типа создаваемого документа - 
 * основной или дополнительной.
 * 
 */
abstract class AbstractValidator {

	/**
	 * -1 marks the level as not yet loaded; getLevel reads the config on first use.
	 */
	private int level = -1;

    private Document decisionFinal;
    
    /**
	 * Идентификаторы выбранных строк в таблице ИРД или ДР.
	 */	
	private int[] selectedRows;
	
	protected Table tableLot;
	/**
	 * Хранилище документов.
	 */
	protected Repository repository;
	private String numberContract = null;
	private String numberAgreement = null;
	/**
	 * Признак создания нового договора. Определяется по 
	 * пустым номерам основного договора и доп.соглашения.
	 */
	private boolean createContract;
	/**
	 * Признак создания доп.соглашения. Определяется по 
	 * непустому номеру основного договора и пустому
	 * номеру доп.соглашения.
	 */
	private boolean createSlave;
	/**
	 * Признак создания доп.соглашения. Определяется по 
	 * непустому номеру основного договора и непустому
	 * номеру доп.соглашения.
	 */
	private boolean createAgreement;
	
	/**
	 * Признак указания нескольких номеров основных договоров
	 * в выбранных лотах.
	 */
	private boolean manyContract;
	/**
	 * Признак указания нескольких номеров доп.соглашений
	 * в выбранных лотах.
	 */
	private boolean manyAgreement;
	/**
	 * Признак отсутсвия номера основного договора 
	 * в выбранных лотах.
	 */
	private boolean emptyContract;
	/**
	 * Признак отсутсвия номера доп.соглашения
	 * в выбранных лотах.
	 */
	private boolean emptyAgreement;
	
	/**
	 * initLocal sets this again before each use.
	 */
	private String nameTableLots = "DecisionFinal";
	
	String getNumberContract() {
		return numberContract;
	}

	String getNumberAgreement() {
		return numberAgreement;
	}	
	
	Document getDecisionFinal() {
		return decisionFinal;
	}

	void setDecisionFinal(Document decisionFinal) {
		this.decisionFinal = decisionFinal;
	}

	boolean isCreateContract() {
		return createContract;
	}

	boolean isCreateSlave() {
		return createSlave;
	}

	boolean isCreateAgreement() {
		return createAgreement;
	}

	Table getTableLot() {
		return tableLot;
	}

	int[] getSelectedRows() {
		return selectedRows;
	}	
	
	boolean isEmptyRows() {
		return ToolsOAPI.isEmptyRows(selectedRows);
    }
	
	protected boolean isManyContract() {
		return manyContract;
	}

	protected boolean isManyAgreement() {
		return manyAgreement;
	}
	
	protected Repository getRepository() {
		return repository;
	}

	/**
	 * Returns false without any checks when no rows are selected. Otherwise it runs initLocal
	 * first because the subclass check relies on the flags and numbers it sets, and any failure is
	 * thrown as FindException.
	 */
	boolean validate() throws FindException, Exception {
		initLocal();
		if (isEmptyRows()) {
			return false;
		}
		checkModelLevel();		
		check();
		return true;
	}
	
	/**
	 * selectedRows stays null when the map has no "DecisionFinal" entry, and a missing map fails
	 * here with NullPointerException.
	 */
	void init(Map<String, ?> parameters) {
		repository = (Repository) parameters.get("repository");
		Map<String, int[]> mapTableRows = (Map<String, int[]>) parameters.get("mapTableRows");
		selectedRows = mapTableRows.get(nameTableLots);
	}

	/**
	 * Classification example: if the selected rows carry the contract number "A" and no agreement
	 * number, the contract set is {"A"} and the agreement set is empty, so createSlave is true and
	 * numberContract becomes "A". Two empty sets give createContract, and two non-empty sets give
	 * createAgreement. A number is stored only when its set holds exactly one value. With several
	 * values only the many flag is set and the stored number is left unchanged.
	 */
	protected void initLocal() throws Exception {
		nameTableLots = "DecisionFinal";
		tableLot = getDecisionFinal().table(nameTableLots);
		if (isEmptyRows()) {
			return;
		}
		Set<?> setContract = ToolsOAPI.loadUniqueValue(tableLot, "T_DF_RNK", getSelectedRows());
		Set<?> setAgreement = ToolsOAPI.loadUniqueValue(tableLot, "T_DF_AddAgreement", getSelectedRows());
		emptyContract = setContract.isEmpty();
		emptyAgreement = setAgreement.isEmpty();
		
		manyContract = setContract.size() > 1;
		manyAgreement = setAgreement.size() > 1;
		
		if (setContract.size() == 1) {
			numberContract = (String) setContract.iterator().next();
		}
		if (setAgreement.size() == 1) {
			numberAgreement = (String) setAgreement.iterator().next();
		} 
		
		createContract = emptyContract && emptyAgreement;
		createSlave = !emptyContract && emptyAgreement;
		createAgreement = !emptyContract && !emptyAgreement;
	}
	
	protected int getLevel() {
		if (level == -1) {
			level = ConfigProp.getDefaultConfig().getProperty("ModelLevel", 0);			
		}		
		return level;
	}
	
	/**
	 * A level of 0 is also the config default, so validation fails when ModelLevel is not
	 * configured.
	 */
	protected void checkModelLevel() throws FindException {
		if (getLevel() == 0) {
			throw new FindException("Уровень модели не определен.");
		}
	}	
	
	protected abstract void check() throws FindException, Exception;
    
	boolean checkLots(Table checkTableLot) throws Exception {
		return checkLots(checkTableLot, getColumnUniqueNumberRow());
	}
	
	/**
	 * Collects the distinct T_DF_Counter values of the selected rows and the distinct values of
	 * the given column in checkTableLot. A contains result of 0 gives false, 1 gives true, and any
	 * other value throws FindException because the selected rows belong to different documents.
	 */
	boolean checkLots(Table checkTableLot, String columnUniqueNumberRow) throws Exception {
		Table table = getTableLot();
		Set<?> thisUniqueIndex = ToolsOAPI.loadUniqueValue(table, "T_DF_Counter", getSelectedRows());
		Set<?> contractUniqueIndex = ToolsOAPI.loadUniqueValue(checkTableLot, columnUniqueNumberRow);
		int containsType = ToolsOAPI.contains(contractUniqueIndex, thisUniqueIndex);
		switch (containsType) {
		case 0:
			return false;
		case 1:
			return true;
		default:
			String msg = "Идентификаторы выделенных строк находятся в разных документах";
			throw new FindException(msg);
		}
	}

	/**
	 * Default counter column of the contract table, used by the one-argument checkLots; subclasses
	 * may override it.
	 */
	protected String getColumnUniqueNumberRow() {
		return "T_Counter_RegKKon";
	}

	protected void checkRowsAndInn() throws FindException, Exception {
		checkUniqueData("T_DF_INN",
				"Поле ИНН пусто",
				"Выбрано более одного поставщика");
	}

	protected void checkRowsAndProcedure() throws FindException, Exception {
		checkUniqueData("PROCNUMBERSYSTEM", null, "Выбраны разные процедуры");
	}
    
	/**
	 * An empty value set raises messageEmptry and, failing that, differing values raise
	 * messageNotUnique. A null messageEmptry lets empty data pass, so checkRowsAndProcedure
	 * accepts rows with no procedure number.
	 */
	private void checkUniqueData(String columnName,
			String messageEmptry, String messageNotUnique) throws FindException,
			Exception {
		boolean onlyOneData = ToolsOAPI.isEqualsData(tableLot, columnName, getSelectedRows());
		Set<?> inn = ToolsOAPI.loadUniqueValue(tableLot, columnName, getSelectedRows());
		
		String msg = null;
		if (inn.isEmpty()) {
			msg = messageEmptry;
		} else if (!onlyOneData) {
			msg = messageNotUnique;
		}
		
		if (msg != null) {
			throw new FindException(msg);
		}
	}

}
