/*
 * Table column that shows, for each document, a one-line text summary of its process results taken
 * from the model's result map. The first result's text is shown with line breaks flattened to
 * spaces, and "..." marks that more results follow.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.view.docview.ditable.column.AbstractDocTableColumn;

import java.util.List;

public class ProcessResultDocTableColumn extends AbstractDocTableColumn {
	private final DocProcessResultTableModel model;

	public ProcessResultDocTableColumn(DocProcessResultTableModel model,
			String columnName, String columnToolTip) {
		super(columnName, columnToolTip);
		this.model = model;
	}

	public Class<?> getColumnClass() {
		return String.class;
	}

	public Object getValue(Doc doc) {
		StringBuffer result = new StringBuffer();
		// The model's result map must hold a ProcessResultList for every document the table shows,
		// since the value is cast to it.
		ProcessResultList processResultList = (ProcessResultList) model.getResList().get(doc);
		List<ProcessResult> processResults = processResultList
				.getProcessResults();
		if (processResults.size() > 0) {
			String sval = processResults.get(0).toString();
			if (sval != null) {
				// Both carriage returns and line feeds become spaces, so "OK\r\nsent" displays as
				// "OK  sent" on one table row.
				sval = sval.replace('\r', ' ');
				sval = sval.replace('\n', ' ');
				result.append(sval);
			}
		}
		// Only the first result's text is shown, so results "A" and "B" display as "A..." and an
		// empty list gives an empty cell.
		if (processResults.size() > 1) {
			result.append("...");
		}
		return result.toString();
	}
}
