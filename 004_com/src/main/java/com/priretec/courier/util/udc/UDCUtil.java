/*
 * Decides whether a system name denotes a UDC by matching it against the UDCSystemName constants.
 * It also finds the current organisation's external correspondent that carries such a name.
 */
package com.priretec.courier.util.udc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.EDBException;

import java.util.List;

public class UDCUtil {

	public static boolean isUDC(String systemNameUDC) {
		// Relies on valueOf: an exact, case-sensitive match with a constant name gives true. A
		// null name is not caught here, because valueOf throws NullPointerException for it.
		boolean isUDC = true;
		try {
			UDCSystemName.valueOf(systemNameUDC);
		} catch (IllegalArgumentException ex) {
			// если не UDC
			isUDC = false;
		}
		return isUDC;
	}

	public static ExternalOrg getCorrespondentUDC(LocalOrg localOrg) throws EDBException {
		// Returns the first external org, in list order, whose system name is a constant; null
		// when none matches.
		List<ExternalOrg> orgs = Session.getCoreManager().getOrgManager().getExternalOrgs(localOrg);
		for (ExternalOrg externalOrg : orgs) {
			try {
				UDCSystemName.valueOf(externalOrg.getSystemName());
				return externalOrg;
			} catch (IllegalArgumentException e) {
				// если не UDC
			}
		}
		return null;
	}

	public static ExternalOrg getCorrespondentUDCByLocalOrg() throws EDBException {
		return getCorrespondentUDC(Session.getSession().getCurrentOrg());
	}

}
