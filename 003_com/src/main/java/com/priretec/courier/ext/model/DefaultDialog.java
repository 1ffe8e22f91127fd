/*
 * Base OK/Cancel dialog that puts the button panel at the south edge and can size itself to its
 * content, shrink to fit the screen and center itself.
 */
package com.priretec.courier.ext.model;

import com.priretec.ui.OKCancelDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;

public class DefaultDialog extends OKCancelDlg {
	private static final long
	serialVersionUID = -2583237502323263823L;

	public DefaultDialog(Window parent, String title) {
		super(parent, title);
		init();
	}

	private void init() {
		Container root = getContentPane();
		root.add(createButtonPanel(), BorderLayout.SOUTH);
	}

	public void changePositionAndSize() {
		// Call after content is added, since pack sizes from the current content. With a 1280x1024
		// screen and a packed 1400x300 dialog, the width becomes 1280 and the location (0, 362).
		pack();
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dd = getSize();
		boolean changeSize = false;
		if (dd.width > sd.width) {
			dd.width = sd.width; changeSize = true;
		}
		if (dd.height > sd.height) {
			dd.height = sd.height; changeSize = true;
		}
		if (changeSize) setSize(dd);
		setLocation(
			(sd.width  >> 1) - (dd.width  >> 1),
			(sd.height >> 1) - (dd.height >> 1)
		);
	}

}
