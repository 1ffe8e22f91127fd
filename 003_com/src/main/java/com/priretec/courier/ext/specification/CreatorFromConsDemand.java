/*
 * Fills specifications from consolidated demand documents: receiver fields from the document
 * header first, then the matching lot row of the ConsDemand table. It defines no parent lookup, so
 * findFromFathers always returns null.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

public class CreatorFromConsDemand extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "ConsDemand";
	}

	@Override
	public void fillFromSource(Document specification, Document demand, String lotNumber) throws Exception {
		fillDefault(specification, demand);
		Map<String, String> mapFields = new HashMap<String,String>();
		mapFields.put("RECEIVER", "Receiver");
		mapFields.put("RECEIVERCODE", "ReceiverCode");
		// Header receiver values are copied first; a matching lot row then copies its own RECEIVER
		// and RECEIVERCODE afterwards, so the row's values are written last.
		ToolsOAPI.copyFields(specification, demand, mapFields);
		Table tableLot = demand.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "RECEIVER");
			mapLotFields.put("RECEIVERCODE", "RECEIVERCODE");
			mapLotFields.put("RSVDP1", "T_DA_PRID");
			mapLotFields.put("RSVDP2", "T_DA_OKDPIDNew");
			mapLotFields.put("LIMITSUM", "T_DA_LimitSum");
			// VOLUMESUM and SAMEMEAS are filled here but not by the contract, agreement, decision
			// or purchase creators.
			mapLotFields.put("VOLUMESUM", "T_DA_Volume");
			mapLotFields.put("SAMEMEAS", "T_DA_CodeMeas");
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}		
	}

	@Override
	public Document findFromFathers(Document document, String lotNumber) throws Exception {
		// Returning null means no parent document is ever searched for this type.
		return null; 
	}
}
