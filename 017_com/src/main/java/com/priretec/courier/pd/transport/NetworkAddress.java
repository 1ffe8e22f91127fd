/*
 * Persistent record of an organization's address within a transport network, with lookups by
 * organization, by network, or both. References are loaded through loadDBMSObject, which routes
 * organization ids to Org.getOrg and all other classes to the generic lookup.
 */
package com.priretec.courier.pd.transport;

import com.priretec.courier.doc.Org;
import com.priretec.util.DBMSObject;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class NetworkAddress extends DBMSObject {
    private Org org;
    private TransportNetwork network;
    private String address;
    
    static {
        registerQueryPrefix( NetworkAddress.class, "NetworkAddress", true);
    }
    public static List getNetworkAddressListByOrg(Org byOrg) throws EDBException {
        return getDBMSObjectList( NetworkAddress.class, "ByOrg", new Object[] {byOrg});
    }
    /**
     * Both arguments are passed as query parameters in this order.
     */
    public static List getListByOrgAndTransportNetwork(Org byOrg, TransportNetwork transportNetwork) throws EDBException {
        return getDBMSObjectList( NetworkAddress.class, "ByOrgAndNetwork", new Object[] {byOrg, transportNetwork});
    }
    public static List getListByTransportNetwork(TransportNetwork transportNetwork) throws EDBException {
        return getDBMSObjectList( NetworkAddress.class, "ByNetwork", new Object[] {transportNetwork});
    }
    public NetworkAddress() {
    }
    /**
     * Starts a record bound to the organization; the network and address are set afterwards.
     */
    public NetworkAddress(Org org) {
        this.org = org;
    }
    
    /* (non-Javadoc)
     * @see com.priretec.util.DBMSObject#toString()
     */
    public String toString() {
        // Shows the address alone, which is null for a record not yet filled in.
        return address;
    }
    
    /* (non-Javadoc)
     * @see com.priretec.util.DBMSObject#loadDBMSObject(java.lang.Class, int)
     */
    protected Object loadDBMSObject(Class cls, int id) throws SQLException{
        return cls.equals(com.priretec.courier.doc.Org.class)?
                Org.getOrg(id):
                getDBMSObject(cls, id);
        
    }
    /**
     * @return Returns the org.
     */
    public Org getOrg() {
        return org;
    }
    
    /**
     * @param org The org to set.
     */
    public void setOrg(Org org) {
        this.org = org;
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
     * @return Returns the address.
     */
    public String getAddress() {
        return address;
    }
    
    /**
     * @param address The address to set.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
