/*
 * Builds the list of organizations a user may pick for routing and hands it to the task. Local
 * organizations become level-1 entries with an empty code. External ones are expanded from
 * qref_zak_pok rows and kept only when qref_sendroute gives them a range, which becomes their
 * level. A second pass links each entry to the entries one level below it that its system name
 * routes to, recording both the lower and the owner side. Both passes run while the shared DBMS
 * connection is locked, and the task receives the list only after both succeed.
 */
package ru.priretec.gz.tools.updates.routingorgcreator;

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

class AvailableOrganizationsLoaderStint extends AbstractStint
{
	private RoutingTask task;
	/**
	 * Rebuilt on each execute. loadOrganizations fills it, then loadOrganizationsRouting links the
	 * entries in place using their levels, so the two calls must run in that order.
	 */
	private List<Organization> availableOrganizations;

	public AvailableOrganizationsLoaderStint(RoutingTask task)
	{
		this.task = task;
	}

	@Override
	public void execute() throws Exception
	{
		nextStage(Messages.getMessage("ru.priretec.gz.tools.updates.routingorgcreator.AvailableOrganizationsLoaderStint"), 0);

		availableOrganizations = new ArrayList<Organization>();

		List<LocalOrg> localOrgs = Session.getCoreManager().getOrgManager().getLocalOrgList();
		List<ExternalOrg> externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgList();
		DBMS dbms = Session.getCoreManager().getDBMS();
		try
		{
			// The finally releases the lock even when a query throws; in that case the task never
			// receives the partial list.
			dbms.lockConnection();

			loadOrganizations(localOrgs, externalOrgs);
			loadOrganizationsRouting();
		}
		finally
		{
			dbms.releaseConnection();
		}

		task.setAvailableOrganizations(availableOrganizations);
	}

	@Override
	public int totalStages()
	{
		// One stage, matching the single nextStage call.
		return 1;
	}

	private void loadOrganizations(List<LocalOrg> localOrgs, List<ExternalOrg> externalOrgs) throws SQLException
	{
		// LocalOrg -> Organization
		for(LocalOrg org: localOrgs)
		{
			String systemName = org.getSystemName();
			// Local organizations carry an empty code, level 1 and null for every database field.
			Organization organization = new Organization(org.getName(), "", systemName, null, null, null, null, null, null, null, null, null, 1);
			availableOrganizations.add(organization);
		}

		// ExternalOrg -> Organization
		String zakPokQuery = "select name, kod, inn, replicationcode, phone, postindex, legaladdress, email, ls, closeorg, fourth from qref_zak_pok where systemname=?";
		String sendRouteQuery = "select range from qref_sendroute where clientcode=? and systemname=?";
		DBMS db = Session.getCoreManager().getDBMS();

		// Both statements are prepared once and rebound for each organization. Each is closed in
		// its own finally, the inner one first.
		PreparedStatement zakPokStatement = db.prepareStatement(zakPokQuery);
		try
		{
			PreparedStatement sendRouteStatement = db.prepareStatement(sendRouteQuery);
			try
			{
				for(ExternalOrg org: externalOrgs)
				{
					String systemName = org.getSystemName();
					String name = org.getName();

					zakPokStatement.setString(1, systemName);
					ResultSet zakPokResultSet = zakPokStatement.executeQuery();
					try
					{
						// One external organization can yield several entries, one per
						// qref_zak_pok row with its system name, all sharing the name from
						// ExternalOrg.
						while(zakPokResultSet.next())
						{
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

							sendRouteStatement.setString(1, kod);
							sendRouteStatement.setString(2, systemName);
							ResultSet sendRouteResultSet = sendRouteStatement.executeQuery();
							try
							{
								// Only the first route row is read, and a row with no route is
								// dropped entirely.
								if(sendRouteResultSet.next())
								{
									int level = sendRouteResultSet.getInt("range");
									Organization o = new Organization(name, kod, systemName, inn, replicationcode, phone, postindex, legaladdress, email, ls, closeorg, fourth, level);
									availableOrganizations.add(o);
								}
							}
							finally
							{
								sendRouteResultSet.close();
							}
						}
					}
					finally
					{
						zakPokResultSet.close();
					}
				}
			}
			finally
			{
				sendRouteStatement.close();
			}
		}
		finally
		{
			zakPokStatement.close();
		}
	}

	private void loadOrganizationsRouting() throws Exception
	{
		String sendRouteQuery = "select sr.clientcode from qref_sendroute sr where sr.systemname=? and sr.clientcode in ("
			+ "     select zp.kod from qref_zak_pok zp where zp.systemname in ("
			+ "         select org.systemname from org"
			+ "     )"
			+ " )";
		DBMS db = Session.getCoreManager().getDBMS();

		PreparedStatement sendRouteStatement = db.prepareStatement(sendRouteQuery);
		try
		{
			// Example: an entry at level 1 has system name S. If the query returns client code K
			// and an entry with code K has level 2, the two are linked as owner and lower. A code
			// matched only at another level is ignored.
			for(Organization organization: availableOrganizations)
			{
				String systemName = organization.getSystemname();
				int level = organization.getLevel();

				sendRouteStatement.setString(1, systemName);
				ResultSet sendRouteResultSet = sendRouteStatement.executeQuery();
				try
				{
					while(sendRouteResultSet.next())
					{
						String lowerCode = sendRouteResultSet.getString("clientcode");
						Organization lower = findOrganization(lowerCode, level + 1);
						if(lower != null)
						{
							organization.addLower(lower);
							lower.addOwner(organization);
						}
					}
				}
				finally
				{
					sendRouteResultSet.close();
				}
			}
		}
		finally
		{
			sendRouteStatement.close();
		}
	}

	/**
	 * Linear scan that returns the first entry whose level and code both match, or null. kod must
	 * not be null, since equals is called on it.
	 */
	private Organization findOrganization(String kod, int level)
	{
		for(Organization o: availableOrganizations)
		{
			if((level == o.getLevel()) && kod.equals(o.getKod()))
				return o;
		}
		return null;
	}
}
