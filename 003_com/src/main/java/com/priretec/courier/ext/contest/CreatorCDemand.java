/*
 * Creates a CONSDEMAND document tied to a consolidation that the user picks. findConsideration
 * opens the consolidation list and turns the chosen id into a document. When nothing is chosen,
 * execute stops without creating anything. Otherwise the document is built with the consolidation
 * passed to the builder as "consideration", linked to it, shown, and the source status is changed
 * if the document got an id.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.model.consolidation.ConsolidationFactory;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.xml.Builder;

/**
 * Создает РКК.
 * 
 * see ValidatorCDemand
 * 
 */

class CreatorCDemand extends AbstractCreator {

	/**
	 * A local variant of document creation that adds the consolidation to the builder next to the
	 * base parameters, runs the transform and records the new document as this creator's result.
	 */
	private Document createDocument(String docType, Document consideration) throws Exception {
		Document target = getRepository().getDocs().makeNewDocument(docType);
		Builder builder = new Builder();
		initBuilder(builder, target);
		// закупка !!!
		builder.addDocument("consideration", consideration);
		builder.execute();
		// Stored so that callers such as CreatorFactory can read the document back through
		// getResult.
		setResult(target);
		return target;
	}

	@Override
	protected void initBuilder(Builder builder, Document target) throws Exception {
		super.initBuilder(builder, target);
		String subject = readSubject();
		builder.addParameter("subject", subject);
	}

	private Document findConsideration() throws Exception {
		ConsolidationFactory factory = new ConsolidationFactory();
		int docId = factory.showConsolidations(getActionAccess());
		// A docId of 0 means no consolidation was chosen, and execute then receives null.
		return docId != 0 ? getRepository().getDocs().find(docId) : null;
	}

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValidatorCDemand();
	}

	@Override
	public void execute() throws Exception {
		validate();
		String docType = "CONSDEMAND";
		Document consideration = findConsideration();
		// On null, execute ends quietly, with no document, no link and no status change.
		if(consideration != null) {
			Document demand = createDocument(docType, consideration);
			makeLink(demand, consideration);
			demand.show();
			if(demand.getId() != 0) {
				changeStatus("в процессе");
			}
		}
	}

	private void makeLink(Document demand, Document consideration) throws InternalErrorException {
		// The link type is the same string as the created document type.
		demand.getContent().getLinks().makeLink(consideration, "CONSDEMAND");
	}

}	// CreatorCDemand
