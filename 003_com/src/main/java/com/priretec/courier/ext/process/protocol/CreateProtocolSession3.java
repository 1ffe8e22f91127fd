/*
 * Builds or refreshes a session protocol (type PR_SESSION, linked from the purchase as
 * PR_SESSION3). After doBefore, a PR_SESSION2 link on the purchase chooses the source: without it,
 * fill copies header fields and tables from the opening protocol. With it, copy takes header
 * fields and tables from that session-2 protocol, plus its commission and errors tables. Both
 * branches share the same steps of find, create if missing, link when the id is 0, and doAfter.
 * Both also write into ComissionType the very value execute refuses on input.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Map;

public class CreateProtocolSession3 extends ProtocolProcess {
    
    public void execute(Document document) throws Exception {
    	// A PR_SESSION input whose ComissionType equals the value this class writes is rejected
    	// with ECheckFailed before anything else runs; other PR_SESSION inputs, such as those made
    	// by CreateProtocolSession2, pass.
    	if ("PR_SESSION".equals(document.getType()))
    		if (document.getField("ComissionType").getStringValue().equals("заказчика"))
    			throw new ECheckFailed("Протокол заседания заказчика не может быть сформирован от протокола заседания заказчика");
    	
    	doBefore(document);    	
    	
    	// Наличие у закупки протокола 2 заседания определяет способ заполнения
    	protocolSession2 = ToolsOAPI.getLinkDocument(purchase, "PR_SESSION2", "PR_SESSION"); 

    	if (protocolSession2 == null) {
    		
    		// 1 заседание // сводный протокол заседания 
    		findProtocolSession3(false);
    		findIssue();

    		if (protocolSession3 == null)
    			createProtocol();
    		
    		fill();
    		
    		// Linking depends on the id being 0, so a found protocol with id 0 is linked as well;
    		// the same holds in the second branch.
    		if (protocolSession3.getId() == 0)
    			makeLinks();
    		
    		doAfter(protocolSession3, "Протокол заседания не создан.");
    		
    	} else {
    	    
    		// 2 заседание
    		findProtocolSession3(false);
    		findIssue();

    		if (protocolSession3 == null)
    			createProtocol();
    		
    		copy();
    		
    		if (protocolSession3.getId() == 0)
    			makeLinks();
    		
    		doAfter(protocolSession3, "Протокол заседания не создан.");
    	}
    	
      }
    
    /**
     * Both branches create the same document type; only the source used to fill it differs.
     */
    private void createProtocol() throws Exception {
    	protocolSession3 = getRepository().getDocs().makeNewDocument("PR_SESSION");
    }
        
    private Table getSourceTableLot() { return protocolOpening.getTable("OPENING_LOT"); }
    private Table getSourceTableLot2() { return protocolSession2.getTable("SESSION_LOT"); }
    private Table getTargetTableSupl() { return protocolSession3.getTable("SESSION_SUPPLIER"); }
    private Table getSourceTableSupl() { return protocolOpening.getTable("OPENING_SUPPLIER"); }    
    private Table getSourceTableSupl2() { return protocolSession2.getTable("SESSION_SUPPLIER"); }    
    private Table getTargetTableLot() { return protocolSession3.getTable("SESSION_LOT"); }
    private Table getSourceTableGeneral() { return protocolOpening.getTable("OPENING_GENERAL"); }    
    private Table getSourceTableGeneral2() { return protocolSession2.getTable("SESSION_GENERAL"); }   
	private Table getTargetTableGeneral() { return protocolSession3.getTable("SESSION_GENERAL"); }
    private Table getSourceTableComission() { return protocolSession2.getTable("ProtocolWG"); }
    private Table getTargetTableComission() { return protocolSession3.getTable("ProtocolWG"); }
    private Table getSourceTableErrors() { return protocolSession2.getTable("SESSION_ERRORS"); }
    private Table getTargetTableErrors() { return protocolSession3.getTable("SESSION_ERRORS"); }    

    /**
     * Заполнение протокола, если протокола 2 заседания не существует 
     */
    private void fill() throws Exception {

    	// ComissionType is set first, then the number, then the header fields and the tables from
    	// the opening protocol with fromOpening true.
    	protocolSession3.field("ComissionType").setStringValue("заказчика");

    	generateNumber(protocolSession3);
    	
    	fillFieldsFromOpening(protocolSession3);
    	fillLots(true);
    	fillSuppliers(true);
    	fillGeneral(true);

    }

    /**
     * Заполнение протокола, если протокол 2 заседания уже существует   
     */
    private void copy() throws Exception {
    	// Fields are copied from session 2 first and ComissionType is written afterwards; the map
    	// leaves ComissionType out, so the protocol always ends with this class's value.
    	copyFieldsFromSession2(protocolSession3);
    	
    	protocolSession3.field("ComissionType").setStringValue("заказчика");

    	generateNumber(protocolSession3);
    	
    	fillLots(false);
    	fillSuppliers(false);
    	fillGeneral(false);
    	fillComission();
    	fillErrors();
    }
    
    /**
     * Unlike fillFieldsFromOpening, each field is paired with the same name, and DateSession is
     * included.
     */
    private void copyFieldsFromSession2(Document protocol) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("DatePr", "DatePr");
		map.put("DateSession", "DateSession");
		map.put("DateOpening", "DateOpening");
		map.put("Address", "Address");
		map.put("AddressRating", "AddressRating");
		map.put("NumberDoc", "NumberDoc");
		map.put("DateDoc", "DateDoc");
		map.put("PagePublic", "PagePublic");
		map.put("DatePublic", "DatePublic");
		map.put("SystemOffer", "SystemOffer");
		map.put("NumberPublic", "NumberPublic");
		map.put("DateRating", "DateRating");
		map.put("ReestrNum", "ReestrNum");
		map.put("NumberAgreement", "NumberAgreement");
		map.put("Date", "Date");
		map.put("Year", "Year");
		map.put("ManagerCode", "ManagerCode");
		map.put("Client", "Client");
		map.put("ClientCode", "ClientCode");
		map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
		map.put("KomitetCode", "KomitetCode");
		map.put("ModePlacing", "ModePlacing");
		map.put("NamePurchase", "NamePurchase");
		
		ToolsOAPI.copyFields(protocol, protocolSession2, map);
    }
    
	private void fillFieldsFromOpening(Document protocol) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("DatePr", "DateCons");
		map.put("DateOpening", "DatePr");
		map.put("Address", "AddressCons");
		map.put("AddressRating", "AddressCons");
		map.put("NumberDoc", "NumberDoc");
		map.put("DateDoc", "DateDoc");
		map.put("PagePublic", "PagePublic");
		map.put("DatePublic", "DatePublic");
		map.put("SystemOffer", "SystemOffer");
		map.put("NumberPublic", "NumberPublic");
		map.put("DateRating", "DateRating");
		map.put("ReestrNum", "ReestrNum");
		map.put("NumberAgreement", "NumberAgreement");
		map.put("Date", "Date");
		map.put("Year", "Year");
		map.put("ManagerCode", "ManagerCode");
		map.put("Client", "Client");
		map.put("ClientCode", "ClientCode");
		map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
		map.put("KomitetCode", "KomitetCode");
		map.put("ModePlacing", "ModePlacing");
		map.put("NamePurchase", "NamePurchase");
		
		ToolsOAPI.copyFields(protocol, protocolOpening, map);
	}


	/**
	 * true selects OPENING_GENERAL and false selects session 2's SESSION_GENERAL; when
	 * isHaveGeneral is false, nothing is copied in either case.
	 */
	private void fillGeneral(boolean fromOpening) throws Exception {
		if (isHaveGeneral()) {
			if (fromOpening)
				ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
			else
				ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral2());
		}	
	}
	

	/**
	 * true reads OPENING_LOT from the opening protocol and false reads SESSION_LOT from session 2;
	 * the table is copied whole.
	 */
	protected void fillLots(boolean fromOpening) throws Exception {
		Table targetTableLot = getTargetTableLot();
		Table sourceTableLot;
		if (fromOpening)
			sourceTableLot = getSourceTableLot();
		else
			sourceTableLot = getSourceTableLot2();
		
		ToolsOAPI.copyTable(targetTableLot, sourceTableLot);
	}


	private void fillSuppliers(boolean fromOpening) throws Exception {
		Table targetTableSupl = getTargetTableSupl();
		
		Table sourceTableSupl;
		if (fromOpening)
			sourceTableSupl = getSourceTableSupl();
		else
			sourceTableSupl = getSourceTableSupl2();

		ToolsOAPI.copyTable(targetTableSupl, sourceTableSupl);
	}

	/**
	 * ProtocolWG and SESSION_ERRORS are copied only on the session-2 path, and without an
	 * isHaveGeneral check.
	 */
	private void fillComission() throws Exception {
		ToolsOAPI.copyTable(getTargetTableComission(), getSourceTableComission());
	}
	
	private void fillErrors() throws Exception {
		ToolsOAPI.copyTable(getTargetTableErrors(), getSourceTableErrors());
	}

	/**
	 * Only the purchase is linked, with link type PR_SESSION3.
	 */
	private void makeLinks() throws Exception {
		ContainerLinks links = protocolSession3.getContent().getLinks();
		
		links.makeLink(purchase, "PR_SESSION3");
	}
	
}
