/*
 * Looks up document states through one StateProvider: by numeric id, by system name or by legacy
 * code, or as the full list.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.manager.provider.StateProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class StateManager extends Manager
{
  private StateProvider stateProvider     = null;

  
  /**
   * Public, unlike the sign and user-group managers' package-private constructors, so any code can
   * create one.
   */
  public StateManager ()
  {
    super();
    // The provider field stays null until init() runs here, so every lookup relies on the
    // constructor having finished.
    init();
  }
  
  private void init()
  {
    stateProvider = new StateProvider(); 
  }

  
  public DocState getDocStateByID(int id) throws SQLException
  {
    return stateProvider.getDocStateByID(getDBMS(), id);
  }
  public List<DocState> getDocStateList() throws EDBException
  {
    return stateProvider.getDocStateList(getDBMS());
  }
  public DocState getDocStateBySystemName(String id) throws SQLException
  {
    // The string argument holds a system name, not a numeric id. It goes to the provider
    // unchanged.
    return stateProvider.getDocStateBySystemName(getDBMS(), id);
  }
  public DocState getDocStateByLegacyCode(int code) throws SQLException
  {
    return stateProvider.getDocStateByLegacyCode(getDBMS(), code);
  }
}
