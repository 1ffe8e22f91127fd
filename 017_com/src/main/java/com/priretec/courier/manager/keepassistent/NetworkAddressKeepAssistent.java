/*
 * Loads network addresses by default, except that Org references are resolved through an
 * OrgProvider that has been wired with local and external org providers.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.doc.Org;
import com.priretec.courier.manager.provider.ExternalOrgProvider;
import com.priretec.courier.manager.provider.LocalOrgProvider;
import com.priretec.courier.manager.provider.OrgProvider;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class NetworkAddressKeepAssistent extends DefaultKeepAssistent<NetworkAddress> {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBMSObject> T loadDBMSObject(DBMS dbms, NetworkAddress key, Class<T> type, int id)
			throws SQLException {
		// Only the exact Org class is routed here; any other class, including a subclass of Org,
		// goes to the default loader.
		if (type.equals(Org.class)) {
			return (T) getOrgProvider().getOrg(dbms, id);
		} else
			return super.loadDBMSObject(dbms, key, type, id);
	}

	/**
	 * Builds a fresh provider and both of its helpers on every call, so nothing is cached between
	 * loads.
	 */
	private OrgProvider getOrgProvider() {
		OrgProvider oProvider = new OrgProvider();
		LocalOrgProvider loProvider = new LocalOrgProvider();
		ExternalOrgProvider eoProvider = new ExternalOrgProvider();
		oProvider.setLocalOrgProvider(loProvider);
		oProvider.setExternalOrgProvider(eoProvider);
		return oProvider;
	}

}
