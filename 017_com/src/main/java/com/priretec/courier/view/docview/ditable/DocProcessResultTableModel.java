/*
 * Builds the document rows from a list of ProcessResult objects, taking each result's document in
 * order. The result list is kept so callers can reach the results behind the rows, where row i
 * holds the document of result i.
 */
package com.priretec.courier.view.docview.ditable;

import com.priretec.courier.process.ProcessResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocProcessResultTableModel extends DocInfoTableModel
{
	private List resList;

	public DocProcessResultTableModel() {	}

	public DocProcessResultTableModel(List _resList) {
		super(buildDocList(_resList));
		resList = _resList;
	}

	public void setResultData(List _resList) {
		// A null list throws in buildDocList before setData runs.
		setData(buildDocList(_resList));
		resList = _resList;
	}

	private static List buildDocList(List resList) {
		List docList = new ArrayList();
		for (Iterator i = resList.iterator(); i.hasNext();)
			docList.add(((ProcessResult) i.next()).getDoc());
		return docList;
	}

	public List getResList() {
		return resList;
	}

}
