/*
 * Builds and fills specifications from agreement documents whose lots are rows of the Agreement
 * table. makeFromAgreement walks every row, finds or creates a specification for it and saves only
 * the ones that changed. findOrCreateFromAgreement prefers an existing specification for the lot,
 * then a copy of the plan's specification, and only then a new one filled from the agreement.
 * Parent documents are searched through two link chains in findFromFathers.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromAgreement extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "Agreement";
	}

	@Override
	public void fillFromSource(Document specification, Document agreement, String lotNumber) throws Exception {
		// Defaults are filled before the lot columns, so the lot values are written after whatever
		// fillDefault sets.
		fillDefault(specification, agreement);		
		Table tableLot = agreement.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		// When no row carries the lot number, the specification keeps only the defaults.
		if (rowLot != null) {
			// Keys are the same specification field names in every creator; values name this
			// source's columns, e.g. RECEIVER is taken from T_DA_Receiver.
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "T_DA_Receiver");
			mapLotFields.put("RECEIVERCODE", "T_DA_ReceiverCode");
			mapLotFields.put("NUMBERPURCH", "T_DA_NumberLot");
			mapLotFields.put("NAMEPURCH", "T_DA_NameLot");
			mapLotFields.put("RSVDP1", "T_DA_PRID");
			mapLotFields.put("RSVDP2", "T_DA_OKDPIDNew");
			mapLotFields.put("LIMITSUM", "T_DA_LimitSum");			
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	public void makeFromAgreement(Document agreement) throws Exception {
		Table tableProc = agreement.getTable("Agreement");		
		for (int i=0; i< tableProc.getCountRows(); i++) {
			// The row's PROCNUMBERSYSTEM value is what is passed on as the lot number.
			String lotNumber = tableProc.cell("PROCNUMBERSYSTEM", i).getStringValue();
			Document specification = findOrCreateFromAgreement(agreement, lotNumber);
			// Existing specifications that were not changed are not saved again.
			if (specification.isModify()) {
				saveSpecification(specification);
			}
		}
	}
	
	public Document findOrCreateFromAgreement(Document agreement, String lotNumber) throws Exception {
		Document specification = findSpecificationByLot(agreement, lotNumber);
		if (specification == null) {
			// пробуем скопировать из плана
			Document planContest = findPlanByLot(lotNumber);
			Document planSpecification = findSpecificationByLot(planContest, lotNumber);
			if (planSpecification != null) {
				// A plan specification is copied onto the agreement as a whole instead of being
				// rebuilt from agreement columns.
				specification = makeCopy(agreement, planSpecification);
			} else {			
				specification = make(agreement);
				fillFromSource(specification, agreement, lotNumber);
			}
		}
		return specification;
	}

	@Override
	public Document findFromFathers(Document agreement, String lotNumber) throws Exception {
		Document specification = null;
        // The REGKKON chain is tried first; the CONSPURCHASE chain is searched only when it finds
        // nothing.
        specification = findFromFathers(agreement, lotNumber, "ISREGKKONAGREEMENT", "REGKKON");
        if (specification == null) {
            specification = findFromFathers(agreement, lotNumber, "CPURCHASEAGREEMENT", "CONSPURCHASE");                
        }                        
		return specification;		
	}
}
