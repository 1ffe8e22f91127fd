/*
 * Finds a contest plan document by lot number or procedure number through a repository search.
 * Both finders share one search routine and differ only in table and column.
 * SpecificationTools.findPlanByLot wraps this class with its own repository, which must be set
 * before any search runs.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.SearchCondition;

import java.util.Collection;

class PlanTools {
	
	private Repository repository;

	public Repository getRepository() {
		return repository;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}

	public Document findPlanByLot(String lotNumber) throws Exception {
		return findPlanByTableColumn("PP_LOT", "LOTNUMBERSYSTEM", lotNumber);
	}

	public Document findPlanByProcedure(String procNumber) throws Exception {
		return findPlanByTableColumn("PP_PROC", "PROCNUMBERSYSTEM", procNumber);
	}

	/**
	 * Restricts the search to PLANCONTEST documents that have a row in tableName whose columnName
	 * equals value. It returns the first hit left after trashed documents are removed, or null.
	 */
	private Document findPlanByTableColumn(String tableName, String columnName, String value) throws Exception {
		SearchCondition search = getRepository().getSearch();
		String searchDocType = "PLANCONTEST";
		search.setDocumentType(searchDocType);
		search.add(search.getAttributes().make("type", "=", searchDocType));
		search.add(search.getTable(tableName).make(columnName, "=", value));
		Collection<Document> docs = search.getDocs();
		// A null or empty result returns at once, before the trash filter is applied.
		if (docs == null || docs.isEmpty()) {
			return null;
		}
		docs = ToolsOAPI.removeTrashDocuments(docs);
		// When several plans match, the collection's iteration order decides which one is
		// returned.
		return !docs.isEmpty() ? docs.iterator().next() : null;
	}

}
