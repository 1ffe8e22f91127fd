/*
 * Groups documents by creating org, labelling each group with the org's system name followed by
 * its name in brackets. It reuses ByOrgCreated.SYSTEM_ID. buildObject turns a query row into a
 * one-org group. fillResultList adds a group with zero count for each given org. prepareCondition
 * binds that org's DBID as one parameter.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ByOrgSystemNameCreated extends ByOrgCreated{
  public ByOrgSystemNameCreated(){
    super(ByOrgCreated.SYSTEM_ID, "По системному имени организации");
  }
  protected GroupingData<Org> buildObject(ResultSet rs) throws SQLException {
    int id = rs.getInt(1);
    GroupingData<Org> result = null;
    // An org ID of 0 yields null, so no group is made for that row.
    if(id != 0){
      Org org = Session.getCoreManager().getOrgManager().getOrg(id);
      // The count in column 2 is read only when the session shows document counts; otherwise the
      // count is 0.
      result = getOrgData(org, 
          Session.getSession().isShowDocCount() ? rs.getInt(2) : 0);
    }
    return result;
  }
  
  protected void fillResultList(Collection<GroupingData<Org>> all, Collection<? extends Org> orgList) {
    for (Iterator<? extends Org> iter = orgList.iterator(); iter.hasNext();) {
      Org org = iter.next();
      // No query row supplies a count here, so each group gets 0.
      all.add(getOrgData(org, 0));
    }
  }
  
  private OrgData getOrgData(Org org, int docCount){
    // A system name "S1" and name "Main" give the label "S1 (Main)".
    String orgName = new StringBuilder(org.getSystemName()).append(" (").append(org.getName()).append(")").toString();
    List<Org> orgs = new ArrayList<Org>(1);
    orgs.add(org);
    return new OrgData(orgName, orgs, dbField, docCount); 
  }

  @Override
  public int prepareCondition(PreparedStatement stmt, int index, Object value) throws SQLException {
    int count = index;
    // Values that are not OrgData bind nothing; an OrgData binds its first org's DBID and returns
    // index plus one.
    if(value instanceof OrgData){
      int id = ((OrgData)value).getOrgs().get(0).getDBID();
      stmt.setInt(count++, id);
    }
    return count;
  }
  
  
}
