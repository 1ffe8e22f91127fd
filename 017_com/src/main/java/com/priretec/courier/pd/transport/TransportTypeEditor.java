/*
 * A selection editor offering the transport types loaded when it is constructed.
 */
package com.priretec.courier.pd.transport;

import com.priretec.beans.editors.SelectEditor;

public class TransportTypeEditor extends SelectEditor {
	public TransportTypeEditor() throws Exception {
		super(TransportType.getTransportTypeList());
	}
}
