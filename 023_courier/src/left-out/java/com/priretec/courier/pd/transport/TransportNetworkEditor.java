/*
 * Offers a selection editor for TransportNetwork properties, whose choices are the transport
 * network list fetched from the session's core manager.
 */
package com.priretec.courier.pd.transport;

import com.priretec.beans.editors.SelectEditor;
import com.priretec.courier.app.Session;

/**
 * Класс <code>TransportNetworkEditor</code> компонент для редактирования свойств
 * типа TransportNetwork.
 *
 */
public class TransportNetworkEditor extends SelectEditor {

    public TransportNetworkEditor() throws Exception {
        // The list is read once, here; any failure while fetching it leaves the constructor as the
        // declared Exception.
        super(Session.getCoreManager().getNetworkManager().getTransportNetworkList());
    }
}
