package com.priretec.courier.search.tools;

import com.priretec.ui.action.IActionAccess;

/**
 * Adds nothing of its own; it runs the local search handler's logic.
 */
public class AdvancedSearchHandler extends LocalSearchHandler {

	public AdvancedSearchHandler(IActionAccess acc) {
		super(acc);
	}
}
