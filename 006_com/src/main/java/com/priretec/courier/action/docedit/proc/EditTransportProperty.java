/*
 * Opens a property editor for the subscriber's network access of one transport type and saves the
 * edited settings. The subscriber is found by the document's SYSTEMNAME field, and its network
 * accesses are scanned for one whose type name matches the transportType configured in init. That
 * access's context is edited in a modal BeanEditDlg and persisted through the core manager, so
 * init must run before invoke.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.beans.BeanEditDlg;
import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.OldCoreUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/** Действие - редактирование настроек способа связи абонента
 */
public class EditTransportProperty extends AbstractEditProc{

  /**
   * Transport type name read from the action's XML attribute; it is compared case-insensitively
   * against each access's type name.
   */
  public String transportType;

  public EditTransportProperty(){
    super("настройка соединения");
  }

  public void init(Element xnode) {
    super.init(xnode);
    transportType = xnode.getAttribute("transportType");
  }

  public void invoke(IEditActionAccess iEditActionAccess, DocContent docContent, String fieldName)  {
    String abonentSystemName = docContent.getField("SYSTEMNAME").getValue();
    LocalOrg localOrg;
    try{
       localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(abonentSystemName);
    }catch(SQLException sqlexc){
       // A failed lookup of the subscriber is reported as a request to save the account first, and
       // the action stops.
       MsgBox.showErrorMessage("Выполните операцию после сохранения учетной записи.");
       return;
    }
    try{
      NetworkAccess networkAccess=null;
      List<NetworkAccess> naList=Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
      for(NetworkAccess networkAccessItem:naList){
        String typeName;
        try{
          typeName=networkAccessItem.getTransportNetwork().getTypeName();
        }catch(NoSuchMethodError err){
          // When getTypeName is missing at run time, the type name is taken from OldCoreUtils
          // instead.
          typeName=OldCoreUtils.getTransportTypeName(networkAccessItem);
        }
        // There is no break, so if several accesses match, the last one in the list is used.
        if(typeName.equalsIgnoreCase(transportType)){
          networkAccess=networkAccessItem;
        }
      }

      if(networkAccess==null){
        MsgBox.showErrorMessage("Выполните операцию после сохранения учетной записи.");
        return;
      }

      AccessContext accessContext = networkAccess.getContext();
      BeanEditDlg dlg = new BeanEditDlg(
              UITools.getComponentOwner(iEditActionAccess.getParentComponent()),
              accessContext, true, "com.priretec.beans.BeanEditDlg.1", null);
      Properties state = iEditActionAccess.getStateHolder();
      // Dialog state is kept in the editor's state holder under the key EditTransportProperty; it
      // is restored before the dialog is shown and saved after it closes.
      dlg.restoreState(state, "EditTransportProperty");
      dlg.setVisible(true);
      dlg.saveState(state, "EditTransportProperty");
      // The same context object that was passed to the dialog is set back on the access and then
      // saved.
      networkAccess.setContext(accessContext);
      Session.getCoreManager().save(networkAccess);
    }
    catch(Exception exc) {
      // Any failure after the subscriber lookup is only logged, and the user gets no message.
      Log.error("Произошла ошибка при получении настроек способа связи", exc);
    }
  }

}
