/*
 * Writes the name of an organization's first abonent group into a document field, finding the
 * organization by the system name held in another field. Every lookup failure is swallowed
 * silently. The target field is left unchanged when no organization or group is found.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
* Класс : ReceivingAbonentGroup
* Описание : получение имени абонентской группы по системному имени организации получателя.
*/

public class ReceivingAbonentGroup extends AbstractEditProc{

  public ReceivingAbonentGroup(){
    super("\u041f\u043e\u0438\u0441\u043a \u0430\u0431\u0430\u043d\u0435\u043d\u0442\u0441\u043a\u043e\u0439 \u0433\u0440\u0443\u043f\u043f\u044b");
  }

  public void init(Element xnode){
    super.init(xnode);
    systemname = xnode.getAttribute("systemname");
    abonentGroup = xnode.getAttribute("abonentGroup");

  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName){
    String group ="";
    ExternalOrg org = null;
    List ag = new ArrayList();
    try{
      org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());
    }
    catch(EDBObjectNotFound ex){}
    catch(SQLException ex){}
    // org stays null when the system name is unknown or the query fails, so nothing is written.
    if (org != null){
      try{
      ag = org.getAbonentGroups();
      }
      catch(EDBException e){
      }
      // If reading the groups fails, ag keeps the empty list created above and the field is not
      // touched.
      if (ag.size() != 0){
        group = ((AbonentGroup)ag.get(0)).getName();
        dc.getField(abonentGroup).setValue(group);
      }
    }
  }

  /**Поле документа с системным именем организации, по которой нужно искать абонентскую группу.*/
  private String systemname = "";
  /**Поле документа для найденной абонентской группы этой организации.*/
  private String abonentGroup;

}
