/*
 * Sets the document's destinations according to the registration type in TYPEREG. The destinations
 * are cleared first. A new list is then built from the organisation named on the card, from all of
 * the current organisation's abonents, or from those abonents that belong to the group named in
 * NAME_U. That list is written in a final step whether or not building it succeeded.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

public class SetCorrespondentFromCard extends AbstractEditProc {

  public SetCorrespondentFromCard() {
    super("Установка корреспондента");
  }

  /**
   * Установка корреспондентов в зависимости от типа регистрации (TYPEREG)
   */
  @Override
  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
    Doc doc = dc.getOwnedDoc();
    try {
      // Clearing first means the old destinations are gone even if the list below cannot be built.
      Session.getCoreManager().getDocDestinationManager().
          setDestinations(doc, new ArrayList<DocDestination>(0));
    }
    catch (SQLException ex) {
      Log.error("Ошибка при установке корреспондентов! (1)", ex);
    }
    List<DocDestination> destination = new ArrayList<DocDestination>(1);
    try {
      // Only these three TYPEREG values add destinations. Any other value leaves the list empty,
      // so the document ends with no destinations.
      if (dc.getField("TYPEREG").getValue().equals("Регистрация Страхователя")) {
          // This branch adds the single organisation whose system name is in SYSTEMNAME_U.
          ExternalOrg extOrg = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(dc.getField("SYSTEMNAME_U").getValue());
          destination.add(new DocDestination(extOrg));
      } else if (dc.getField("TYPEREG").getValue().equals("Регистрация провайдера")) {
          // This branch adds every abonent of the current organisation, one destination each.
          List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(Session.getSession().getCurrentOrg());
          for (ExternalOrg abonent : abonents) {
            destination.add(new DocDestination(abonent));
          }
      } else if (dc.getField("TYPEREG").getValue().equals("Регистрация УПФР")) {
          // This branch finds the group by NAME_U and keeps only those abonents of the current
          // organisation whose groups include it.
          AbonentGroup group = Session.getCoreManager().getOrgManager().getAbonentGroup(dc.getField("NAME_U").getValue());
          List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs(Session.getSession().getCurrentOrg());
          for (ExternalOrg org : abonents) {
              if (Session.getCoreManager().getOrgManager().getAbonentGroups(org).contains(group)) {
                  destination.add(new DocDestination(org));
              }
          }
      }
    }
    catch (SQLException ex) {
      // If an SQLException stops the loop partway, the destinations gathered so far are still
      // written below.
      Log.error("Ошибка при установке корреспондентов! (2)", ex);
    }
    try {
      Session.getCoreManager().getDocDestinationManager().setDestinations(doc, destination);
    }
    catch (SQLException ex) {
      Log.error("Ошибка при установке корреспондентов! (3)", ex);
    }
  }
}
