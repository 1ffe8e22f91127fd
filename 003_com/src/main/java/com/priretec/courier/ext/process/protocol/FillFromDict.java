/*
 * Fills a protocol document from dictionary tables. It first lists the committee members still in
 * office into a named table, then writes the committee name into a field. Both steps look up the
 * document's KomitetCode value. Each lookup builds a one-column condition, reloads the extraction,
 * reads its rows and closes the extraction in a finally block. getCustomer separately maps an
 * organization system name to its NUMB1 value in org_attrib.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.dictionary.extract.ExtractCondition;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.util.Date;

/*Класс получения данных из словарей для формир. доп. Полей в протоколах*/
public class FillFromDict {

	void fill(Document protocol, String valueLot) throws Exception {
		fillTable(protocol, valueLot);
		fillAddress(protocol);
	}
	
	private void fillTable(Document protocol, String valueLot) throws Exception {
		String committe = getCommittee(protocol);
		// Taken once, so every member row is compared against the same moment.
		Date currentDate = new Date(); //текущая дата
		Table table = protocol.getTable(valueLot);
		com.priretec.dictionary.model.Table dict = DictRegistry.getInstance().getTableByName("member_kom");
		TableCell cell = new TableCell(dict.getColumnByName("KOMITETID"), committe);
		ExtractCondition condition = new ExtractCondition(cell);
		Extraction extractor = ExtractionFactory.getInstance().extract(dict, condition);
		extractor.reload();
		try {
			// The table is emptied before appending, so calling fill again replaces the member
			// list instead of duplicating it.
			table.setCountRows(0);
			for (int i = 0; i < extractor.getRowCount(); i++) {
				TableRecord record = extractor.getRowAt(i);
				Date endDate = (Date) record.getCell("DATEEND").getValue(); //получение окончания полномочий члена комитета
				// A null DATEEND means an open-ended term; otherwise the member is kept only if
				// the end is not earlier than now. For example, an end date next month keeps the
				// row and one last week skips it.
				if ((endDate == null) || !endDate.before(currentDate)) { //если полномочия продолжаются
					String post = record.getCell("POST").getValueAsString();
					String member = record.getCell("Passport.NAME").getValueAsString();
					// The new row's index is the current count, so rows are appended in extraction
					// order.
					int rowIndex = table.getCountRows();
					table.addRow(rowIndex);
					table.cell("T_Member_Post", rowIndex).setStringValue(post);
					table.cell("T_Member", rowIndex).setStringValue(member);
				}
			}
		} finally {
			extractor.close();
		}
	}

	private void fillAddress(Document protocol) throws Exception {
		String committe = getCommittee(protocol);
		com.priretec.dictionary.model.Table dict = DictRegistry.getInstance().getTableByName("komitet");
		TableCell cell = new TableCell(dict.getColumnByName("KOD"), committe);
		ExtractCondition condition = new ExtractCondition(cell);
		Extraction extractor = ExtractionFactory.getInstance().extract(dict, condition);
		extractor.reload();
		try {
			// Only the first matching committee row is used; with no match the Komitet field keeps
			// its previous value.
			if (extractor.getRowCount() > 0) {
				TableRecord record = extractor.getRowAt(0);
				String committeName = record.getCell("NAME").getValueAsString();
				setParameter(protocol, "Komitet", committeName);
			}
		} finally {
			extractor.close();
		}
	}

	private void setParameter(Document protocol, String fieldName, String value) throws Exception {
		// Documents whose content has no such field are skipped without error.
		if (haveField(protocol, fieldName)) {
			protocol.getField(fieldName).setStringValue(value);
		}
	}

	private String getCommittee(Document protocol) throws Exception {
		return protocol.getField("KomitetCode").getStringValue();
	}


	private boolean haveField (Document document, String name) {
		return document.getContent().getFields().getNames().contains(name);
	}



	/**
	 * The lookup key is the organization that owns the document.
	 */
	public String getCustomer(Document document) throws Exception {
		String org = document.getAttributes().getOrgOwned();
		return getCustomer(org);
	}

	public String getCustomer(String org) throws Exception {
		com.priretec.dictionary.model.Table dict = DictRegistry.getInstance().getTableByName(
				"org_attrib");
		TableCell cell = new TableCell(dict.getColumnByName("SYSTEMNAME"), org);
		ExtractCondition condition = new ExtractCondition(cell);
		Extraction extractor = ExtractionFactory.getInstance().extract(dict, condition);
		extractor.reload();
		// Stays empty when no org_attrib row matches the given system name.
		String customer = "";
		try {
			if (extractor.getRowCount() > 0) {
				TableRecord record = extractor.getRowAt(0);
				customer = record.getCell("NUMB1").getValueAsString();
			}
		} finally {
			extractor.close();
		}
		return customer;
	}
	
}
