/*
 * Creates a commercial-purchase document from a consolidated-purchase source. It validates,
 * creates the document, links it back to the source, numbers the lot rows and shows it. The
 * subclasses reuse these steps by overriding the getters for document type, link type, lot table
 * and lot column. The nested validator refuses creation once the source already has an agreement
 * or demand-agreement link. Unlike the plan-contest creators, this execute changes no status.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.contract.xml.FindException;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.xml.Builder;

import java.util.List;

/**
 * Создание договора коммерческой закупки из консолидированной закупки
 * 
 * 
 */

public class CreatorAgreementFromConsolidate extends AbstractCreator {

	/**
	 * Link types from the created document to the consolidated purchase, one for each kind of
	 * document this family creates.
	 */
	protected static final String LINK_CPURCHASE_AGREEMENT = "CPURCHASEAGREEMENT";
	protected static final String LINK_CPURCHASE_DAGREEMENT = "CPURCHASEDAGREEMENT";
	protected static final String LINK_CPURCHASE_PURCHASECARD = "CPURCHASEPURCHASECARD";

	/**
	 * Document types created by this class and its two subclasses, returned by the
	 * getCreateDocType overrides.
	 */
	protected static final String DOC_AGREEMENT = "AGREEMENT";
	protected static final String DOC_DAGREEMENT = "DEMANDAGREEMENT";
	protected static final String DOC_PURCHASECARD = "PURCHASECARD";

	@Override
	protected IValidatorFromContest createValidator() {
		return new Validator();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document agreement = createDocument(getCreateDocType());
		makeLinks(agreement);
		fillContent(agreement);
		agreement.show();
	}

	/**
	 * Overridden to choose the created type; execute passes the result straight to createDocument.
	 */
	protected String getCreateDocType() {
		return DOC_AGREEMENT;
	}

	protected String getCreateLinkType() {
		return LINK_CPURCHASE_AGREEMENT;
	}

	@Override
	protected String getSourceName() {
		return "consolidate";
	}

	@Override
	protected void initBuilder(Builder builder, Document target) throws Exception {
		super.initBuilder(builder, target);
		// The placing mode is fixed to the literal shown and passed to readSubject, unlike the
		// plan-contest creators, which call readSubject without arguments.
		String modePlacing = "Открытый конкурс";
		String subject = readSubject(modePlacing);
		builder.addParameter("subject", subject);
	}

	void makeLinks(Document agreement) throws Exception {
		// The link runs from the new document to the source document, and its type depends on the
		// subclass; for example, CreatorPurchaseFromConsolidate uses CPURCHASEPURCHASECARD.
		agreement.getContent().getLinks().makeLink(getDocument(), getCreateLinkType());
	}

	void fillContent(Document agreement) throws Exception {
		String nameColumnNumberLot = getNameColumnNumberLot();
		// Both names come from overridable getters: Agreement with T_DA_NumberLot here,
		// DemandAgreement with T_DA_NumberLot for demand agreements, and PurchaseCard with
		// T_NumberLot for purchase cards.
		agreement.getTable(getNameTableLot()).getTools().autoNumeric(nameColumnNumberLot);
	}

	protected String getNameTableLot() {
		return "Agreement";
	}

	protected String getNameColumnNumberLot() {
		return "T_DA_NumberLot";
	}

	/**
	 * Валидатор. Связь с существующим доументом РКК с консолидированной закупкой проверяется при
	 * создании договоров и заявок. Дополнительно запрешается работать с документами Договор/Заявка
	 * и Заявка на договор.
	 */
	class Validator extends AbstractValidator {

		@Override
		protected void check() throws Exception {
			// Agreement links are read first, and demand-agreement links are read only when none
			// exist. One existing link of either kind is therefore enough to refuse creation.
			List<Document> list = ToolsOAPI.getLinks(getDocument(), LINK_CPURCHASE_AGREEMENT, null);
			if (list.isEmpty()) {
				list = ToolsOAPI.getLinks(getDocument(), LINK_CPURCHASE_DAGREEMENT, null);
			}
			if (!list.isEmpty()) {
				// The exception leaves execute before any document is created.
				throw new FindException(MessagesGZ
						.getString("contest.Validator.Consolidate.findOtherDocument"));
			}
		}

	}	// Validator

}	// CreatorAgreementFromConsolidate
