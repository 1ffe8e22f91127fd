/*
 * Panel that hands its attachment data unchanged to the binary-file panel it extends.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.attach.AttachData;

public class PFRPanel extends BinaryFilePanel {

	public PFRPanel(AttachData data) {
		super(data);
	}
}
