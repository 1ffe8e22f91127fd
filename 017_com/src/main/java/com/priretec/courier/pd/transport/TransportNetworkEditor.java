/*
 * A selection editor whose choices are the transport networks read at construction.
 */
package com.priretec.courier.pd.transport;

import com.priretec.beans.editors.SelectEditor;

public class TransportNetworkEditor extends SelectEditor {
	public TransportNetworkEditor() throws Exception {
		super(TransportNetwork.getTransportNetworkList());
	}
}
