/*
 * Stops the current gathering when the menu action runs; the access object must implement
 * IGatheringAccess, or execute throws ClassCastException.
 */
package com.priretec.courier.app;

import com.priretec.courier.grouping.gatherer.IGatheringAccess;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;

public class StopGatheringHandler extends Handler {
	public StopGatheringHandler(IActionAccess _acc) {
		super(_acc);
	}

	public void execute() {
		((IGatheringAccess)acc).stopCurrentGathering();
	}
}
