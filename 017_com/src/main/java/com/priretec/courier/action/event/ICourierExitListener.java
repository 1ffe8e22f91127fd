/*
 * Callback given the main frame that answers with a boolean whether exit is permitted.
 */
package com.priretec.courier.action.event;

import com.priretec.courier.app.IMainFrame;

public interface ICourierExitListener {

	boolean isPermitToExit(IMainFrame mainFrame);

}
