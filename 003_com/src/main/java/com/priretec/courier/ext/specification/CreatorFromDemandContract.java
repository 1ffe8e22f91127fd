/*
 * Fills specifications from contract demand documents: header receiver fields, then the matching
 * lot row of the DemandRegKKon table, using the same lot column names as the contract creator.
 * Parent lookup tries a final decision and then a parent contract.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromDemandContract extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "DemandRegKKon";
	}

	@Override
	public void fillFromSource(final Document specification, final Document demand, String lotNumber) throws Exception {
		fillDefault(specification, demand);

		Map<String, String> mapFields = new HashMap<String,String>();
		mapFields.put("RECEIVER", "Receiver");
		mapFields.put("RECEIVERCODE", "ReceiverCode");
		// Header receiver values go first; the lot mapping has no receiver columns, so these are
		// the only receiver values copied.
		ToolsOAPI.copyFields(specification, demand, mapFields);
		Table tableLot = demand.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RSVDP1", "T_PRID_RegKKon");
			mapLotFields.put("RSVDP2", "T_OKDPIDNew_RegKKon");
			mapLotFields.put("RSVDP2NAME", "T_OKDPNew_RegKKon");
			mapLotFields.put("LIMITSUM", "T_LimitSum_RegKKon");			
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	@Override
	public Document findFromFathers(Document demandContract, String lotNumber) throws Exception {
		// The final decision is searched first; the SLAVEDEMAND link to a contract is used only
		// when that yields null.
		Document specification = findFromFathers(demandContract, lotNumber, "ISDFDEMANDREGKKON", "DECISIONFINAL");
		if (specification == null) {
			specification = findFromFathers(demandContract, lotNumber, "SLAVEDEMAND", "REGKKON");
		}
		return specification;		
	}
}
