package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.xml.Builder;

/**
 * Процесс по объединению документов.
 * 
 */
class UnifyProcess {

	/**
	 * Объединяем заявку с закупкой.
	 * 
	 * @param purchase
	 *            проект закупки
	 * @param demand
	 *            заявка на закупку
	 * @throws Exception
	 */
	void unify(Document purchase, Document demand) throws Exception {
		Builder builder = new Builder();
		builder.setPathXSLT("Config/documents-circulation/contest");
		builder.setRuleXSLT("CPurchaseFromCDemand.xslt");

		// The purchase is the main input, and the demand is added under the name "demand" for the
		// transform.
		builder.addDocument(purchase);
		builder.addDocument("demand", demand);
		builder.execute();
		// Numbering runs after the transform adds the demand's rows, so the merged rows are
		// included before saving.
		purchase.getTable("CP_PROC").getTools().autoNumeric("PROCNUMBER");
		
		purchase.save();
	}
}
