/*
 * Builds or refreshes a rating protocol (document type PR_RATING) for the purchase from the
 * admittance protocol, and runs only when isSpecQuotation holds. execute looks up the admittance
 * protocol with validation and any existing rating protocol without it, and creates a new document
 * only when none is found. It then fills header fields, a number, the lots, the suppliers under
 * each lot and the general table. Finally it links the protocol and hands it to doAfter. The
 * field, lot and supplier maps are built lazily and kept on the instance.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Map;

public class CreateProtocolSQuotation extends ProtocolProcess {

	public void execute(Document document) throws Exception {
		doBefore(document);
		

		// The admittance protocol is looked up with validation on because every table read below
		// comes from protocolAdmittance, while a missing rating protocol is simply created.
		findProtocolAdmittance(true);
		findProtocolRaiting(false);
		findIssue();
		
		if (protocolRaiting == null)
			createProtocol();
		
		fill();
		
		// Linking depends on the id being 0, not on whether createProtocol ran, so a found
		// protocol with id 0 is linked as well.
		if (protocolRaiting.getId() == 0)
			makeLinks();
		
		doAfter(protocolRaiting, "Протокол оценки и согласования для котировок по ЧС не создан.");
	}
	
	/**
	 * Rejects the run with ECheckFailed unless isSpecQuotation holds.
	 */
	@Override
	protected void validateModePlacing() throws Exception {
		if (!isSpecQuotation())
			throw new ECheckFailed("Протокол формируется для котировок по ЧС");
	}


	/**
	 * The demand gets a PR_RATING link only when isFromDemand holds; the purchase is always
	 * linked.
	 */
	protected void makeLinks() throws Exception {
		ContainerLinks links = protocolRaiting.getContent().getLinks();
		
		if (isFromDemand())
			links.makeLink(demand, "PR_RATING");
		
		links.makeLink(purchase, "PR_RATING");
	}
	
	protected void createProtocol() throws Exception {
		protocolRaiting = getRepository().getDocs().makeNewDocument("PR_RATING");
	}


	
	private Table getAdmitTableLot() { return protocolAdmittance.getTable("ADMIT_LOT"); }
	protected Table getTargetTableLot() { return protocolRaiting.getTable("RATING_LOT"); }
	
	private Table getSourceTableSupl() { return protocolAdmittance.getTable("ADMIT_SUPPLIER"); }
	protected Table getTargetTableSupl() { return protocolRaiting.getTable("RATING"); }
	
	protected Table getSourceTableGeneral() { return protocolAdmittance.getTable("ADMIT_GENERAL"); }
	private Table getTargetTableGeneral() { return protocolRaiting.getTable("RATING_GENERAL"); }

	/**
	 * Lots are filled before suppliers because fillSuppliers looks lots up in RATING_LOT by number
	 * and appends only the ones still missing; fillFromDict runs last with the "Protocol3" key.
	 */
	protected void fill() throws Exception {		

		fillFields(protocolRaiting);
		fillFieldsFromAdmittance();
		
		generateNumber(protocolRaiting);
		
		fillLots();
		fillSuppliers();
		fillGeneral();
		
		// Выполнение дополнительных доп-заполнений
		fillFromDict(protocolRaiting, "Protocol3");
	}
	
	
	/**
	 * On top of the base fields, copies from the purchase the two fields paired in this map,
	 * DatePr with DateOpening and Address with AddressOpening.
	 */
	@Override
	protected void fillFields(Document protocol) throws Exception {
		super.fillFields(protocol);
		
		Map<String, String> fields = new HashMap<String, String>(1, 1.0f);
		fields.put("DatePr", "DateOpening");
		fields.put("Address", "AddressOpening");
		ToolsOAPI.copyFields(protocol, purchase, fields);
	}
	

	@Override
	protected void fillFieldsFromDemand(Document protocol) throws Exception {
		super.fillFieldsFromDemand(protocol);
		
		ToolsOAPI.copyFields(protocol, demand, createMapFieldsOrganizer());
	}
	
	
	/**
	 * Cache for getMapFields; the local of the same name in fillFieldsFromAdmittance holds the
	 * same map object.
	 */
	private Map<String, String> mapFields;
	private void fillFieldsFromAdmittance() throws Exception {
		Map<String, String> mapFields = getMapFields();
		ToolsOAPI.copyFields(protocolRaiting, protocolAdmittance, mapFields);
	}
	
	
	protected void fillLots() throws Exception {
		Table primaryTable = getPrimaryTableLot();
		Table protocolTable = getTargetTableLot();
		
		FillTableLots filler = new FillTableLots();
		filler.fillLots(primaryTable, protocolTable);
	}
	
	
	/**
	 * For each ADMIT_SUPPLIER row, takes that supplier's sub-table of ADMIT_LOT rows. For every
	 * lot row that passes the row check, it finds or appends the RATING_LOT row with the same
	 * NUMBERLOT and merges the supplier into that lot's RATING sub-table. Example: a supplier with
	 * INFORMATION true on lots 1 and 3 and false on lot 2 ends up under lots 1 and 3 only.
	 */
	private void fillSuppliers() throws Exception {
		Table sourceTableLots = getAdmitTableLot();
		Table sourceTableSupl = getSourceTableSupl();
		Table targetTableLots = getTargetTableLot();
		
		for (int supplierIndex = 0; supplierIndex < sourceTableSupl.getCountRows(); supplierIndex++) {
			TableRow supplierRow = sourceTableSupl.getRow(supplierIndex);
			
			Table subLots = sourceTableLots.getSubTable(sourceTableSupl, supplierIndex);
			// A supplier with no passing lot row is skipped as a whole, before any lot lookup.
			if (!isGoodSupplier(subLots))
				continue;
			
			for (int lotIndex = 0; lotIndex < subLots.getCountRows(); lotIndex++) {
				TableRow rowLot = subLots.getRow(lotIndex);
				if (!isGoodSupplier(rowLot))
					continue;
				
				Cell cell = rowLot.getCell("NUMBERLOT");
				int targetLotIndex = findLotByNumber(targetTableLots, cell.getIntValue());
				// A negative index means the lot number is not yet in the target table; addLot
				// appends it and returns its new index.
				if (targetLotIndex < 0)
					targetLotIndex = addLot(targetTableLots, rowLot);
				
				Table subSupplier = getTargetTableSupl().getSubTable(targetTableLots,targetLotIndex);
				copySupplier(subSupplier, supplierRow);
			}
		}
	}
	
	
	/**
	 * Returns true as soon as one row passes the row check; an empty table gives false.
	 */
	private boolean isGoodSupplier(Table tableLots) throws Exception {
		for(int i=0; i<tableLots.getCountRows(); i++)
			if (isGoodSupplier(tableLots.row(i)))
				return true;
		return false;
	}


	/**
	 * A lot row passes only when NUMBERLOT is set and INFORMATION is set and true; a null
	 * INFORMATION fails the check before getBoolValue is read.
	 */
	private boolean isGoodSupplier(TableRow rowLot) throws Exception {
		Cell cellNumberLot = rowLot.getCell("NUMBERLOT");
		Cell cellInformant = rowLot.cell("INFORMATION");
		
		return !cellNumberLot.isNull() && !cellInformant.isNull() && cellInformant.getBoolValue(); 
	}


	/**
	 * Appends at index getCountRows(), so with 2 rows the new row gets index 2, then copies the
	 * lot fields paired in getMapLot from the source row.
	 */
	private int addLot(Table tableLot, TableRow rowLot) throws Exception {
		int index = tableLot.getCountRows();
		tableLot.addRow(index);
		
		ToolsOAPI.copyFields(tableLot.getRow(index), rowLot, getMapLot());
		return index;
	}


	/**
	 * Suppliers are keyed by INN within one lot's sub-table, so a supplier reached twice for the
	 * same lot updates one row instead of adding a second.
	 */
	private void copySupplier(Table supplierTable, TableRow supplierRow) throws Exception {
		String inn = supplierRow.getCell("INN").getStringValue();
		int index = findSupplierByINN(supplierTable, inn);
		
		if (index < 0)
			index = addSupplier(supplierTable);
		updateSupplier(supplierTable.getRow(index), supplierRow);
	}
	

	private int addSupplier(Table supplierTable) throws Exception {
		int index = supplierTable.getCountRows();
		supplierTable.addRow(index);
		
		return index;
	}


	/**
	 * ALLOWED is not in getMapSupplier, so on the target it is written, together with COMMENTS,
	 * only when the source value is "не допущен"; other values leave both untouched.
	 */
	private void updateSupplier(TableRow targetRow, TableRow supplierRow) throws Exception {
		ToolsOAPI.copyFields(targetRow, supplierRow, getMapSupplier());
		
		if (supplierRow.cell("ALLOWED").getStringValue().equals("не допущен")) {
			targetRow.cell("COMMENTS").setStringValue("согласно п. 12 ст. 53 ФЗ №94");
			targetRow.cell("ALLOWED").setStringValue("не допущен");
		}
	}


	/**
	 * The general table is copied whole, and only when isHaveGeneral holds.
	 */
	protected void fillGeneral() throws Exception {
		if (isHaveGeneral())
			ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
	}
	

	private Map<String, String> mapLot;
	private Map<String, String> mapSupplier;
	
	
	/**
	 * Built on first use and reused by this instance for later calls.
	 */
	private Map<String, String> getMapFields() {
		if (mapFields == null) {
			mapFields = new HashMap<String, String>();
			mapFields.put("DatePr", "DateRating");
			mapFields.put("Address", "AddressRating");
			
			mapFields.put("NumberPublic", "NumberPublic");
			mapFields.put("DatePublic", "DatePublic");
			mapFields.put("PagePublic", "PagePublic"); 
		}
		
		return mapFields;
	}
	
	
	private Map<String, String> getMapLot() {
		if (mapLot == null) {
			mapLot = new HashMap<String, String>();
			mapLot.put("NUMBERLOT", "T_NumberLot");
			mapLot.put("NAMELOT", "T_NameLot");
			mapLot.put("LIMIT", "T_PriceOffer");
		}
		
		return mapLot;
	}
	
	
	private Map<String, String> getMapSupplier() {
		if (mapSupplier == null) {
			mapSupplier = new HashMap<String, String>();
			mapSupplier.put("INN", "INN");
			mapSupplier.put("PROPERTY_KIND", "PROPERTY_KIND");
			mapSupplier.put("SUPPLIER", "SUPPLIER");
			mapSupplier.put("REALADDRESS", "REALADDRESS");
			mapSupplier.put("POSTADDRESS", "POSTADDRESS");
			mapSupplier.put("PASSPORT", "PASSPORT");
			mapSupplier.put("PHONE", "PHONE");
			mapSupplier.put("EMAIL", "EMAIL");
			mapSupplier.put("PREFERENCE", "PREFERENCE");
		}
		return mapSupplier;
	}

}
