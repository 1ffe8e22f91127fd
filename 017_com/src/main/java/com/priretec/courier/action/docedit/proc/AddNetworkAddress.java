/*
 * Records a transport-network address for an external organisation found by the system name in a
 * document field. invoke returns early when the network-name field is empty. Otherwise it looks up
 * the organisation, using a new one if none is found, and deletes all of that organisation's
 * existing network addresses when the delete field holds "1". It then saves a NetworkAddress that
 * links the organisation, the network found by name and the subscriber-point address. SQL errors
 * go to a message box instead of being thrown, and init must run first to set the four field
 * names.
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
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class AddNetworkAddress extends AbstractEditProc {
	
		public AddNetworkAddress()
		{
			super("Добавление орг. адреса в сети передачи");
		}
		
		public void init( Element xnode ){
			super.init(xnode);
			systemname = xnode.getAttribute("systemname");
			// The transport field name comes from the address attribute, and that field's value is
			// the network name passed to getTransportNetworByName.
			transport = xnode.getAttribute("address");
			asp = xnode.getAttribute("asp");
			delete=xnode.getAttribute("delete");
		}
		
	
		
		

		public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
			ExternalOrg org =null;
			NetworkAddress na=new NetworkAddress();
					
			// A null or empty network name means there is nothing to record, so no lookup,
			// deletion or save happens.
			if ( dc.getField(transport).getValue()==null||
					dc.getField(transport).getValue().equals("")||
					dc.getField(transport).getValue().length()==0
				)
				return;
			try {
				org=ExternalOrg.getExternalOrgBySystemName(dc.getField(systemname).getValue());
			} catch (EDBObjectNotFound ex) {
				org=new ExternalOrg();
			}catch (SQLException ex) {		
				MsgBox.showErrorMessage(
                        acc.getParentComponent(),
                        "Ошибка поиска организации ",
                        ex
                    );
				// When the lookup fails, nothing is deleted or saved.
				return;
			};
			// Only the exact value "1" triggers removal, and it runs before the save, so the
			// address saved below is not among those deleted.
			if("1".equals(dc.getField(delete).getValue())){
				delet(org,acc);
			}
			try{
				na.setOrg(org);
				new TransportNetwork();
				na.setTransportNetwork(TransportNetwork.getTransportNetworByName(dc.getField(transport).getValue()));
				na.setAddress(dc.getField(asp).getValue());
				na.save();
			} 
			catch(SQLException e) {
				MsgBox.showErrorMessage(
                        acc.getParentComponent(),
                        "Ошибка при записи адреса в сети передачи ",
                        e
                    );
			}
				
		}
		/**
		 * Deletes each address listed for the organisation one by one. A failure stops the loop,
		 * so the remaining addresses stay, and the error message names which step failed.
		 */
		private void delet(ExternalOrg org,IEditActionAccess acc){
			try {
				List networkOrg=NetworkAddress.getNetworkAddressListByOrg(org);
				for(Iterator it=networkOrg.iterator();it.hasNext();){
					NetworkAddress nAddress=(NetworkAddress)it.next();
					nAddress.delete();
				}
			}catch(EDBException e ) {
				MsgBox.showErrorMessage(
                        acc.getParentComponent(),
                        "Ошибка получения адресов в сети передачи ",
                        e
                    );
			}catch(SQLException e ) {
				MsgBox.showErrorMessage(
                        acc.getParentComponent(),
                        "Ошибка удаления адресов в сети передачи ",
                        e
                    );
			}
		}
		/**
		 *  поле с системным именем организации
		 */
		private String systemname;
		/**
		 *  транспортная сеть
		 */
		private String transport;
		/**
		 * адрес абонентского пункта
		 */
		private String asp;
		/**
		 * удалить предыдущие записи
		 */
		private String delete;
	}
