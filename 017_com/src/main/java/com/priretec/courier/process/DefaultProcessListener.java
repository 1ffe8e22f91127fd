/*
 * Collects the failed results of a process run, so the caller can ask hasErrors and list them
 * afterwards; all three register methods append to the same list.
 */
package com.priretec.courier.process;

import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DefaultProcessListener implements IProcessListener {

	protected final List failedResults = new ArrayList();

	public boolean hasErrors(){
		return !failedResults.isEmpty();
	}

	/**
	 * The live list is returned, not a copy, so callers see later additions.
	 */
	public List getFailedResults() {
		return failedResults;
	}

	public void registerTaskError(DocProcessResult result) {
		failedResults.add(result);
	}

	public void registerTaskError(ProcessResult result) {
		failedResults.add(result);
	}

	/**
	 * An error without a document is wrapped in a placeholder document of type TMP, so it fits the
	 * same DocProcessResult shape as other failures.
	 */
	public void registerTaskError(String message, Exception ex){
		DocType type = new DocType();
		    type.setSystemName("TMP");
			type.setName("Ошибка выполнения операции");
		Doc doc= new Doc(type);
		try {
			// If reading the default folder throws SQLException, the error is still recorded, just
			// without the folder being set.
			doc.setFolder ( Session.getDefaultFolder());
		} catch (SQLException e1) { }
		failedResults.add(new DocProcessResult(doc, ex, message));
	}
}
