/*
 * Thrown when an import fails, with the number of documents imported before the failure and the
 * per-document process results that describe the errors.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.process.ProcessResult;

import java.util.List;

public class ImportFailedException extends Exception {

	private static final long serialVersionUID = -2334009750485809964L;
	private final List<ProcessResult> errors;
    private final int imported;

    public ImportFailedException(final String message, int imported,
            List<ProcessResult> errors) {
        super(message);
        this.imported = imported;
        // Stores the given list itself rather than a copy, so getErrors returns that same list.
        this.errors = errors;
    }

    public List<ProcessResult> getErrors() {
        return errors;
    }

    public int getImported() {
        return imported;
    }
}
