/*
 * Fills two document fields with the transport-network name and the network address of an
 * organization found by the system name in a third field. init stores the three field names.
 * invoke looks the organization up, takes its first network address and copies the address and its
 * network's name into the fields. When the organization has no address, invoke clears both fields.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.pd.transport.NetworkAddress;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/**
* Класс : NetworkAddressFind
* Описание : Заполнение адреса в сети передачи по системному имени организации.
*/

public class NetworkAddressFind extends AbstractEditProc{
  public NetworkAddressFind(){
    super("\u0417\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u0438\u0435 \u0430\u0434\u0440\u0435\u0441\u0430 \u0432 \u0441\u0435\u0442\u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438");
  }

  public void init(Element xnode){
    super.init(xnode);
    // DOM getAttribute gives an empty string for a missing attribute. The "address" attribute
    // names the field that receives the network name, and "asp" names the field that receives the
    // address.
    systemname = xnode.getAttribute("systemname");
    transport = xnode.getAttribute("address");
    asp = xnode.getAttribute("asp");
  }

  public void invoke(IEditActionAccess acc, DocContent dc, String fieldName){
    ExternalOrg org = null;
    NetworkAddress na = null;
    try{
      // An unknown system name falls back to an empty ExternalOrg, so the lookup below finds no
      // addresses and clears both fields. An SQLException is reported and both fields keep their values.
      org = ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());
    }
    catch(EDBObjectNotFound ex){
      org = new ExternalOrg();
    }
    catch(SQLException ex){
      MsgBox.showErrorMessage(acc.getParentComponent(),
      "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0430\u0434\u0440\u0435\u0441\u043e\u0432 \u0432 \u0441\u0435\u0442\u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438 \u0434\u043b\u044f \u0437\u0430\u0434\u0430\u043d\u043d\u043e\u0439 \u043e\u0440\u0433. ", ex);
      return;
    }
    try{
      List networkOrg = NetworkAddress.getNetworkAddressListByOrg(org);
      // With no addresses both fields are emptied, so no value from an earlier organization
      // remains.
      if (networkOrg.size() == 0){
        dc.getField(transport).setValue("");
        dc.getField(asp).setValue("");
        return;
      }
      // Only the first address in the list is used; any further addresses are ignored.
      na = (NetworkAddress)networkOrg.get(0);
      String adres = na.getAddress();
      TransportNetwork tn = na.getTransportNetwork();
      String trans = tn.getName();
      // A null address or network name is written as an empty string, so on this path each field
      // is overwritten.
      if (adres != null){
        dc.getField(asp).setValue(adres);
      }
      else{
        dc.getField(asp).setValue("");
      }
      if (trans != null){
        dc.getField(transport).setValue(trans);
      }
      else{
        dc.getField(transport).setValue("");
      }
    }
    catch(EDBException e){
      // A database error while reading addresses is shown over the editor's parent component;
      // fields not yet written keep their old values.
      MsgBox.showErrorMessage(acc.getParentComponent(),
      "\u041e\u0448\u0438\u0431\u043a\u0430 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0438\u044f \u0430\u0434\u0440\u0435\u0441\u043e\u0432 \u0432 \u0441\u0435\u0442\u0438 \u043f\u0435\u0440\u0435\u0434\u0430\u0447\u0438 \u0434\u043b\u044f \u0437\u0430\u0434\u0430\u043d\u043d\u043e\u0439 \u043e\u0440\u0433. ", e);
    }
  }

  /**поле документа с системным именем организации */
  private String systemname;
  /**поле документа для имени транспортной сети*/
  private String transport;
  /**поле документа для адреса в сети передачи*/
  private String asp;
}
