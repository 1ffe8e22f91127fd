/*
 * Forwards the lookup, save and delete of locked-document state to a LockedDocStateProvider
 * created in the constructor. Each call passes along the DBMS from Manager, and the state is
 * looked up by external organization and transfer direction.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocState;
import com.priretec.courier.manager.provider.LockedDocStateProvider;

import java.sql.SQLException;

public class LockedDocStateManager extends Manager
{
  private LockedDocStateProvider lockedDocStateProvider;

  public LockedDocStateManager()
  {
    init();
  }

  private void init(){
    lockedDocStateProvider = new LockedDocStateProvider();
  }

  public LockedDocState getLockedDocState(ExternalOrg externalOrg,
                                          int transferDirection)
      throws SQLException
  {
    // getDBMS is read on each call, so a later setDBMS applies here. It is null until set.
    return lockedDocStateProvider.getLockedDocState(getDBMS(), externalOrg, transferDirection);
  }

  public void save(LockedDocState lockedDocState)
      throws SQLException
  {
    lockedDocStateProvider.save(getDBMS(), lockedDocState);
  }

  public void delete(LockedDocState lockedDocState)
      throws SQLException
  {
    lockedDocStateProvider.delete(getDBMS(), lockedDocState);
  }

}
