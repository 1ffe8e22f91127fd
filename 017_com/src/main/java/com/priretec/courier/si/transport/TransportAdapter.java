/*
 * Base for Transport implementations. connect only stores its arguments in fields that subclasses
 * read; disconnect and processFiles do nothing. Progress helpers forward to an optional indicator
 * and do nothing when none is set. Each fire method calls the registered listeners in the order
 * they were added. An exception from one listener stops the loop and propagates to the caller, so
 * later listeners are not called. Subclasses supply getDefaultContext and exchange.
 */
package com.priretec.courier.si.transport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter for <code>Transport</code> interface.
 */
public abstract class TransportAdapter<T extends AccessContext> implements Transport<T> {
    
    /**
     * Route folder for files between two orgs, taken from Session.
     */
    public static File getLocalRouteDir(Org from, Org to) {
        return Session.getRouteDirForExchange(from, to);
    }
    
    protected TransportNetwork network;
    protected LocalOrg localOrg;
    protected T context;
    private IProgressIndicator indicator;
    
    /**
     * May be null. Every helper below checks for null before use.
     */
    public void setProgressIndicator(IProgressIndicator indicator) {
        this.indicator = indicator;
    }
    
    protected IProgressIndicator getProgressIndicator() {
        return indicator;
    }
    
    /**
     * Lets long work stop at this point if the user cancelled. With no indicator it never throws.
     */
    protected void checkIfCancelled() throws EUserCancelled {
        if (indicator != null) indicator.checkCancelled();
    }

    protected void setProgressInfo(String progressInfo) {
        if (indicator != null) indicator.setProcessedInfo(progressInfo);
    }
    
    protected void setProgressSize(int size) {
        if (indicator != null) indicator.setSize(size);
    }
    
    protected void setProgress(int curent) {
        if (indicator != null) indicator.setProgress(curent);
    }
    
    protected LocalOrg getLocalOrg() {
        return localOrg;
    }

    /**
     * ArrayList allows duplicates: a listener added twice is called twice, and remove drops one
     * occurrence.
     */
    private transient List transportListenerList = new ArrayList();

    public void addTransportListener(ITransportListener listener) {
        transportListenerList.add(listener);
    }

    public void removeTransportListener(ITransportListener listenerToRemove) {
        transportListenerList.remove(listenerToRemove);
    }

    protected void fireFileSended(File file, LocalOrg from, Org to)
            throws Exception {
        // Changing the listener list from inside a callback would make this iterator throw
        // ConcurrentModificationException.
        for (Iterator it = transportListenerList.iterator(); it.hasNext();) {
            ITransportListener iTransportListener = (ITransportListener) it.next();
            iTransportListener.fileSended(file, from, to);
        }
    }

    protected void fireFileReceived(File file, Org from, LocalOrg to)
            throws Exception {
        for (Iterator it = transportListenerList.iterator(); it.hasNext();) {
            ITransportListener iTransportListener = (ITransportListener) it.next();
            iTransportListener.fileReceived(file, from, to);
        }
    }

    protected void fireFileNotReceived(File file, Org from, LocalOrg to,
            String errorDesc) throws Exception {
        for (Iterator it = transportListenerList.iterator(); it.hasNext();) {
            ITransportListener iTransportListener = (ITransportListener) it.next();
            iTransportListener.fileNotReceived(file, from, to, errorDesc);
        }
    }

    protected void fireFileDelivered(File file, LocalOrg from, Org to)
            throws Exception {
        for (Iterator it = transportListenerList.iterator(); it.hasNext();) {
            ITransportListener iTransportListener = (ITransportListener) it.next();
            iTransportListener.fileDelivered(file, from, to);
        }
    }

    protected TransportNetwork getTransportNetwork() {
        return network;
    }

    /**
     * Available abonents via this transport.
     */
    protected Collection availableAbonents;
    /** Password given to connect */
    protected String password;

    /**
     * Only stores the network, local org, abonents, the access context and the password.
     * Subclasses that override should call this so the getters return these values.
     */
    public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection<ExternalOrg> abonents,
            T context, String password) throws Exception {
        // Transport names the fifth parameter lastContextDesc; here it is stored as password.
        network = transportNetwork;
        this.context = context;
        localOrg = org;
        availableAbonents = abonents;
        this.password = password;
    }

    /**
     * Nothing to release at this level; overriders decide what disconnect means.
     */
    public void disconnect() throws Exception {
    }

    /**
     * Per-abonent hook with an empty default. It is not part of Transport.
     */
    public void processFiles(ExternalOrg extOrg) throws Exception {
    }

    /**
     * Inner, non-static class, so it needs a TransportAdapter instance to create.
     */
    public class OnlyFilesFilter implements FileFilter {
        public boolean accept(File file) {
            // Accepts only entries that are neither directories nor hidden. The debug line logs
            // each decision.
            boolean result = !file.isDirectory() && !file.isHidden(); 
            if (Msg.isDebugLevel())
                Msg.message(Msg.DEBUG, new StringBuffer(file.getPath()).append(" (isDirectory() || isHidden())= ").append(result).toString());                            
            return result;
        }
    }

}
