/*
 * Fills specifications from purchase cards using the matching lot row of the PurchaseCard table.
 * Parent lookup tries a final decision, then an agreement, then a consolidated purchase, and stops
 * at the first hit.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromPurchase extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "PurchaseCard";
	}

	@Override
	public void fillFromSource(Document specification, Document purchaseCard, String lotNumber) throws Exception {
		fillDefault(specification, purchaseCard);
		// No header fields are copied, so receiver values come only from the lot row.
		Table tableLot = purchaseCard.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "T_Receiver_CC");
			mapLotFields.put("RECEIVERCODE", "T_ReceiverCode_CC");
			mapLotFields.put("NUMBERPURCH", "T_NumberLot");
			mapLotFields.put("NAMEPURCH", "T_NameLot");
			mapLotFields.put("RSVDP1", "T_PRID_Contest");
			mapLotFields.put("RSVDP2", "T_OKDPIDNew_Contest");
			// LIMITSUM is taken from the offered price column.
			mapLotFields.put("LIMITSUM", "T_PriceOffer");
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);			
		}
	}

	@Override
	public Document findFromFathers(Document document, String lotNumber) throws Exception {
		// Each later search runs only when all earlier ones returned null.
		Document specification = findFromFathers(document, lotNumber, "ISPURCHASEDECISION", "DECISIONFINAL");
		if (specification == null) {
			// искать по ссылке PURCHASECARD
			specification = findFromFathers(document, lotNumber, "PURCHASECARD", "AGREEMENT");
		}
		if (specification == null) {
			// Consolidated purchase is the last resort.
			specification = findFromFathers(document, lotNumber, "CPURCHASEPURCHASECARD", "CONSPURCHASE");
		}
		return specification;
	}
}
