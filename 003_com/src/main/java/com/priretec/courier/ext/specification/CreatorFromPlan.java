/*
 * Fills specifications from plan documents: the lot row from PP_LOT, plus PROCNUMBER and PROCNAME
 * from the PP_PROC row whose number equals the lot's PROCNUMBERSYSTEM. A plan has no parents, so
 * findFromFathers returns null, and findOrCreateSpecification only looks in the given plan or
 * builds a new specification from it. The one-argument findSpecificationByLot first finds the plan
 * holding the lot.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

class CreatorFromPlan extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "PP_LOT";
	}
	
	@Override
	public void fillFromSource(Document specification, Document planContest, String lotNumber) throws Exception {
		fillDefault(specification, planContest);
		// The procedure table is read because procedure number and name live there, not in the lot
		// row.
		Table tableProc = planContest.getTable("PP_PROC");
		Table tableLot = planContest.getTable(getNameTableLot());		
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			// The lot row links to its procedure: a lot whose PROCNUMBERSYSTEM is P1 selects the
			// PP_PROC row with number P1.
			String procNumber = rowLot.cell("PROCNUMBERSYSTEM").getStringValue(); 
			TableRow rowProc = findRowByProcNumber(tableProc, procNumber);
			Map<String, String> mapProcFields = new HashMap<String,String>();
			mapProcFields.put("PROCNUMBER", "PROCNUMBER");
			mapProcFields.put("PROCNAME", "PROCNAME");
			ToolsOAPI.copyFields(specification, rowProc, mapProcFields);
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "RECEIVER");
			mapLotFields.put("RECEIVERCODE", "RECEIVERCODE");
			mapLotFields.put("NUMBERPURCH", "NUMBERPURCH");
			mapLotFields.put("NAMEPURCH", "NAMEPURCH");
			mapLotFields.put("RSVDP1", "RSVDP1");
			mapLotFields.put("RSVDP2", "RSVDP2");
			mapLotFields.put("RSVDP2NAME", "RSVDP2NAME");
			mapLotFields.put("LIMITSUM", "LIMITSUM");			
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	public Document findSpecificationByLot(String lotNumber) throws Exception {
		Document planContest = super.findPlanByLot(lotNumber);
		if (planContest != null) {
			return findSpecificationByLot(planContest, lotNumber);
		}
		// Null when no plan holds the lot.
		return null;
	}

	@Override
	public Document findFromFathers(Document document, String lotNumber) throws Exception {
		return null;        
	}

	@Override	public Document findOrCreateSpecification(Document document, String lotNumber) throws Exception {
		// Only the given plan is searched; parent links and plan copies are not consulted before a
		// new specification is made.
		Document specification = findSpecificationByLot(document, lotNumber);
		if (specification == null) {
			specification = make(document);
			fillFromSource(specification, document, lotNumber);
		}
		return specification;
	}
}
