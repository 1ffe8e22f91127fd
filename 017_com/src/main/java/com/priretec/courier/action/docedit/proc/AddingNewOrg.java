/*
 * Creates or updates an external organization from the values of document fields and then adds it
 * to abonent groups. init stores XML attribute values, most of which name document fields to read
 * later, so it must run before invoke. invoke resolves the thick and thin client flags, loads the
 * organization by the system-name field or starts a new ExternalOrg, and fills in its name, system
 * name, flags and exchange agreement. It saves the organization and then walks every abonent
 * group. The dc field set by invoke is shared with exchange(), which reads the Format field.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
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

import org.w3c.dom.Element;

public class AddingNewOrg extends AbstractEditProc{
	
	
	public AddingNewOrg()
    {
        super("Добавление раквизитов организации");
    }
     
     public String systemname = "";
     public String name;
     public String format  = "";
     public String webClient;
     public String classClient;
     public DocContent dc;
     public String abonentGroup;
     public IEditActionAccess acc;
     
     
     /**
      * Инициализация процедуры по XML элементу
      */
     public void init(final Element xnode)
     {
         super.init(xnode);
         systemname = xnode.getAttribute("systemname");
         name = xnode.getAttribute("nameOrg");
         format = xnode.getAttribute("Format");
         webClient = xnode.getAttribute("WEBClient");
         classClient = xnode.getAttribute("ClassClient");
         abonentGroup = xnode.getAttribute("abonentGroup");
     }
     
     
     /**
      * Вызов процедуры
      */
     public void invoke(final IEditActionAccess acc, final DocContent _dc,
             final String fieldName)
     {
         dc = _dc;
         List ag = new ArrayList();
         List abonents = new ArrayList();
         ExternalOrg org = null;
         ExchangeAgreement ea = null;
         boolean thickClient = true;
         boolean thinClient = true;
         // ClassClient is either the literal "true" or "false", in any case, or the name of a
         // document field where the value "1" means thick client; for example, a field holding "0"
         // gives false.
         if (classClient.equalsIgnoreCase("true")) {
        	 thickClient = true;
         }
         else if (classClient.equalsIgnoreCase("false")){
        	 thickClient = false;
         }
         else{
        	 thickClient = dc.getField(classClient).getValue().equals("1");
         }
         
         // WEBClient follows the same rule as ClassClient, but sets the thin client flag.
         if (webClient.equalsIgnoreCase("true")) {
        	 thinClient = true;
         }
         else if (webClient.equalsIgnoreCase("false")){
        	 thinClient = false;
         }
         else{
        	 thinClient = dc.getField(webClient).getValue().equals("1");
         }
         
         try
         {
             // When no organization with this system name exists, EDBObjectNotFound is raised, and
             // a fresh ExternalOrg is filled and saved instead.
             org = ExternalOrg.getExternalOrgBySystemName(dc
                     .getField(systemname).getValue());
         }
         catch (EDBObjectNotFound ex)
         {
             org = new ExternalOrg();
         }
         catch (SQLException ex)
         {
             // An SQL failure during the lookup shows the error and ends the procedure before
             // anything is changed or saved.
             MsgBox.showErrorMessage(acc.getParentComponent(),
                     "Ошибка при заполнении из справочника", ex);
             ex.printStackTrace();
             return;
         }
         try
         {
             /**
              *  Создание внешней организации
              */
            	org.setName(dc.getField(name).getValue());
            	org.setSystemName(dc.getField(systemname).getValue());
             
             try
             {
                 // An empty Format field value selects the default exchange agreement; any other
                 // value is passed on as the agreement's identifier.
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
                 // The rethrown exception reaches the outer catch, so neither the flags nor the
                 // agreement are set and save is skipped.
                 throw ex;
             }
             org.setUsesThickClient(thickClient);
             org.setUsesThinClient(thinClient);
             org.setExchangeAgreement(ea);
             // Saving happens before group membership, so the organization stays saved even when
             // reading the groups fails.
             org.save();
             /**
              * Добавление организации в группы абонентов
              */
              try {
				// On EDBException ag stays the empty list, so the loop below does nothing.
				ag = AbonentGroup.getAbonentGroups();
			} catch (EDBException e) {
				MsgBox.showErrorMessage(acc.getParentComponent(), "Ошибка получения абонентской группы", e);
				e.printStackTrace();
			}
             for (int i = 0; i < ag.size(); i++) {
            	 // This local name hides the field of the same name; in this loop it is the
            	 // group's name.
            	 String name = ((AbonentGroup)ag.get(i)).getName();
            	 abonents = ((AbonentGroup)ag.get(i)).getAbonents();
            	 // Only groups whose abonents do not already contain org, as judged by contains,
            	 // are changed, so running this again adds nothing twice.
            	 if (!abonents.contains(org)) {
                	 //если установлена условная группа
                	 if (abonentGroup.equalsIgnoreCase("ALL")){
                		 abonents.add(org);
                		 ((AbonentGroup)ag.get(i)).setAbonents(abonents); 
                	 }
                	 else{
                		//если установлена реальная группа
                		if (dc.getField(abonentGroup).getValue().equals(name)){
                			abonents.add(org);
                			((AbonentGroup)ag.get(i)).setAbonents(abonents);                		}	
                	 }
                 }
             }
         }
         catch (SQLException ex)
         {
             // SQL errors from saving or from the later steps are shown and logged, and they are
             // not rethrown.
             MsgBox.showErrorMessage(acc.getParentComponent(),
                     "Ошибка при заполнении из справочника", ex);
             ex.printStackTrace();
         }
     }
     /**
      * Returns the trimmed value of the field named by Format, or "" when it is blank; for
      * example, "  EA1 " gives "EA1".
      */
     public String exchange()
     {
         final String systemName = dc.getField(format).getValue()
                 .trim();
         if (systemName.length() != 0) return systemName;
         return "";
     }
     
    


	}
