/*
 * Keeps failures as plain text lines of the form "message: error description". When any are
 * stored, it shows them all in one message instead of the result frame.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Utility;

public class SimplifiedProcessResultCollector extends ProcessResultCollector {

	public SimplifiedProcessResultCollector( String errorTitle) {
		super( errorTitle);
	}

	public void registerTaskError(String message, Exception e) {
		String result = new StringBuffer( message).append( ": ").append( Utility.getErrorDescription( e)).toString();
		failedResults.add( result);
	}

	public void showResults(IActionAccess acc) {
		if (failedResults.size() != 0) {
			DocProcessResultShowMessage.showResultMessage(acc, Utility.makeFailedMessage(failedResults));
        }
	}

}
