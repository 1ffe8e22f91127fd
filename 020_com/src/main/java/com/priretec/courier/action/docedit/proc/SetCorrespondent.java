package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.Msg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Установка корреспондента: список адресатов документа заменяется
 * организацией, найденной по системному имени из поля SYSTEMNAME_U.
 */
public class SetCorrespondent extends AbstractEditProc
{

  public SetCorrespondent() {
     super("Установка корреспондента");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    Doc doc = dc.getOwnedDoc();
    try {
      // The destination list is cleared before the lookup. Each of the three steps reports its own
      // numbered error (1)-(3); no organisation found leaves the list empty.
      doc.setDestinations(new ArrayList());
    }
    catch (SQLException ex) {
      Msg.message(Msg.WARNING,"Ошибка при установке корреспондентов! (1)" + ex);
    }
    ExternalOrg extOrg = null;
    try {
      extOrg = ExternalOrg.getExternalOrgBySystemName(
               dc.getField("SYSTEMNAME_U").getValue());
    }
    catch (SQLException ex) {
      Msg.message(Msg.WARNING,"Ошибка при установке корреспондентов! (2)" + ex);
    }
    if (extOrg == null) {
      return;
    }
    // The document ends up with exactly one destination, the organization found by SYSTEMNAME_U.
    java.util.List destination = new ArrayList(1);
    destination.add(new DocDestination(extOrg));
    try {
      doc.setDestinations(destination);
    }
    catch (SQLException ex)  {
      Msg.message(Msg.WARNING,"Ошибка при установке корреспондентов! (3)" + ex);
    }
  }

}
