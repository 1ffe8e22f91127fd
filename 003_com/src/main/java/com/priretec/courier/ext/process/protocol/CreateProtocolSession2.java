/*
 * Builds or refreshes a session protocol (type PR_SESSION, linked from the purchase as
 * PR_SESSION2) by copying from the opening protocol. execute looks for an existing one without
 * validation, creates one only if none is found, fills it, links it to the purchase when its id is
 * 0 and passes it to doAfter. fill sets a fixed ComissionType, generates the number and copies
 * header fields. It then copies the lot and supplier tables whole, and the general table too when
 * isHaveGeneral holds.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

public class CreateProtocolSession2 extends ProtocolProcess {

	/**
	 * Calls findLink with link type PR_SESSION2, document type PR_SESSION and the two messages for
	 * the not-found and already-created cases.
	 */
	@Override
	/**
	 * Поиск документа "Протокол заседания комиссии" (PR_SESSION2),
	 * связанного с закупкой
	 * @param validate признак необходимости проверки
	 * */
	protected void findProtocolSession2(boolean validate) throws Exception {
		String linkType = "PR_SESSION2"; 
		String docType = "PR_SESSION"; 
		String msgNoFind = "нет протокола заседания.";
		String msgFind = "протокол заседания уже создан по этому вопросу.";
		
		protocolSession2 = findLink(validate, linkType, docType, msgNoFind, msgFind);
	}
	
	public void execute(Document document) throws Exception {
		doBefore(document);

		findProtocolSession2(false);
		findIssue();
		
		if (protocolSession2 == null)
			createProtocol();
		
		fill();
		
		// Linking depends on the id being 0 rather than on whether createProtocol ran.
		if (protocolSession2.getId() == 0)
			makeLinks();
		
		doAfter(protocolSession2, "Протокол заседания не создан.");
	}
	
	private void createProtocol() throws Exception {
		protocolSession2 = getRepository().getDocs().makeNewDocument("PR_SESSION");
	}

	
	private Table getSourceTableLot() { return protocolOpening.getTable("OPENING_LOT"); }
	private Table getTargetTableSupl() { return protocolSession2.getTable("SESSION_SUPPLIER"); }
	private Table getSourceTableSupl() { return protocolOpening.getTable("OPENING_SUPPLIER"); }
	private Table getTargetTableLot() { return protocolSession2.getTable("SESSION_LOT"); }
	private Table getSourceTableGeneral() { return protocolOpening.getTable("OPENING_GENERAL"); }
	private Table getTargetTableGeneral() { return protocolSession2.getTable("SESSION_GENERAL"); }

	private void fill() throws Exception {
		// This ComissionType value differs from the one CreateProtocolSession3 writes, so a
		// protocol made here is not refused as input by that class.
		protocolSession2.field("ComissionType").setStringValue("подведомственного заказчика");
		
		generateNumber(protocolSession2);

		fillFieldsFromOpening(protocolSession2);
		fillLots();
		fillSuppliers();
		fillGeneral();
	}


	/**
	 * The map is rebuilt on each call; Address and AddressRating are both paired with AddressCons.
	 * ComissionType is not in the map, so the value set in fill stays.
	 */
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


	private void fillGeneral() throws Exception {
		if (isHaveGeneral())
			ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
	}
	

	/**
	 * Lots and suppliers are copied whole by ToolsOAPI.copyTable, with no per-row filtering as in
	 * the rating protocol.
	 */
	protected void fillLots() throws Exception {
		Table targetTableLot = getTargetTableLot();
		Table sourceTableLot = getSourceTableLot();
		
		ToolsOAPI.copyTable(targetTableLot, sourceTableLot);
	}


	private void fillSuppliers() throws Exception {
		Table targetTableSupl = getTargetTableSupl();
		Table sourceTableSupl = getSourceTableSupl();
		
		ToolsOAPI.copyTable(targetTableSupl, sourceTableSupl);
	}


	private void makeLinks() throws Exception {
		ContainerLinks links = protocolSession2.getContent().getLinks();
		
		links.makeLink(purchase, "PR_SESSION2");
	}

}
