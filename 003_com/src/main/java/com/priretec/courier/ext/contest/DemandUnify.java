/*
 * Processes a list of demands by wrapping each Doc as a Document and grouping the demands by
 * CONSPROCNUMBER. For each group it finds the consolidated purchase linked to the group's first
 * demand. It then runs CPurchaseFromCDemand.xslt over that purchase and all of the group's
 * demands, renumbers the CP_PROC rows and saves. A failing group is registered against its first
 * demand's Doc and does not stop the other groups.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.ext.process.AbstractDocListProcess;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Унификация (коррекция кода) списка заявок для многократной работы.
 * 
 * Заявки группируются по номеру консолидированной процедуры и переносятся
 * в связанную консолидированную закупку. Группа, первая заявка которой 
 * не имеет связи с закупкой, отбраковывается.
 * 
 */

public class DemandUnify extends AbstractDocListProcess {

	/**
	 * Its factory wraps each list Doc into the Document form used by the grouping and the
	 * transform.
	 */
	ToolsScript script = new ToolsScript();

	/**
	 * The single-document entry does nothing and reports false; only the list entry below does
	 * work.
	 */
	public boolean execute(Doc doc) throws Exception {
		return false;
	}

	@Override
	public List execute(IProgressIndicator pi, List docList) throws Exception {
		List<Document> listDocuments = makeDocumentList(docList);
		// The groups are held in a HashMap, so the order in which groups are processed is not
		// defined.
		Map<String, List<Document>> mapDocuments = filterDemands(listDocuments);
		// Nothing is ever added to this list, so the caller always gets an empty list; problems
		// are reported through registerError instead.
		List docsProcessResult = new ArrayList(0);
		int count = 0;
		Iterator<List<Document>> it = mapDocuments.values().iterator();
		while (it.hasNext()) {
			List<Document> documents = it.next();
			if(!documents.isEmpty()) {
				try {
					unify(documents);
				} catch (ECheckFailed ex) {
					// The error is tied to the first demand's Doc, found by id; this may be null
					// when no Doc in the list has that id.
					Doc doc = findDocument(documents.get(0), docList);
					registerError(doc, ex);
				} catch (Exception ex) {
					Doc doc = findDocument(documents.get(0), docList);
					registerError(doc, ex);
				}
				// Progress counts demands, not groups, and also counts failed groups; groups of 3
				// and 2 report 3, then 5.
				count += documents.size();
				pi.setProgress(count);
			}
		}

		return docsProcessResult;
	}

	/**
	 * Linear search that compares each Doc's database id with the Document id and returns the
	 * first match or null.
	 */
	private Doc findDocument(Document document, List<Doc> docList) {
		int id = document.getId();
		Iterator<Doc> it = docList.iterator();
		while (it.hasNext()) {
			Doc doc = it.next();
			if(doc.getDBID() == id) {
				return doc;
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	private List<Document> makeDocumentList(List docList) {
		List<Document> documents = new ArrayList<Document>(docList.size());
		Iterator it = docList.iterator();
		while (it.hasNext()) {
			Doc doc = (Doc) it.next();
			Document document = makeDocument(doc);
			documents.add(document);
		}
		return documents;
	}

	protected Document makeDocument(Doc doc) {
		return script.getFactory().makeDocument(doc);
	}

	private Map<String, List<Document>> filterDemands(List<Document> documents) throws Exception {
		Map<String, List<Document>> result = new HashMap<String, List<Document>>();
		Iterator<Document> it = documents.iterator();
		while (it.hasNext()) {
			Document document = it.next();
			// Demands with the same procedure number share one group; the string value is the map
			// key.
			String code = document.getField("CONSPROCNUMBER").getStringValue();
			List<Document> list = result.get(code);
			if(list == null) {
				result.put(code, list = new ArrayList<Document>());
			}
			list.add(document);
		}
		return result;
	}

	private void unify(List<Document> documents) throws Exception {
		Document doc = documents.get(0);
		// Only the first demand's CONSDEMAND link is followed; the other demands in the group are
		// assumed to belong to the same purchase.
		Document purchase = ToolsOAPI.getLinkDocument(doc, "CONSDEMAND", "CONSPURCHASE");
		if(purchase == null) {
			throw new ECheckFailed(
					"Не все заявки имеют связь с консолидированной закупкой.");
		}
		Builder builder = new Builder();
		builder.setPathXSLT("Config/documents-circulation/contest");
		builder.setRuleXSLT("CPurchaseFromCDemand.xslt");
		builder.addDocument(purchase);
		// Demands are passed to the transform as demand_1, demand_2 and so on in group order; a
		// group of three gives demand_1 to demand_3.
		int index = 1;
		Iterator<Document> it = documents.iterator();
		while (it.hasNext()) {
			Document document = it.next();
			builder.addDocument("demand_" + index, document);
			index++;
		}
		builder.execute();
		// Renumbering runs after the transform so that the procedure rows it added get consecutive
		// numbers before saving.
		purchase.getTable("CP_PROC").getTools().autoNumeric("PROCNUMBER");
		purchase.save();
	}


}	// DemandUnify
