/*
 * Process result that gathers several child results under one document, passing an empty message
 * to its parent. Children are appended with addProcessResult, the resume joins every child's
 * resume followed by a blank line, and success requires every child to succeed.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.ProcessResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProcessResultList extends ProcessResult {

	/**
	 * Children stay in the order they were added, and getProcessResults hands out this same list.
	 */
	private List<ProcessResult> processResults = new ArrayList<ProcessResult>(1);

	public ProcessResultList(Doc doc) {
		super(doc, "");
	}

	public void addProcessResult(ProcessResult processResult) {
		processResults.add(processResult);
	}

	public List<ProcessResult> getProcessResults() {
		return processResults;
	}

	public Throwable getFailCause() {
		return super.getFailCause();
	}

	public String getResume() {
		StringBuffer result = new StringBuffer();
		Iterator<ProcessResult> it = processResults.iterator();
		while (it.hasNext()) {
			ProcessResult processResult = it.next();
			result.append(processResult.getResume());
			// Each resume is followed by two line breaks, so children "A" and "B" give
			// "A\n\nB\n\n".
			result.append("\n\n");
		}
		return result.toString();
	}

	public boolean isSuccess() {
		Iterator<ProcessResult> it = processResults.iterator();
		// Starting from true means a list with no children counts as successful.
		boolean result = true;
		while (it.hasNext()) {
			ProcessResult processResult = it.next();
			// The non-short-circuit &= calls isSuccess on every child, even after one has failed.
			result &= processResult.isSuccess();
		}
		return result;
	}
}
