/*
 * Contract for a transport service, typed by its access-context class. Callers connect to a set of
 * external abonents on a network, exchange files in either direction, and disconnect. They can
 * attach a progress indicator and listeners for file events.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Collection;
import java.util.List;

/**
 * Represents an interface for all transport services.
 */
public interface Transport<AC extends AccessContext> {

    /**
     * Context that a caller can use when no earlier context is available.
     */
    AC getDefaultContext();

    void setProgressIndicator(IProgressIndicator indicator);

    /**
     * Connects to the available abonents through the given transport network.
     */
    void connect(TransportNetwork transportNetwork, LocalOrg localOrg,
                 Collection<ExternalOrg> available, AC lastContext, String lastContextDesc)
    throws Exception;

    /**
     * send and receive choose which directions are exchanged, over the raw route list given.
     */
    void exchange(List localRoute, boolean send, boolean receive) throws Exception;

    void disconnect() throws Exception;

    void addTransportListener(ITransportListener listener);

    void removeTransportListener(ITransportListener listener);
}
