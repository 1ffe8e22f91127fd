/*
 * Loads network access records by default, except that Org references are resolved through a new
 * OrgProvider on each call.
 */
package com.priretec.courier.manager.keepassistent;

import com.priretec.courier.doc.Org;
import com.priretec.courier.manager.provider.OrgProvider;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.DefaultKeepAssistent;

import java.sql.SQLException;

public class NetworkAccessKeepAssistent extends DefaultKeepAssistent<NetworkAccess> {

	@SuppressWarnings("unchecked")
	@Override
	public <T extends DBMSObject> T loadDBMSObject(DBMS dbms, NetworkAccess key, Class<T> type, int id)
			throws SQLException {
		// Only Org.class exactly matches; a subclass of Org takes the default path.
		if (type.equals(Org.class))
			return (T) new OrgProvider().getOrg(dbms, id);
		else
			return super.loadDBMSObject(dbms, key, type, id);
	}

}
