/*
 * Adds a request document as a row to the expertise document for the request's year, and creates
 * that expertise document when none exists. execute reads the year and findExpertise looks up a
 * non-trashed expertise by the same field name. An existing expertise is moved into the default
 * folder, and addRequest appends a row before the expertise is saved.
 */
package com.priretec.courier.ext.process;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExpertiseNIOKR extends AbstractDocumentProcess {

	private static final String DOC_EXPERTISE = "ExpertiseNIOKR";
	private static final String FIELD_REQUEST_YEAR = "PrgYear";
	private static final String FIELD_EXPERTISE_YEAR = "PrgYear";
	private static final String TABLE_EXPERTISE = "EXPERT";

	@Override
	public void execute(Document document) throws Exception {
		//получаем год из ЗП
		String year = document.getField(FIELD_REQUEST_YEAR).getStringValue();
		//ищем РЭ по этому году
		Document expertise = findExpertise(year);
		if(expertise != null){
			//проверим и, если надо, перенесем РЭ в рабочую папку
			moveExpertiseToWorkFolder(expertise);
		}else{
			//создаем РЭ
			expertise = createExpertise(year);
		}
		//добавляем в таблицу ЗП
		addRequest(expertise, document);
		//сохраням
		expertise.save();
	}

	private Document findExpertise(String year) throws Exception {
		SearchCondition condition = getRepository().getSearch();
		condition.setDocumentType(DOC_EXPERTISE);
		FactoryFilter filterAttribute = condition.getAttributes();
		condition.add(filterAttribute.make("type", "=", DOC_EXPERTISE));
		FactoryFilter filterField = condition.getFields();
		condition.add(filterField.make(FIELD_EXPERTISE_YEAR, "=", year));
		Collection<Document> findDocs = condition.getDocs();
		// Trashed documents are dropped before picking, so an expertise in the trash does not
		// block creating a new one; when several remain, the first returned is used.
		findDocs = ToolsOAPI.removeTrashDocuments(findDocs);

		if(findDocs.isEmpty()){
			return null;
		}

		Document expertise = findDocs.iterator().next();

		return expertise;
	}

	private void moveExpertiseToWorkFolder(Document expertise) throws Exception {
		Folder newFolder = getRepository().getFolders().getDefaultFolder();
		Folder oldFolder = expertise.getAttributes().getFolder();
		// The folder is set only when it differs, so an expertise already in the default folder is
		// left untouched.
		if(!newFolder.equals(oldFolder)){
			expertise.getAttributes().setFolder(newFolder);
		}
	}

	private Document createExpertise(String year) throws Exception {
		Document expertise = getRepository().getDocs().makeNewDocument(DOC_EXPERTISE);
		expertise.getField(FIELD_EXPERTISE_YEAR).setStringValue(year);
		return expertise;
	}

	private void addRequest(Document expertise, Document request) throws Exception {
		// Pairs each T_E_ column name of the table with a field name of the request for
		// copyFields.
		Map<String, String> fieldToCell = new HashMap();
		fieldToCell.put("T_E_ZNUMBER", "Number");
		fieldToCell.put("T_E_ZDATE", "Date");
		fieldToCell.put("T_E_PRGYEAR", "PrgYear");
		fieldToCell.put("T_E_MANAGER", "Manager");
		fieldToCell.put("T_E_PRGNAME", "PrgName");
		fieldToCell.put("T_E_PRGSUM", "PrgSum");
		fieldToCell.put("T_E_SND", "SystemNameDoc");

		Table table = expertise.getTable(TABLE_EXPERTISE);
		// Appending at an index equal to the row count puts the new row last: with three rows, the
		// request goes to index 3.
		int rowIndex = table.getCountRows();
		table.addRow(rowIndex);
		ToolsOAPI.copyFields(table.getRow(rowIndex), request, fieldToCell);
	}
}
