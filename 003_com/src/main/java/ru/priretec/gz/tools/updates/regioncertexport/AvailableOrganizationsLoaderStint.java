/*
 * Builds the tree of organizations that the export can choose from and stores it on the task.
 * Local organizations become level 1 with an empty kod. Each external organization is looked up in
 * qref_zak_pok by system name, and every matching row becomes level 2 when its kod ends in "000",
 * otherwise level 3. loadOrganizationsRouting then links each level 2 or 3 organization to its
 * owner one level up, in both directions. Both steps run while the DBMS connection is locked, and
 * the lock is released in a finally block.
 */
package ru.priretec.gz.tools.updates.regioncertexport;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.util.DBMS;
import com.priretec.util.startup.AbstractStint;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.priretec.gz.tools.updates.beans.Organization;
import ru.priretec.gz.tools.util.Messages;

class AvailableOrganizationsLoaderStint extends AbstractStint {

	private RegionCertExportTask task;
	/**
	 * Filled by loadOrganizations and read by loadOrganizationsRouting and findOwnerOrganization;
	 * it is replaced with a new list on every execute.
	 */
	private List<Organization> availableOrganizations;

	public AvailableOrganizationsLoaderStint(RegionCertExportTask task) {
		this.task = task;
	}

	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regioncertexport.AvailableOrganizationsLoaderStint"), 0);

		availableOrganizations = new ArrayList<Organization>();

		List<LocalOrg> localOrgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
		List<ExternalOrg> externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgList();

		DBMS dbms = Session.getCoreManager().getDBMS();
		try {
			// The lock covers the query and the linking, and the finally releases it even when an
			// SQLException escapes.
			dbms.lockConnection();
			loadOrganizations(localOrgs, externalOrgs);
			loadOrganizationsRouting();
		} finally {
			dbms.releaseConnection();
		}

		task.setAvailableOrganizations(availableOrganizations);
	}

	@Override
	public int totalStages() {
		return 1;
	}

	private void loadOrganizations(List<LocalOrg> localOrgs, List<ExternalOrg> externalOrgs) throws SQLException {
		for(LocalOrg org : localOrgs) {
			String systemName = org.getSystemName();
			// An empty kod and level 1 are what a level-2 organization's owner lookup matches,
			// through findOwnerOrganization("", 1).
			Organization organization = new Organization(org.getName(), "", systemName, null, null, null, null, null, null, null, null, null, 1);
			availableOrganizations.add(organization);
		}

		String zakPokQuery = "select name, kod, inn, replicationcode, phone, postindex, legaladdress, email, ls, closeorg, fourth from qref_zak_pok where systemname=?";
		// One prepared statement is reused for all external organizations and closed in the outer
		// finally.
		PreparedStatement zakPokStatement = Session.getCoreManager().getDBMS().prepareStatement(zakPokQuery);
		try {
			for(ExternalOrg org : externalOrgs) {
				String systemName = org.getSystemName();
				
				// A system name may match no rows, which adds nothing, or several rows, each of
				// which adds its own Organization.
				zakPokStatement.setString(1, systemName);
				ResultSet zakPokResultSet = zakPokStatement.executeQuery();
				try {
					while(zakPokResultSet.next()) {
						String name = zakPokResultSet.getString("name");
						String kod = zakPokResultSet.getString("kod");
						String inn = zakPokResultSet.getString("inn");
						String replicationcode = zakPokResultSet.getString("replicationcode");
						String phone = zakPokResultSet.getString("phone");
						String postindex = zakPokResultSet.getString("postindex");
						String legaladdress = zakPokResultSet.getString("legaladdress");
						String email = zakPokResultSet.getString("email");
						String ls = zakPokResultSet.getString("ls");
						Date closeorg = zakPokResultSet.getTimestamp("closeorg");
						BigDecimal fourth = zakPokResultSet.getBigDecimal("fourth");

						// For example kod "45000" gives level 2 and "45012" gives level 3; a null
						// kod throws NullPointerException here.
						int level = kod.endsWith("000") ? 2 : 3;
						Organization o = new Organization(name, kod, systemName, inn, replicationcode, phone, postindex, legaladdress, email, ls, closeorg, fourth, level);
						availableOrganizations.add(o);
					}
				} finally {
					zakPokResultSet.close();
				}
			}
		} finally {
			zakPokStatement.close();
		}
	}

	private void loadOrganizationsRouting() throws Exception {
		for(Organization organization : availableOrganizations) {
			int level = organization.getLevel();
			// Level-1 organizations have no owner and are skipped.
			int ownerLevel = level - 1;
			if(level <= 1) {
				continue;
			}
			if(level == 2) {
				// The owner of a level-2 organization is the first level-1 organization with an
				// empty kod in list order, which is the first local organization.
				Organization owner = findOwnerOrganization("", ownerLevel);
				if(owner != null) {
					organization.addOwner(owner);
					owner.addLower(organization);
				}

			} else {
				String kod = organization.getKod();
				int kodLength = kod.length();
				// For example kod "45012" gives owner kod "45" + "000" = "45000", searched at
				// level 2; a kod shorter than three characters throws
				// StringIndexOutOfBoundsException.
				String ownerKod = kod.substring(0, kodLength - 3) + "000";
				Organization owner = findOwnerOrganization(ownerKod, ownerLevel);
				if(owner != null) {
					organization.addOwner(owner);
					owner.addLower(organization);
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first organization in list order matching both level and kod,
	 * or null when none matches.
	 */
	private Organization findOwnerOrganization(String kod, int level) {
		for(Organization o : availableOrganizations) {
			if(level == o.getLevel() && kod.equals(o.getKod())) {
				return o;
			}
		}
		return null;
	}
}
