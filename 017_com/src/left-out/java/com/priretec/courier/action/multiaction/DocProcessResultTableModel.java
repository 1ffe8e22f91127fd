/*
 * Table model whose rows are the distinct documents found in a list of processing results, with
 * each result grouped under its document. Loading a list rebuilds the per-document result map
 * first. It then hands that map's keys to the base model as the row data, so the rows match the
 * map. The column list also gets an extra result column at the front.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.ditable.DocInfoTableModel;
import com.priretec.ui.table.IColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocProcessResultTableModel extends DocInfoTableModel {

	private static final long serialVersionUID = 7195199098214150586L;

	/**
	 * Keyed by the document each result reports. Rows come from this map's keys, so row order
	 * follows HashMap iteration and is unspecified.
	 */
	protected Map<Doc, ProcessResultList> results;
	//Флаг добавления колонки результата.
	protected boolean columnsInit;
	/**
	 * Конструктор.
	 * @param processResults
	 */
	public DocProcessResultTableModel(List<?> processResults) {
		setResultData(processResults);
	}
	
	public void setResultData(List<?> processResults) {
		setData(buildDocList(processResults));
	}

	private Map<Doc, ProcessResultList> buildProcessResultList(List<?> processResults) {
		Map<Doc, ProcessResultList> result = new HashMap<Doc, ProcessResultList>(processResults.size());
		for(Object processResultObj : processResults) {
			// Every element must be a ProcessResult, or this cast throws. Results for equal
			// documents go into one list, in input order.
			ProcessResult processResult = (ProcessResult)processResultObj;
			Doc doc = processResult.getDoc();
			ProcessResultList processResultList = result.get(doc);
			if(processResultList == null) {
				processResultList = new ProcessResultList(doc);
				result.put(doc, processResultList);
			}
			processResultList.addProcessResult(processResult);
		}
		return result;
	}
	
	private List<Doc> buildDocList(List<?> processResults) {
		results = buildProcessResultList(processResults);
		List<Doc> result = new ArrayList<Doc>(results.keySet());
		return result;
	}
	
	public Map<Doc, ProcessResultList> getResList() {
		return results;
	}
	
	@Override
	protected List<IColumnInfo<Doc>> getDefaultColumnsInfo() {
		List<IColumnInfo<Doc>> result = super.getDefaultColumnsInfo();
		
		// The flag stops a repeated call from inserting the result column at index 0 again.
		if(!columnsInit) {
			result.add(0, new ProcessResultDocTableColumn(this, "Результат", "Результат обработки"));
			columnsInit = true;
		}
		
		return result;
	}
}
