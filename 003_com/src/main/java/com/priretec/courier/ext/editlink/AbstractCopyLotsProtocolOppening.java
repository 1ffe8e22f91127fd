/*
 * Copies lot data from the purchase card linked to a protocol into the protocol's own subtables
 * whenever a lot row is added or updated. For that lot, the score subtable and the specification
 * position and property subtables are filled from the purchase card lot with the same number, each
 * through its own filler object. The protocol field must be set before either hook runs, because
 * both linked documents are looked up from it and then cached. Table names and the link type come
 * from getters that subclasses can override.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.protocol.CopyTableScores;
import com.priretec.courier.ext.process.protocol.CopyTableSpecificationPosition;
import com.priretec.courier.ext.process.protocol.CopyTableSpecificationProperty;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.Map;

public abstract class AbstractCopyLotsProtocolOppening extends AbstractLinkOAPI {
	protected Document protocol;
	protected Document demand;
	protected Document purchase;
	private Boolean assignDemand;
	private CopyTableScores fillerTableScores = new CopyTableScores();
	private CopyTableSpecificationPosition fillerTableSpecificationPosition = new CopyTableSpecificationPosition();
	private CopyTableSpecificationProperty fillerTableSpecificationProperty = new CopyTableSpecificationProperty();

	public AbstractCopyLotsProtocolOppening(String desc) {
		super(desc);
	}

	protected String getTargetNameTableSupplier() {
		return "OPENING_SUPPLIER";
	}

	protected String getTargetNameTableLot() {
		return "OPENING_LOT";
	}

	protected String getTargetNameTableScore() {
		return "OPENING_SCORE";
	}

	protected String getLinkType() {
		return "PR_OPENING";
	}

	private String getProtocolTableSpecificationPositionName() {
		return "OPENING_LOTPOS";
	}

	private String getProtocolTableSpecificationPropertyName() {
		return "OPENING_POSPROP";
	}

	/**
	 * Checks once whether the document type is registered and caches the answer in the Boolean,
	 * whose null means not yet checked.
	 */
	protected boolean isAssignDemand() {
		if (assignDemand == null) {
			try {
				DocType.getType("DEMANDAGREEMENT");
				assignDemand = true;
			} catch (EUnknownDocType eUnknownDocType) {
				assignDemand = false;
			}
		}
		return assignDemand;
	}

	/**
	 * Returns null when that type is unknown or no linked document is found; a document that is
	 * found is cached.
	 */
	protected Document getDemand() throws Exception {
		if (isAssignDemand() && demand == null) {
			demand = ToolsOAPI.getLinkDocument(protocol, getLinkType(), "DEMANDAGREEMENT");
		}
		return demand;
	}

	/**
	 * Unlike getDemand, a missing link raises a check failure instead of returning null.
	 */
	protected Document getPurchase() throws Exception {
		if (purchase == null) {
			purchase = ToolsOAPI.getLinkDocument(protocol, getLinkType(), "PURCHASECARD");
			if (purchase == null) {
				throw new ECheckFailed("Протокол вскрытия не связан с картой закупки.");
			}
		}
		return purchase;
	}

	protected void afterUpdateLot(Table tableLot, int rowIndex) throws Exception {
		fillScore(tableLot, rowIndex);
		fillSpecification(tableLot, rowIndex);
	}

	protected void afterAddLot(Table tableLot, int rowIndex) throws Exception {
		fillScore(tableLot, rowIndex);
		fillSpecification(tableLot, rowIndex);
	}

	/**
	 * Lots are matched as integers on NUMBERLOT and T_NumberLot, using the first purchase row.
	 * With no match, the protocol's score subtable is left as it is.
	 */
	private void fillScore(Table tableLot, int rowIndex) throws Exception {
		Table tableScore = protocol.table(getTargetNameTableScore()).getSubTable(tableLot, rowIndex);
		Table purchaseTableLot = getPurchase().table("PurchaseCard");
		Table purchaseTableScore = getPurchase().table("SCORE");
		int numberLot = tableLot.cell("NUMBERLOT", rowIndex).getIntValue(0);
		int indexLot = findRowByNumberLot(purchaseTableLot, "T_NumberLot", numberLot);
		if (indexLot >= 0) {
			Table sourceScore = purchaseTableScore.getSubTable(purchaseTableLot, indexLot);
			copyTableScore(tableScore, sourceScore);
		}
	}

	private int findRowByNumberLot(Table table, String columnName, int value) throws Exception {
		for (int i=0; i<table.getCountRows(); i++) {
			int test = table.cell(columnName, i).getIntValue(0);
			if (test == value) {
				return i;
			}
		}
		return -1;
	}

	private void copyTableScore(Table targetTable, Table sourceTable) throws Exception {
		fillerTableScores.fillTable(targetTable, sourceTable);
	}

	/**
	 * Here lots are matched as strings through createMapIndexes on T_NumberLot. Every purchase row
	 * with that lot number is copied, each into the same protocol position subtable, and an
	 * unknown lot returns early.
	 */
	private void fillSpecification(Table tableLot, int rowIndex) throws Exception {
		Table purchaseTableLot = getPurchase().table("PurchaseCard");
		String lotNumber = tableLot.cell("NUMBERLOT", rowIndex).getStringValue();
		Map<String, int[]> mapIndexes = purchaseTableLot.getTools().createMapIndexes(new String[]{"T_NumberLot"});
		int[] indexes = mapIndexes.get(lotNumber);
		if (indexes == null) {
			return;
		}
		Table purchaseSpecificationPosition = getPurchase().table("PC_LOTPOS");
		Table protocolSpecificationPosition = protocol.table(getProtocolTableSpecificationPositionName());
		Table purchaseSpecificationProperty = getPurchase().table("PC_POSPROP");
		Table protocolSpecificationProperty = protocol.table(getProtocolTableSpecificationPropertyName());
		for (int lotIndex : indexes) {
			Table sourcePosition = purchaseSpecificationPosition.getSubTable(purchaseTableLot, lotIndex);
			Table targetPosition = protocolSpecificationPosition.getSubTable(tableLot, rowIndex);
			copyTablePosition(targetPosition, sourcePosition);
			// Positions are paired by their POSNUMBERSYSTEM and LOTNUMBERSYSTEM keys. Properties
			// are copied only where a key maps to exactly one target row, taking the first source
			// row for that key.
			Map<String, int[]> mapSource = sourcePosition.getTools().createMapIndexes(new String[]{"POSNUMBERSYSTEM", "LOTNUMBERSYSTEM"});
			Map<String, int[]> mapTarget = targetPosition.getTools().createMapIndexes(new String[]{"POSNUMBERSYSTEM", "LOTNUMBERSYSTEM"});
			for (Map.Entry<String, int[]> entry : mapSource.entrySet()) {
				int[] sourceRows = entry.getValue();
				int[] targetRows = mapTarget.get(entry.getKey());
				if (targetRows != null && targetRows.length == 1) {
					Table sourceProperty = purchaseSpecificationProperty.getSubTable(sourcePosition, sourceRows[0]);
					Table targetProperty = protocolSpecificationProperty.getSubTable(targetPosition, targetRows[0]);
					copyTableProperty(targetProperty, sourceProperty);
				}
			}
		}
	}

	private void copyTablePosition(Table targetSubScore, Table sourceSubScore) throws Exception {
		fillerTableSpecificationPosition.fillTable(targetSubScore, sourceSubScore);
	}

	private void copyTableProperty(Table targetSubScore, Table sourceSubScore) throws Exception {
		fillerTableSpecificationProperty.fillTable(targetSubScore, sourceSubScore);
	}
}
