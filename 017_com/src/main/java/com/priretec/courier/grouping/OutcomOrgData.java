/*
 * Org grouping labelled "Исходящие", with a caller-supplied org list and a zero document count.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.doc.Org;

import java.util.List;

public class OutcomOrgData extends OrgData {

	public OutcomOrgData(List<? extends Org> orgs, String dbField) {
		super("Исходящие", orgs, dbField, 0);
	}

}
