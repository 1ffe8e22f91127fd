/*
 * Callback that receives the main frame through its single windowOpened method.
 */
package com.priretec.courier.action.event;

import com.priretec.courier.app.IMainFrame;

public interface ICourierOpenedListener {

	void windowOpened(IMainFrame mainFrame);

}
