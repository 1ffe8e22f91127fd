/*
 * A state-keeping frame whose closing is handed to the edit callback. create sets the title and
 * turns off default close handling, and closeWindow delegates to closeEditFrame.
 */
package com.priretec.courier.action.docedit;

import com.priretec.ui.StateableJFrame;

public class ExtStateableJFrame extends com.priretec.ui.StateableJFrame {
	private final IDocEditCallback docEditCallback;

	static StateableJFrame create(IDocEditCallback docEditCallback, String windowTitle) {
		final StateableJFrame result = new ExtStateableJFrame(docEditCallback);
		result.setTitle(windowTitle);
		result.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		return result;
	}
	
	private ExtStateableJFrame(IDocEditCallback docEditCallback) {
		// The callback must be non-null, because closeWindow calls it unconditionally.
		assert(docEditCallback != null);
		this.docEditCallback = docEditCallback;
	}
	
	@Override
	public void closeWindow() {
		docEditCallback.closeEditFrame();
	}
}
