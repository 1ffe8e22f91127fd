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
		// is ignored. On a database error the list is empty, so getCondition adds no filter.
		List<ExternalOrg> result = null;
		try {
			result = Session.getCoreManager().getOrgManager().getExternalOrgList();
		} catch (EDBException e) {
			result = new ArrayList<ExternalOrg>(1);
		}
		return result;
	}
}
