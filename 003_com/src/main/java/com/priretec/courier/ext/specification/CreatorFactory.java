/*
 * Maps a document-type code to the creator that builds specifications from that kind of document.
 * findCreatorByDocument reads the type from the document and delegates to the string lookup.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;

public class CreatorFactory {
	
	public ICreator findCreatorByDocumentType(String documentType) {
		ICreator creator = null;
		if ("REGKKON".equals(documentType)) {
			creator = new CreatorFromContract();
		}
		else if ("DECISIONFINAL".equals(documentType)) {
			creator = new CreatorFromDecisionFinal();
		}
		else if ("DEMANDREGKKON".equals(documentType)) {
			creator = new CreatorFromDemandContract();
		}
		else if ("AGREEMENT".equals(documentType)) {
			creator = new CreatorFromAgreement();
		}
		else if ("PURCHASECARD".equals(documentType)) {
			creator = new CreatorFromPurchase();
		}
		else if ("PLANCONTEST".equals(documentType)) {
			creator = new CreatorFromPlan();
		}
		else if ("CONSDEMAND".equals(documentType)) {
			creator = new CreatorFromConsDemand();
		}
		else if ("CONSPURCHASE".equals(documentType)) {
			creator = new CreatorFromConsPurchase();
		}
		// An unmatched or null type falls through every equals check and returns null, so callers
		// must check the result.
		return creator;		
	}
	
	public ICreator findCreatorByDocument(Document document) {
		// The document must be non-null; only its type is used.
		String documentType = document.getType();
		return findCreatorByDocumentType(documentType);		
	}
}
