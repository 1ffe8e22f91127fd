/*
 * A subclass of BinaryFilePanel whose two constructors only pass an attachment type, or an
 * existing attachment, to the superclass.
 */
package com.priretec.courier.view.docview.attach;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachType;

public class PFRPanel extends BinaryFilePanel {

	public PFRPanel(AttachType attType) {
		super(attType);
	}

	public PFRPanel(DocAttach attach) {
		super(attach);
	}

}
