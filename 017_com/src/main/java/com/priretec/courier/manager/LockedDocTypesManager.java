/*
 * Forwards queries and updates of locked document types to a LockedDocTypesProvider. Each call is
 * scoped by an external organization and a transfer direction and runs against the DBMS current at
 * call time. isDocTypeLocked checks one type, getDocTypeList reads the types for a pair, and
 * setDocTypeList writes a list for it.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.manager.provider.LockedDocTypesProvider;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.List;

public class LockedDocTypesManager extends Manager{

  private LockedDocTypesProvider lockedDocTypesProvider;

  public LockedDocTypesManager()
  {
    init();
  }

  private void init(){
    lockedDocTypesProvider = new LockedDocTypesProvider();
  }

  public boolean isDocTypeLocked(DocType docType, ExternalOrg externalOrg,
                                 int transferDirection) throws SQLException{
    return lockedDocTypesProvider.isDocTypeLocked(getDBMS(), docType, externalOrg, transferDirection);
  }

  public List<DocType> getDocTypeList(ExternalOrg externalOrg,
                                      int transferDirection)
    throws EDBException{

    return lockedDocTypesProvider.getDocTypeList(getDBMS(), externalOrg, transferDirection);
  }

  /**
   * May throw any Exception from the provider, unlike the readers, which declare only SQLException
   * or EDBException.
   */
  public void setDocTypeList(ExternalOrg externalOrg, List<DocType> docTypes,
                             int transferDirection)
    throws Exception{

    lockedDocTypesProvider.setDocTypeList(getDBMS(), externalOrg, docTypes, transferDirection);
  }
}
