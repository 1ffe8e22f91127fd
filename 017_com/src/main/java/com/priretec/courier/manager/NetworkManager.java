/*
 * Groups database access for three related entities, network accesses, network addresses and
 * transport networks, each delegated to its own provider. Every method fetches the current DBMS
 * through getDBMS and passes it along with its arguments, so a later setDBMS takes effect on the
 * next call. Lookups by organization or transport network return lists, while single lookups by id
 * or name return one object.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.Org;
import com.priretec.courier.manager.provider.NetworkAccessProvider;
import com.priretec.courier.manager.provider.NetworkAddressProvider;
import com.priretec.courier.manager.provider.TransportNetworkProvider;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class NetworkManager extends Manager{
    
    private NetworkAccessProvider networkAccessProvider;
    private NetworkAddressProvider networkAddressProvider;
    private TransportNetworkProvider transportNetworkProvider;
    
    /**
     * Each provider is created once here and reused by every call, and none receives the DBMS at
     * construction.
     */
    public NetworkManager(){
        this.networkAccessProvider = new NetworkAccessProvider();
        this.networkAddressProvider = new NetworkAddressProvider();
        this.transportNetworkProvider = new TransportNetworkProvider();
    }

    /**
     * Single lookups declare SQLException while list queries declare EDBException, so a caller
     * using both kinds of method must catch both.
     */
    public NetworkAccess getNetworkAccessByID(int id) throws SQLException{
        return networkAccessProvider.getNetworkAccessByID(getDBMS(), id);
    }
    
    public List<NetworkAccess> getNetworkAccessList() throws EDBException
    {
        return networkAccessProvider.getNetworkAccessList(getDBMS());
    }

    public List<NetworkAccess> getNetworkAccessListByOrg(Org findOrg) throws EDBException
    {
        return networkAccessProvider.getNetworkAccessListByOrg(getDBMS(), findOrg);
    }

    /**
     * Hands the organization and its new access list to the provider, and any Exception it raises
     * propagates.
     */
    public void setListForOrg(Org org, List<NetworkAccess> newList) throws Exception{
    	networkAccessProvider.setListForOrg(getDBMS(), org, newList);
    }

    //----------------NetworkAddress------------------------

    public List<NetworkAddress> getNetworkAddressListByOrg(Org org) throws EDBException{
        return networkAddressProvider.getNetworkAddressListByOrg(getDBMS(), org);
    }

    /**
     * Filters by both the organization and the transport network, unlike the two single-criterion
     * queries around it.
     */
    public List<NetworkAddress> getListByOrgAndTransportNetwork(Org org, TransportNetwork transportNetwork) throws EDBException
    {
        return networkAddressProvider.getListByOrgAndTransportNetwork(getDBMS(), org, transportNetwork);
    }

    public List<NetworkAddress> getListByTransportNetwork(TransportNetwork transportNetwork) throws EDBException
    {
        return networkAddressProvider.getListByTransportNetwork(getDBMS(), transportNetwork);
    }

    //----------------TransportNetwork----------------------------

    public List<TransportNetwork> getTransportNetworkList() throws EDBException{
        return transportNetworkProvider.getTransportNetworkList(getDBMS());
    }     
    
    public TransportNetwork getTransportNetworByName(String name) throws SQLException{
        return transportNetworkProvider.getTransportNetworByName(getDBMS(), name);
    }
}
