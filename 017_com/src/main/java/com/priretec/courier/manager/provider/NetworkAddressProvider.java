/*
 * Read-only lookups of network addresses. Each method is a single call to the shared factory's
 * list finder, keyed by a finder name and an argument array. The keys select by org, by org and
 * transport network, or by transport network.
 */
package com.priretec.courier.manager.provider;

import com.priretec.courier.doc.Org;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.util.DBMS;
import com.priretec.util.EDBException;

import java.util.List;

public class NetworkAddressProvider extends Provider {
    @SuppressWarnings({"unchecked"})
    public List<NetworkAddress> getNetworkAddressListByOrg(DBMS dbms, Org org) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, NetworkAddress.class, "ByOrg", new Object[] {org});
    }

    @SuppressWarnings({"unchecked"})
    public List<NetworkAddress> getListByOrgAndTransportNetwork(DBMS dbms, Org org, 
            TransportNetwork transportNetwork) throws EDBException {
        // The argument array order, org then transport network, must match what the
        // "ByOrgAndNetwork" finder expects.
        return getFactory().getDBMSObjectList(dbms, NetworkAddress.class, 
                "ByOrgAndNetwork", 
                new Object[] {org, transportNetwork});
    }

    @SuppressWarnings({"unchecked"})
    public List<NetworkAddress> getListByTransportNetwork(DBMS dbms, TransportNetwork transportNetwork) throws EDBException {
        return getFactory().getDBMSObjectList(dbms, NetworkAddress.class, "ByNetwork", new Object[] {transportNetwork});
    }
}
