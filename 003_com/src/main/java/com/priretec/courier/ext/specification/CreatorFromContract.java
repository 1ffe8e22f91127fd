/*
 * Fills specifications from contract documents: header receiver fields, then the matching lot row
 * of the RegKKon table. findFromFathers tries several link chains in a fixed order and stops at
 * the first that yields a specification.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromContract extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "RegKKon";
	}

	@Override
	public void fillFromSource(Document specification, Document contract, String lotNumber) throws Exception {
		fillDefault(specification, contract);		
		Map<String, String> mapFields = new HashMap<String,String>();
		mapFields.put("RECEIVER", "Receiver");
		mapFields.put("RECEIVERCODE", "ReceiverCode");
		// Header receiver values are copied before the lot row, which carries no receiver columns
		// of its own here.
		ToolsOAPI.copyFields(specification, contract, mapFields);
		Table tableLot = contract.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RSVDP1", "T_PRID_RegKKon");
			mapLotFields.put("RSVDP2", "T_OKDPIDNew_RegKKon");
			// RSVDP2NAME is filled from the contract lot, unlike the decision, agreement and
			// purchase creators.
			mapLotFields.put("RSVDP2NAME", "T_OKDPNew_RegKKon");
			mapLotFields.put("LIMITSUM", "T_LimitSum_RegKKon");			
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	@Override
	public Document findFromFathers(Document contract, String lotNumber) throws Exception {
		Document specification = null;
		// ДС ищется по ссылке ADDAGREEMENT
		specification = findFromFathers(contract, lotNumber, "ADDAGREEMENT", "REGKKON");
        if (specification == null) {
			// Подконтрактник ищется по ссылке SLAVECONTRACT
		    specification = findFromFathers(contract, lotNumber, "SLAVECONTRACT", "REGKKON");
            if (specification == null) {
    			// заявка на контракт ищется по ссылке REGKKON
    			specification = findFromFathers(contract, lotNumber, "REGKKON", "DEMANDREGKKON");
                if (specification == null) {
                    // Связанные документы: REGKKON -> DECISIONFINAL
                    specification = findFromFathers(contract, lotNumber, "ISDFREGKKON", "DECISIONFINAL");
                    if (specification == null) {
                        specification = findFromFathers(contract, lotNumber, "REGKKON", "DEMANDREGKKON");                
                    }                        
                }                        
            }
        }
		// Null only when every chain failed.
		return specification;		
	}
}
