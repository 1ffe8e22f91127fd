/*
 * Org-data entry that returns the list of local organizations given to its constructor, under a
 * fixed name.
 */
package com.priretec.courier.model;

import com.priretec.courier.doc.LocalOrg;

import java.util.List;

/**
 * \~russian Класс, хранящий список объектов LocalOrg
 */
public class AllOrgData extends OrgData {

	private final List<LocalOrg> orgsList;

	public AllOrgData(final List<LocalOrg> orgsList) {
		this.orgsList = orgsList;
		this.name = "Все";
	}

	@Override
	public List<LocalOrg> getOrgs() {
		return orgsList;
	}

	@Override
	public int hashCode() {
		// Hash and equality depend only on class and name. So any two instances are equal whatever
		// lists they hold.
		final int prime = 31;
		return prime * name.hashCode();
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		OrgData other = (OrgData) obj;
		return name.equals(other.name);
	}

}
