/*
 * Base for creators that build a result document from a source document. init reads the
 * repository, dialog parent component and map of selected table rows from the shared parameters,
 * and the model level from the default config; it must run before the helpers that use them. A
 * subclass implements execute and stores its output with setResultDocument, which the caller then
 * reads through getResultDocument. The helpers create repository documents, XSLT builders and
 * ToolsContract instances wired to the same repository and parameters, filter selected rows by a
 * boolean column, and show warnings.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.TableColumn;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.util.ConfigFactory;

import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Базовый класс для создания документов.
 * 
 */
public abstract class AbstractCreatorDocument {
	
	/**
	 * Title of every warning dialog raised through showMessage.
	 */
	private static String TITLE = "Внимание";
	/**
	 * Хранилище документов.
	 */
	protected Repository repository;
	protected Component windowComponent;
	
	/**
	 * Table name mapped to the indices of the rows the user selected in that table; null when the
	 * parameters have no "mapTableRows" entry.
	 */
	private Map<String, int[]> mapTableRows;
	/**
	 * Read once in init from the "ModelLevel" config property, with 0 when the property is absent.
	 */
	private int level;	
	private Document resultDocument;
	private Map<String, ?> parameters;
	
	/**
	 * Keys missing from the map leave the matching fields null. A repository or component value of
	 * another type fails here with ClassCastException, while the generic map cast is unchecked.
	 */
	public void init(Map<String, ?> parameters) {
		this.parameters = parameters;
		repository = (Repository) parameters.get("repository");
		windowComponent = (Component) parameters.get("windowComponent");
		mapTableRows = (Map<String, int[]>) parameters.get("mapTableRows");
		level = ConfigFactory.getDefaultConfig().getProperty("ModelLevel", 0);
	}
	
	public abstract void execute(Document document) throws Exception;
	

	public Document getResultDocument() {
		return resultDocument;
	}
	
	protected void setResultDocument(Document resultDocument) {
		this.resultDocument = resultDocument;
	}
	
	protected Map<String, ?> getParameters() {
		return parameters;
	}

	protected int getLevel() {
		return level;
	}

	
	protected Repository getRepository() {
		return repository;
	}
	
	/**
	 * Shows the exception message as a warning dialog over windowComponent.
	 */
	protected void showMessage(FindException e) {
		showMessage(e.getMessage());
	}

	private void showMessage(String msg) {
		JOptionPane.showMessageDialog(windowComponent, msg, TITLE, JOptionPane.WARNING_MESSAGE);
	}

	protected Map<String, int[]> getMapTableRows() {
		return mapTableRows;
	}
	
	/**
	 * ManagerCode and ClientCode are copied from the owner before delegating, so the contract
	 * already holds them when the number is generated.
	 */
	protected void generateContractNumber(Document contract, Document ownerDocument) throws Exception {
		ToolsOAPI.copyFields(contract, ownerDocument, new String[] {"ManagerCode", "ClientCode"});
		generateContractNumber(contract);
	}
	
	protected void generateContractNumber(Document contract) throws Exception {
		createToolsContract().generateContractNumber(contract);
	}
	
	/**
	 * Keeps, in their original order, the indices whose select-column cell equals select. For
	 * example, rows {3,5,8} with only row 5 checked give {5} when select is true and {3,8} when it
	 * is false. The buffer is sized to the input and then trimmed to the number kept.
	 */
	protected int[] filterSelectedRows(int[] rows, TableColumn columnSelect, boolean select) {
		int[] temp = new int[rows.length];
		int rowIndex = 0;
		int i = 0;
		while (i < rows.length) {
			int index = rows[i];
			boolean selectedRow = isSelected(columnSelect, index);
			if (select == selectedRow) {
				temp[rowIndex++] = index;
			}
			i++;
		}
		int[] filterRows = new int[rowIndex];
		System.arraycopy(temp, 0, filterRows, 0, rowIndex);
		return filterRows;
	}

	/**
	 * A cell that cannot be read or converted counts as not selected instead of aborting the
	 * filter.
	 */
	private boolean isSelected(TableColumn columnSelect, int index) {
		try {
			return columnSelect.getCell(index).getBoolValue();
		} catch (Exception e) {
			return false;
		}
	}
	
	protected Builder createBuilder() {
		return new Builder();
	}	
	
	protected Document createDocument(String type) throws InternalErrorException {
		return repository.getDocs().makeNewDocument(type);
	}

	protected Document createDocument(String type, String fillType) throws InternalErrorException {
		return repository.getDocs().makeNewDocument(type, fillType);
	}
	
	/**
	 * Each call builds a new ToolsContract that shares this creator's repository and parameters.
	 */
	protected ToolsContract createToolsContract() {
		ToolsContract toolsContract = new ToolsContract();
		toolsContract.setRepository(getRepository());
		toolsContract.setParameters(getParameters());
		return toolsContract;
	}
	
	protected String getDefaultPathXSL() {
		return "Config/documents-circulation/contract";
	}
	
	/**
	 * Year taken from the system clock in the default time zone.
	 */
	protected int getCurrentYear() {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		return calendar.get(Calendar.YEAR);
	}
}
