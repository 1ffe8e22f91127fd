/*
 * Links a user to an external org and a document type. Static helpers read, add and delete these
 * links through named statements of the system DBMS. Each helper locks the connection for its
 * whole run and releases it in a finally block, and add also wraps all inserts in one transaction.
 * Instances are plain holders, and add writes only their three ids.
 */
package com.priretec.courier.doc;

import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserRoute
{
	/**
	 * Statement names looked up by the DBMS, not SQL text.
	 */
	private static final String DELETE_BY_USER_AND_DOCTYPE 	= "UserRoute.deleteByUserAndDocType";
	private static final String ADD 						= "UserRoute.add";
	private static final String GET_LIST_BY_USER			= "UserRoute.getListByUser";
	private static final String GET_BY_DOCTYPE_AND_CLIENT	= "UserRoute.getByDocTypeAndClient";
	
	public UserRoute()
	{
	}
	
	public UserRoute(com.priretec.courier.doc.User _user, ExternalOrg _org, DocType _docType)
	{
		this.user 		= _user;
		this.org 		= _org;
		this.docType 	= _docType;
	}

	/**
	 * Column 2 is read as the org id and column 3 as the doc type id. A row is skipped when either
	 * lookup throws SQLException or returns null, so the list can be shorter than the result set.
	 */
	public static List getUserRouteList(com.priretec.courier.doc.User user) throws Exception
	{
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		List list = new ArrayList();
		try
		{
			PreparedStatement stmt = db.getStatement(GET_LIST_BY_USER);
			try
			{
				stmt.setInt(1, user.getDBID());
				ResultSet rs = stmt.executeQuery();
				try
				{
					while(rs.next())
					{
						ExternalOrg org 		= null;
						DocType docType 		= null;
						try
						{
							org 	= ExternalOrg.getExternalOrg(rs.getInt(2));
							docType = DocType.getDocTypeByID(rs.getInt(3));
						}
						catch(SQLException ex)
						{}

						if (org != null && docType != null)
						{
							list.add(new UserRoute(user, org, docType));
						}
					}
				}
				finally
				{ rs.close(); }
			}
			finally
			{ db.recycle(stmt); }
		}
		finally
		{ db.releaseConnection(); } 

		return list;
	}
	
	/**
	 * Returns the user in column 1 of the first matching row, or null when there is none; any
	 * further rows are ignored.
	 */
	public static User getUserByDocTypeAndClient(DocType docType, Org client) throws SQLException
	{
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try
		{
			PreparedStatement stmt = db.getStatement(GET_BY_DOCTYPE_AND_CLIENT);
			try
			{
				stmt.setInt(1, docType.getDBID());
				stmt.setInt(2, client.getDBID());
				ResultSet rs = stmt.executeQuery();
				try
				{
					if (!rs.next()) return null;
					return User.getUser(rs.getInt(1));
				}
				finally
				{ rs.close(); }
			}
			finally
			{ db.recycle(stmt); }
		}
		finally
		{ db.releaseConnection(); } 
	}
	
	/**
	 * Every route is inserted inside one transaction, and commit runs only after the last insert.
	 * If any insert throws, commit is skipped before closeTransaction runs. Each element must be a
	 * UserRoute whose user, org and doc type are all set.
	 */
	public static void add(List routeList) throws SQLException
	{
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		db.openTransaction();
		try
		{
			PreparedStatement stmt = db.getStatement(ADD);
			try
			{
				Iterator it = routeList.iterator();
				while(it.hasNext())
				{
					UserRoute userRoute = (UserRoute)it.next();
					stmt.setInt(1, userRoute.getUser().getDBID());
					stmt.setInt(2, userRoute.getOrg().getDBID());
					stmt.setInt(3, userRoute.getDocType().getDBID());
					stmt.executeUpdate();
				}
				db.commitTransaction();
			}
			finally
			{
				db.recycle(stmt);
			}
		}
		finally
		{
			try
			{ db.closeTransaction(); }
			finally
			{ db.releaseConnection(); }
		}
	}
	
	/**
	 * The SQL text is built on each call, so this uses prepareStatement and close instead of the
	 * getStatement and recycle pair. Parameter 1 is the user id and parameter 2 is the doc type
	 * id.
	 */
	public static void delete(User _user, DocType _docType, List orgList) throws SQLException
	{
		DBMS db = DBMS.getSystemDBMS();
		db.lockConnection();
		try
		{
			String query = getQuery(db.getQuery(DELETE_BY_USER_AND_DOCTYPE), orgList);
			PreparedStatement stmt = db.prepareStatement(query);
			try
			{
				stmt.setInt(1, _user.getDBID());
				stmt.setInt(2, _docType.getDBID());
				stmt.executeUpdate();
			}
			finally
			{ stmt.close(); }
		}
		finally
		{ db.releaseConnection(); } 
	}
	
	// A null org list leaves the query without an org filter
	private static String getQuery(String query, List orgList)
	{
		if (orgList == null) return query;
		
		// Only org ids are appended; for example, orgs with ids 5 and 7 add " AND OrgID IN (5,7)".
		// Each list element must be an Org.
		StringBuffer sbQuery = new StringBuffer(query);
		sbQuery.append(" AND OrgID IN (");
		
		for (Iterator it = orgList.iterator(); it.hasNext();)
		{
			Org org = (Org)it.next();
			sbQuery.append(org.getDBID() + "");
			if (it.hasNext()) sbQuery.append(",");
		}
		sbQuery.append(")");
		return sbQuery.toString();
	}
	
	public com.priretec.courier.doc.User getUser()
	{ return user; }
	
	public void setUser(com.priretec.courier.doc.User _user)
	{ this.user = _user; }
	
	public ExternalOrg getOrg()
	{ return org; }
	
	public void setOrg(ExternalOrg _org)
	{ this.org = _org; }
	
	public DocType getDocType()
	{ return docType; }
	
	public void setDocType(DocType _docType)
	{ this.docType = _docType; }
	
	public String toString()
	{
		// Tab-separated user, doc type and org; the user must be set, while a null doc type or org
		// prints as "null".
		StringBuffer sb = new StringBuffer(user.toString()).append("\t");
		sb.append(docType).append("\t").append(org);
		return sb.toString();
	}
	
	private com.priretec.courier.doc.User user;
	private ExternalOrg org;
	private DocType docType;
}
