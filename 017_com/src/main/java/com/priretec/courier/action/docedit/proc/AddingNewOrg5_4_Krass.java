/*
 * Creates or updates an external organization using the inherited init and exchange(), but with
 * its own rules. The thick client flag is always on and the thin client flag is always off,
 * whatever ClassClient and WEBClient say. The name is the system name joined to the name field
 * with "_". Group membership is filled only when the abonentGroup attribute is not blank, and only
 * for the group named by that field, with no "ALL" option.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.ExchangeAgreement;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBException;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AddingNewOrg5_4_Krass extends AddingNewOrg{
	
	 public void invoke(final IEditActionAccess _acc, final DocContent _dc,
	             final String fieldName)
	     {
	         // Stored in the inherited field because setAbonentGroup reads acc to show its error
	         // dialogs.
	         acc = _acc;
	         dc = _dc;
	         ExternalOrg org = null;
	         ExchangeAgreement ea = null;
	         // These fixed flags replace the parent's ClassClient and WEBClient handling.
	         boolean thickClient = true;
	         boolean thinClient = false;

	         try
	         {
	             org = ExternalOrg.getExternalOrgBySystemName(dc
	                     .getField(systemname).getValue());
	         }
	         catch (EDBObjectNotFound ex)
	         {
	             org = new ExternalOrg();
	         }
	         catch (SQLException ex)
	         {
	             MsgBox.showErrorMessage(acc.getParentComponent(),
	                     "Ошибка при заполнении из справочника", ex);
	             ex.printStackTrace();
	             return;
	         }
	         // The name is built as system name plus "_" plus name field, e.g. "ORG1" and "Bank"
	         // give "ORG1_Bank".
	         try
	         {
	             /**
	              *  Создание внешней организации
	              */
	            	org.setName(dc.getField(systemname).getValue() + "_" + dc.getField(name).getValue());
	            	org.setSystemName(dc.getField(systemname).getValue());
	             
	             try
	             {
	                 String exchange = exchange();
	                 if (exchange.equals(""))
	                 {
	                     ea = ExchangeAgreement.getDefaultExchangeAgreement();
	                 }
	                 else
	                     ea = ExchangeAgreement.getExchangeAgreement(exchange);
	             }
	             catch (SQLException ex)
	             {
	                 throw ex;
	             }
	             org.setUsesThickClient(thickClient);
	             org.setUsesThinClient(thinClient);
	             org.setExchangeAgreement(ea);
	             // Group filling runs only after a successful save, and an SQLException from it
	             // lands in the catch below.
	             org.save();
	             //заполнение абонентской группы
	             if (abonentGroup != null && abonentGroup.trim().length() != 0)
	            		 setAbonentGroup(org);
	         }
	         catch (SQLException ex)
	         {
	             MsgBox.showErrorMessage(acc.getParentComponent(),
	                     "Ошибка при заполнении из справочника", ex);
	             ex.printStackTrace();
	         }
	     }
	 
	 /**
	  * Loads all abonent groups and passes org to setAbonents for each group whose name equals the
	  * value of the field named by abonentGroup. There is no contains check here.
	  */
	 public void setAbonentGroup(ExternalOrg org) throws SQLException{
		  List ag = new ArrayList();
          List abonents = new ArrayList();
	
		  try {
		     // On EDBException the error is shown and ag stays empty, so no group is changed.
		     ag = AbonentGroup.getAbonentGroups();
		 } catch (EDBException e) {
			 MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка получения абонентской группы", e);
			 e.printStackTrace();
		 }
	     for (int i = 0; i < ag.size(); i++) {
	    	 String name = ((AbonentGroup)ag.get(i)).getName();
	    	 		if (dc.getField(abonentGroup).getValue().equals(name)){
           			abonents.add(org);
           			((AbonentGroup)ag.get(i)).setAbonents(abonents);                		
	    	 		}	
	    	
	     }	  
	}
	 

}
