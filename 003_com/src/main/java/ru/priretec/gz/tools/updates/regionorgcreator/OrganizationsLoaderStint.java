/*
 * Builds the list of organizations that can be picked as subscribers and hands it to the task,
 * which passes it to the editing component. Each local org becomes a level-1 entry that carries
 * only its name and system name. Each row of qref_zak_pok whose system name matches an external
 * org becomes a level-2 or level-3 entry. The DBMS connection stays locked for the whole load and
 * is released even if a query fails.
 */
package ru.priretec.gz.tools.updates.regionorgcreator;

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

/**
 * Загружает информацию обо всех организациях из БД
 * 
 *
 */
class OrganizationsLoaderStint extends AbstractStint {
	private RegionOrgCreatorTask task;
	/**
	 * Rebuilt on every execute, so entries from an earlier load never carry over.
	 */
	private List<Organization> availableOrganizations;
	
	/**
	 * Создает стинт, выполняющий загрузку
	 * 
	 * @param task задача, в рамках которой происходит загрузка 
	 */
	public OrganizationsLoaderStint(RegionOrgCreatorTask task) {
		this.task = task;
	}
	
	@Override
	public void execute() throws Exception {
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.regionorgcreator.OrganizationsLoaderStint"), 0); //$NON-NLS-1$
		
		availableOrganizations = new ArrayList<Organization>();
		
		List<LocalOrg> localOrgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
		List<ExternalOrg> externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgList();
		
		DBMS dbms = Session.getCoreManager().getDBMS();
		
		try {
			// The lock covers every per-org query, and the finally block releases it, so a failing
			// SQL statement does not leave the connection locked.
			dbms.lockConnection();
			
			loadOrganizations(localOrgs, externalOrgs);
		}
		finally {
			dbms.releaseConnection();
		}
		
		// Reached only when the load succeeds, so after an exception the task keeps its previous
		// available list.
		task.setAvailableOrganizations(availableOrganizations);
	}
	
	@Override
	public int totalStages() {
		return 1;
	}
	
	/**
	 * Local orgs are added first and external ones after, in the order the org manager returns
	 * them.
	 */
	private void loadOrganizations(List<LocalOrg> localOrgs, List<ExternalOrg> externalOrgs) throws SQLException {
		for (LocalOrg org : localOrgs) {
			String systemName = org.getSystemName();
			
			// The empty code and null fields mean that only the name, system name and level 1 are
			// known for a local org.
			Organization organization = new Organization(org.getName(), "", systemName, null, null, null, null, null, null, null, null, null, 1); //$NON-NLS-1$
			availableOrganizations.add(organization);
		}
		
		String zakPokQuery = "select name, kod, systemname, inn, replicationcode, phone, postindex, legaladdress, email, ls, closeorg, fourth from qref_zak_pok where systemname=?"; //$NON-NLS-1$
		DBMS db = Session.getCoreManager().getDBMS();
		// One prepared statement is reused for every external org, and only its parameter changes.
		// It is closed once, after the loop.
		PreparedStatement zakPokStatement = db.prepareStatement(zakPokQuery);
		
		try {
			for (ExternalOrg org : externalOrgs) {
				String systemName = org.getSystemName();
				
				zakPokStatement.setString(1, systemName);
				ResultSet zakPokResultSet = zakPokStatement.executeQuery();
				
				try {
					// An external org yields one entry per matching row, which may be none or
					// several.
					while (zakPokResultSet.next()) {
						String name = zakPokResultSet.getString("name"); //$NON-NLS-1$
						String kod = zakPokResultSet.getString("kod"); //$NON-NLS-1$
						String inn = zakPokResultSet.getString("inn"); //$NON-NLS-1$
						String replicationcode = zakPokResultSet.getString("replicationcode"); //$NON-NLS-1$
						String phone = zakPokResultSet.getString("phone"); //$NON-NLS-1$
						String postindex = zakPokResultSet.getString("postindex"); //$NON-NLS-1$
						String legaladdress = zakPokResultSet.getString("legaladdress"); //$NON-NLS-1$
						String email = zakPokResultSet.getString("email"); //$NON-NLS-1$
						String ls = zakPokResultSet.getString("ls"); //$NON-NLS-1$
						Date closeorg = zakPokResultSet.getTimestamp("closeorg"); //$NON-NLS-1$
						BigDecimal fourth = zakPokResultSet.getBigDecimal("fourth"); //$NON-NLS-1$
						
						// The level comes from the code suffix: "45000" gives 2 and "45123" gives
						// 3. The kod column must not be null here.
						int level = kod.endsWith("000") ? 2 : 3; //$NON-NLS-1$
						Organization o = new Organization(name, kod, systemName, inn, replicationcode, phone, postindex, 
								legaladdress, email, ls, closeorg, fourth, level);
						
						availableOrganizations.add(o);
					}
				}
				finally {
					// Each result set is closed before the statement runs again for the next org.
					zakPokResultSet.close();
				}
			}
		}
		finally {
			zakPokStatement.close();
		}
	}
}
