/*
 * Persistent record of how a local organization reaches a transport network: a name, the network,
 * whether every external organization is reachable, and a serialized access context. The context
 * is kept as bytes in config and decoded lazily into a transient cache; abonent groups are
 * likewise cached and written to access rights on save. connect builds a transport from the
 * network type, connects it with the reachable abonents and the context, then stores the context
 * back and saves. setListForOrg replaces an organization's whole access list in one transaction.
 */
package com.priretec.courier.pd.transport;

import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.Transport;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.AccessManager;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NetworkAccess extends DBMSObject {
	private LocalOrg org;
	private String name;
	private TransportNetwork network;
	private boolean toAllOrgsAccess;
    private byte[] config;
    
    /**
     * Both caches are transient; abonentGroups stays null until set or loaded, and save writes
     * access rights only when it is not null.
     */
    private transient List abonentGroups;
    private transient AccessContext context;
    static {
    	registerQueryPrefix( NetworkAccess.class, "NetworkAccess", false);
    }
    public static NetworkAccess getNetworkAccessByID(int id) throws SQLException {
    	return (NetworkAccess) getDBMSObject( NetworkAccess.class, id);
    }
    public static Vector getNetworkAccessList() throws EDBException {
    	return getDBMSObjectList( NetworkAccess.class);
    }
    public static Vector getNetworkAccessListByOrg(Org findOrg) throws EDBException {
        return getDBMSObjectList( NetworkAccess.class, "ByOrg", new Object[] { findOrg });
    }
    public NetworkAccess() {
    }
    public NetworkAccess(LocalOrg org) {
    	this.org = org;
    }
    
    
    /* (non-Javadoc)
     * @see com.priretec.util.DBMSObject#toString()
     */
    public String toString() {
        return name;
    }
    
    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }
    
    /**
     * @param name The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * @return Returns the network.
     */
    public TransportNetwork getTransportNetwork() {
        return network;
    }
    
    /**
     * @param network The network to set.
     */
    public void setTransportNetwork(TransportNetwork network) {
        this.network = network;
    }
    
    /**
     * @return Returns the toAllOrgsAccess.
     */
    public boolean isToAllOrgsAccess() {
        return toAllOrgsAccess;
    }
    
    /**
     * @param bToAllOrgsAccess The toAllOrgsAccess to set.
     */
    public void setToAllOrgsAccess(boolean bToAllOrgsAccess) {
        this.toAllOrgsAccess = bToAllOrgsAccess;
    }
    
    public void save() throws SQLException {
        super.save();
        if (abonentGroups != null) {
	        AccessManager.setAccess("NetworkAccess", this, abonentGroups);
        }
    }
    LocalOrg getOrg() {
        return org;
    }
    
    /**
     * Decodes config once and caches the result; if decoding fails, a warning is shown and the
     * network's default context is used instead. With no config at all the result is null, with no
     * fallback.
     */
    public AccessContext getContext() throws Exception {
        if (context == null && config != null) {
	        try {
		        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(config));
		        context = (AccessContext)ois.readObject();
	        }
	        catch (Exception ex) {
	            Msg.logStackTrace(ex);
	            Msg.message(Msg.WARNING, new StringBuffer("Ошибка чтения конфигурации AccessContext: ").append(ex).toString());
	        }
	        if (context == null && network != null) {
		        context = network.getDefaultContext();
	        }
	        
        }
        return context;
    }
    
    /**
     * Serializes the context into config with Java serialization, so it must be serializable; the
     * cache is updated only after encoding succeeds.
     */
    public void setContext(AccessContext context) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(context);
        oos.close();
        config = baos.toByteArray();
        this.context = context;
    }
    
    /** The password kept in this access's context, or null. */
    public String getPassword() throws Exception {
        AccessContext c = getContext();
        return c == null ? null : c.getPassword();
    }

    public boolean isPasswordNeeded() throws EUnknownTransport {
    	return network.isPasswordNeeded();
    }
    
    /**
     * After connecting, the context is stored back and the record saved, so any change made to it
     * during connect is kept; any failure, including in save, disconnects the transport and
     * rethrows.
     */
    public Transport connect(String password, IProgressIndicator pi) throws Exception {
        Transport t = network.getTransportType().getTransport();
        t.setProgressIndicator(pi);
        try {
            AccessContext ctx = getContext();
            Collection abonents = getAbonents();
        	t.connect(network, org, abonents, ctx, password);
        	setContext(ctx);
        	save();
        	return t;
        } catch (Exception ex) {
            t.disconnect();
            throw ex;
        }
    }
    /**
     * Returns all external organizations when toAllOrgsAccess is set. Otherwise it returns the
     * union of every group's abonents, read fresh from the database and ignoring the cached
     * abonentGroups; the HashSet drops an organization found in two groups.
     */
    private Collection getAbonents() throws SQLException {
        Collection abonents;
        if (isToAllOrgsAccess()) {
	        abonents = ExternalOrg.getExternalOrgList();
        }
        else {
			List abGroups = AbonentGroup.getAbonentGroups(this);
			abonents = new HashSet();
			for (Iterator it = abGroups.iterator(); it.hasNext();) {
				AbonentGroup abonentGroup = (AbonentGroup) it.next();
				abonents.addAll(abonentGroup.getAbonents());
			}
        }
        return abonents;
    }
    
    /**
     * Deletes the organization's existing accesses that are absent from newList, then saves every
     * entry of newList. The commit happens only if all steps succeed, and the transaction is
     * closed either way.
     */
    public static void setListForOrg(Org org, List newList) throws Exception {
        db.openTransaction();
        try {
	        List existingList = getNetworkAccessListByOrg(org);
	        // removeAll matches by equals, so what counts as kept depends on NetworkAccess
	        // equality.
	        existingList.removeAll(newList);
	        deleteOldNetworkAccess(existingList);
	        saveNewNetworkAccess(newList);

	        db.commitTransaction();
        } finally {
            db.closeTransaction();
        }
    }
    private static void saveNewNetworkAccess(List newList) throws SQLException {
        for (Iterator it = newList.iterator(); it.hasNext();) {
            NetworkAccess network = (NetworkAccess)it.next();
            network.save();
        }
    }
    private static void deleteOldNetworkAccess(List existingList) throws SQLException {
        for (Iterator it = existingList.iterator(); it.hasNext();) {
            NetworkAccess network = (NetworkAccess)it.next();
            // Access rights are cleared before the record is deleted.
            AccessManager.setAccess("NetworkAccess", network, Collections.EMPTY_LIST);
            network.delete();
        }
    }
    public void setAbonentGroups(List abonentGroups) throws Exception {
        this.abonentGroups = abonentGroups;
    }
    /**
     * Loads from the database on the first call and caches the list; later calls return the same
     * list.
     */
    public List getAbonentGroups() throws EDBException {
        if (abonentGroups == null) {
	        abonentGroups = AbonentGroup.getAbonentGroups(this);
        }
        return abonentGroups;
    }
}
