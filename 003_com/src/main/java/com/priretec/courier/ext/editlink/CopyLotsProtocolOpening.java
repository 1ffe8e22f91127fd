/*
 * Copies lots from a primary document into each bidder's lot subtable of an opening protocol, then
 * runs afterUpdateLot on every copied row. execute holds the document in the inherited protocol
 * field for the run. In finally it clears protocol, demand and purchase, so no document stays
 * referenced between runs.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.process.protocol.CopyTableLots;

/**
 * Перенос лотов для каждого участника конкурса.
 * 
 *
 */
public class CopyLotsProtocolOpening extends AbstractCopyLotsProtocolOppening {

	/**
	 * Для заполения таблицы лотов из первичнеого источника.
	 */
	private CopyTableLots fillerTableLots = new CopyTableLots();	
	
	public CopyLotsProtocolOpening() {
		super("Перенос лотов для каждого участника конкурса из первичного документа");
	}
	@Override
	protected void execute(Document document) throws Exception {
		this.protocol = document;
		try {
			fillTable(protocol);
		} finally {
			this.protocol = null;
			this.demand = null;
			this.purchase = null;
		}
	}
	
	/**
	 * Заполнение таблиц.
	 * @throws Exception 
	 * 
	 */
	private void fillTable(Document protocol) throws Exception {
		Document source;
		String tableName;
		// The source is the demand with table DemandAgreement when isAssignDemand is true,
		// otherwise the purchase with table PurchaseCard. Without a source nothing changes.
		if (isAssignDemand()) {
			source = getDemand();
			tableName = "DemandAgreement";
		} else {
			source = getPurchase();
			tableName = "PurchaseCard";
		}
		if (source!=null) {
			fillTable(source.table(tableName), 
				protocol.table("OPENING_SUPPLIER"), 
				protocol.table("OPENING_LOT"));
		}
	}
	
	
	/**
	 * Лоты и участники.
	 * @param sourceTable - лоты первичного документа
	 * @param suppliers участники
	 * @param lots - строки протокола
	 * @throws Exception 
	 */
	private void fillTable(Table sourceTable, Table suppliers, Table lots) throws Exception {
		for (int indexSupplier = 0; indexSupplier < suppliers.getCountRows(); indexSupplier++) {
			// Each OPENING_SUPPLIER row gets its own OPENING_LOT subtable, filled from the same
			// source table.
			Table subLots = lots.getSubTable(suppliers, indexSupplier);
			fillerTableLots.fillLots(sourceTable, subLots);
			fillScore(subLots);
		}	
	}
	
	/**
	 * Заполнить рейтинг.
	 */
	private void fillScore(Table tableLot) throws Exception {
		for (int rowIndex = 0; rowIndex < tableLot.getCountRows(); rowIndex++) {		
			afterUpdateLot(tableLot, rowIndex);
		}	
	}
}
