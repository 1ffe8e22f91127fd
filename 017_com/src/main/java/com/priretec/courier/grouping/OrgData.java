/*
 * Grouping data for a named set of organizations. It turns the set into an SQL IN filter on the
 * grouping's field, and two instances count as equal by name alone.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Org;

import java.util.Iterator;
import java.util.List;

public class OrgData extends GroupingData<Org> {

	private final String name;

	private final List<? extends Org> orgs;

	public OrgData(String name, List<? extends Org> orgs, String dbField, int docs) {
		super(null, dbField, docs);
		this.name = name;
		this.orgs = orgs;
	}

	/**
	 * With orgs of DB IDs 3 and 7, this yields " AND <field> IN (3,7)". An empty list yields "",
	 * so no filter is added.
	 */
	@Override
	public String getCondition() {
		StringBuffer result = new StringBuffer(30);
		// Reads the list through getOrgs(), so a subclass that overrides it, as IncomOrgData does,
		// supplies the IDs.
		if (!getOrgs().isEmpty()) {
			result.append(" AND ").append(field).append(" IN (");
			Iterator<? extends Org> it = getOrgs().iterator();
			while (it.hasNext()) {
				Org org = (Org) it.next();
				result.append(org.getDBID());
				if (it.hasNext())
					result.append(",");
			}
			result.append(")");
		}
		return result.toString();
	}

	public List<? extends Org> getOrgs() {
		return orgs;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public boolean equals(Object other) {
		if( this == other ) {
			return true;
		}
		if( other == null ) {
			return false;
		}
		if( this .getClass() != other.getClass()) {
			return false;
		}
		// Only class and name decide equality; the org list, field and document count are ignored.
		OrgData otherData = (OrgData) other;
		if (name == null) {
			if( otherData.name != null) {
				return false;
			}
		} else if (!name.equals( otherData.name)) {
			return false;
		}
		return true;
	}
}
