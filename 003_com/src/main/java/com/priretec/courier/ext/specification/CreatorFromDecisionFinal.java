/*
 * Fills specifications from final decision documents using the matching lot row of the
 * DecisionFinal table, whose columns carry a T_DF_ prefix. Parent lookup follows a single link to
 * a purchase card.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromDecisionFinal extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "DecisionFinal";
	}

	@Override
	public void fillFromSource(Document specification, Document decisionFinal, String lotNumber) throws Exception {
		fillDefault(specification, decisionFinal);
		// No header fields are copied, so receiver values come only from the lot row; without a
		// matching row only defaults are filled.
		Table tableLot = decisionFinal.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "T_DF_Receiver");
			mapLotFields.put("RECEIVERCODE", "T_DF_ReceiverCode");
			mapLotFields.put("NUMBERPURCH", "T_DF_NumberLot");
			mapLotFields.put("NAMEPURCH", "T_DF_NameLot");
			mapLotFields.put("RSVDP1", "T_DF_PRID");
			mapLotFields.put("RSVDP2", "T_DF_OKDPIDNew");
			// The specification's LIMITSUM is taken from the lot price column.
			mapLotFields.put("LIMITSUM", "T_DF_PriceLot");
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	@Override
	public Document findFromFathers(Document decisionFinal, String lotNumber) throws Exception {
		// В качестве связи выступают ссылки ISPURCHASEDECISION
	    Document specification = findFromFathers(decisionFinal, lotNumber, "ISPURCHASEDECISION", "PURCHASECARD");
		return specification;		
	}
}
