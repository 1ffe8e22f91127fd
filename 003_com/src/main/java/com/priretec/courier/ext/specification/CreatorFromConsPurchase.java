/*
 * Fills specifications from consolidated purchase lots in the CP_LOT table, whose columns mostly
 * share the specification's field names. Parent lookup goes through linked consolidated demand
 * documents: the first linked demand whose ConsDemand table holds the lot is chosen, and its
 * specification for that lot is returned.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//нет ссылки на спецификацию
//по лоту конс пур ищем конс дем		
//спецификацию вытаскиваем из конс дем

public class CreatorFromConsPurchase extends SpecificationTools {

	@Override
	public String getNameTableLot() {
		return "CP_LOT";
	}

	@Override
	public void fillFromSource(Document specification, Document purchase, String lotNumber) throws Exception {
		fillDefault(specification, purchase);
		Map<String, String> mapFields = new HashMap<String,String>();
		mapFields.put("RECEIVER", "Receiver");
		mapFields.put("RECEIVERCODE", "ReceiverCode");
		// Header receiver fields go first, so a matching lot row's RECEIVER and RECEIVERCODE are
		// written after them.
		ToolsOAPI.copyFields(specification, purchase, mapFields);
		Table tableLot = purchase.getTable(getNameTableLot());
		TableRow rowLot = findRowByLotNumber(tableLot, lotNumber);
		if (rowLot != null) {
			Map<String, String> mapLotFields = new HashMap<String,String>();
			mapLotFields.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
			mapLotFields.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
			mapLotFields.put("RECEIVER", "RECEIVER");
			mapLotFields.put("RECEIVERCODE", "RECEIVERCODE");
			mapLotFields.put("RSVDP1", "RSVDP1");
			mapLotFields.put("RSVDP2", "RSVDP2");
			mapLotFields.put("LIMITSUM", "LIMITSUM");
			// Two columns differ in name: VOLUMESUM comes from VOLUME and SAMEMEAS from CODEMEAS.
			mapLotFields.put("VOLUMESUM", "VOLUME");
			mapLotFields.put("SAMEMEAS", "CODEMEAS");
			ToolsOAPI.copyFields(specification, rowLot, mapLotFields);
		}
	}

	@Override
	public Document findFromFathers(Document document, String lotNumber) throws Exception {
		Document specification = null;
		// получаем спецификацию от конс дем
		// Связанные документы: CONSPURCHASE -> CONSDEMAND
		// Описание связи: CONSDEMAND CONSDEMAND
		Document consDemand = findConsDemandByLotNumber(document, lotNumber);
		// No linked demand holding the lot gives null.
		if (consDemand != null) {
			specification = findSpecificationByLot(consDemand, lotNumber);
		}
		return specification; 
	}

	private Document findConsDemandByLotNumber(Document consPurchase, String lotNumber) throws Exception {
		List<Document> list = ToolsOAPI.getLinks(consPurchase, "CONSDEMAND", "CONSDEMAND");
		// Links are scanned in the order getLinks returns them and the first demand with a
		// matching lot row wins, even if later ones also match.
		for (Document consDemand : list) {
			Table tableLot = consDemand.table("ConsDemand");
			if (findRowByLotNumber(tableLot, lotNumber) != null) {
				return consDemand;
			}
		}
		return null;		
	}
}
