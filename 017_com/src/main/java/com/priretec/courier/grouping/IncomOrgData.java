package com.priretec.courier.grouping;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.util.EDBException;

import java.util.ArrayList;
import java.util.List;

public class IncomOrgData extends OrgData {

	public IncomOrgData(String dbField) {
		super("Входящие", new ArrayList<ExternalOrg>(1), dbField, 0);
	}

	@Override
	public List<? extends Org> getOrgs() {
		// External orgs are reloaded from the database on every call, and the list passed to super
		// is ignored. A database error is rethrown, since an empty list would make getCondition add no filter.
		List<ExternalOrg> result = null;
		try {
			result = Session.getCoreManager().getOrgManager().getExternalOrgList();
		} catch (EDBException e) {
			throw new RuntimeException(e);
		}
		return result;
	}
}
