/*
 * Wraps a core organization and delegates its id and names to it. Built from a LocalOrg, it also
 * keeps that reference, which isLocalOrg tests. Built through the Org constructor, isLocalOrg is
 * false even when the object is a LocalOrg at run time.
 */
package com.priretec.courier.ext.impl;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.ext.oapi.Organization;

/**
 * Реализация организации для приложения.
 */
public class OrganizationImpl implements Organization {
	private Org org;
	private LocalOrg localOrg;

	public OrganizationImpl(LocalOrg localOrg) {
		this.localOrg = localOrg;
		this.org = localOrg;
	}

	public OrganizationImpl(Org org) {
		this.org = org;
	}

	public int getId() {
		return getWrappedOrg().getDBID();
	}

	public String getName() {
		return getWrappedOrg().getName();
	}

	public String getSystemName() {
		return getWrappedOrg().getSystemName();
	}

	public boolean isLocalOrg() {
		return localOrg != null;
	}
	
	Org getWrappedOrg() {
		return org;
	}

}
