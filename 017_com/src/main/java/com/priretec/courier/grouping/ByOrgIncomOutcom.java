/*
 * Splits documents into two fixed groups, outgoing and incoming, over the Doc.Org field.
 * getPossibilities gathers the local orgs of the folders among the grouping objects, or the
 * session's current org if there are none. It puts them in the outgoing group and adds an incoming
 * group with no orgs passed in. getSelectCondition writes org IDs straight into the SQL text, so
 * prepareCondition binds nothing.
 */
package com.priretec.courier.grouping;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Org;
import com.priretec.courier.view.browsetree.FolderGroupingData;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ByOrgIncomOutcom extends ByDocAttribute<OrgData>
{
  public static final String SYSTEM_ID = "ByOrgIncomOutcom";
  public static final String DOC_FIELD = "Doc.Org";
  public ByOrgIncomOutcom()
  {
    super(SYSTEM_ID, "Исходящие/Входящие", DOC_FIELD);
  }
  @Override
  protected OrgData buildObject(ResultSet rs) throws SQLException
  {
    // No group is built from a result row; returns null for every row.
    return null;
  }
  @Override
  public int prepareCondition(PreparedStatement stmt, int index, Object value) 
                  throws SQLException 
  {
    // Binds no parameters and returns index unchanged, since getSelectCondition puts the org IDs
    // into the SQL text itself.
    return index;
  }

  @Override
  public String getSelectCondition(Object value) {
    OrgData orgData = (OrgData)value;
    List<? extends Org> orgs = orgData.getOrgs();
    StringBuffer sbResult = new StringBuffer();
    // With no orgs the condition is an empty string; orgs with IDs 5 and 7 give dbField followed
    // by " IN (5,7)".
    if(!orgs.isEmpty()){
      sbResult.append(dbField);
      sbResult.append( " IN (");
      for (Iterator<? extends Org> iterator = orgs.iterator(); iterator.hasNext();) {
        Org org = iterator.next();
        sbResult.append(org.getDBID());
        if(iterator.hasNext()){
          sbResult.append(',');
        }
      }
      sbResult.append(')');
    }
    return sbResult.toString();
  }
  @Override
  public List getPossibilities(List groupObjects) 
  throws Exception 
  {
    List<OrgData> result = new ArrayList<OrgData>(2);
    // Holds the local org of each folder grouping object; the set drops repeated entries.
    Set<Org> orgSet = new HashSet<Org>();
    for (Object iGroupingCondition : groupObjects) {
      if(iGroupingCondition instanceof FolderGroupingData){
        int orgID = ((FolderGroupingData)iGroupingCondition).getFolder().getLocalOrgId();
        orgSet.add(Session.getCoreManager().getOrgManager().getLocalOrg(orgID));
      }
    }
    // Falls back to the session's current org when no folder grouping data was passed.
    if(orgSet.isEmpty()){
      orgSet.add(Session.getSession().getCurrentOrg());
    }
    // The outgoing group comes first and the incoming one second; both use dbField.
    result.add(new OutcomOrgData(new ArrayList<Org>(orgSet), dbField));
    result.add(new IncomOrgData(dbField));
    return result;
  }
  
  
}
