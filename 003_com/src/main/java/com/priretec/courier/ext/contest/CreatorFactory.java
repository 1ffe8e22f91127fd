/*
 * Picks a concrete creator from the source document's type and the requested document name, copies
 * this adapter's parameters into it, runs it and keeps its result. PLANCONTEST sources accept
 * seven names and CONSPURCHASE sources accept three; any other pair throws ECheckFailed.
 * setCreateDocument must be called before execute.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.MessagesGZ;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Создает нужного ICreatorFromContest
 * 
 * <pre>
 * Создатель может образовываеть связи и одновременно 
 * вносить исходные данные проверяя их.
 * </pre>
 * 
 */

public class CreatorFactory extends CreatorAdapter {

	/**
	 * Names accepted by setCreateDocument; each one equals the document type that the chosen
	 * creator makes.
	 */
	static public final String CREATE_REGKKON = "REGKKON";
	static public final String CREATE_DEMANDREGKKON = "DEMANDREGKKON";
	static public final String CREATE_CONSDEMAND = "CONSDEMAND";
	static public final String CREATE_AGREEMENT = "AGREEMENT";
	static public final String CREATE_DAGREEMENT = "DEMANDAGREEMENT";
	static public final String CREATE_PURCHASECARD = "PURCHASECARD";
	/**
	 * Source document types that select which lookup of creators is used.
	 */
	static public final String SOURCE_DOC_PLANCONTEST = "PLANCONTEST";
	static public final String SOURCE_DOC_CONSPURCHASE = "CONSPURCHASE";
	static public final String CREATE_PURCHASESPEC = "PURCHASECARDSPEC";

	private String createDocument;
	/**
	 * Stays null until a chosen creator finishes execute without throwing.
	 */
	private Document result;

	public String getCreateDocument() {
		return createDocument;
	}

	public void setCreateDocument(String createDocument) {
		this.createDocument = createDocument;
	}

	@Override
	public Document getResult() {
		return result;
	}

	@Override
	public void execute() throws Exception {
		ICreatorFromContest creator = makeCreatorByName();
		if(creator != null) {
			// The creator gets this factory's parameters before it runs, because its own execute
			// reads the document, access and repository from them.
			copyParametersTo(creator);
			creator.execute();
			// If the creator throws, this line is skipped and the previous result is kept.
			result = creator.getResult();
		}
	}

	private ICreatorFromContest makeCreatorByName() throws ECheckFailed {
		// For example, a CONSPURCHASE source asking for REGKKON finds no creator, because the
		// consolidate lookup knows only three names, and the check below throws.
		String sourceName = getDocument().getType();
		ICreatorFromContest creator = null;
		if(SOURCE_DOC_PLANCONTEST.equals(sourceName)) {
			creator = makeCreatorFromContestByName();
		} else if(SOURCE_DOC_CONSPURCHASE.equals(sourceName)) {
			creator = makeCreatorFromConsolidateByName();
		}
		// The error message carries the requested name, which helps when a source type and name do
		// not match.
		if(creator == null) {
			// Неизвестный вид создателя документа
			throw new ECheckFailed(MessagesGZ.getString("contest.CreatorFactory.invaliCreatordName",
					getCreateDocument()));
		}
		return creator;
	}

	/**
	 * A null name matches nothing and returns null, which then becomes an ECheckFailed.
	 */
	private ICreatorFromContest makeCreatorFromContestByName() {
		String name = getCreateDocument();
		if(CREATE_REGKKON.equals(name)) {
			return new CreatorContract();
		}
		if(CREATE_CONSDEMAND.equals(name)) {
			return new CreatorCDemand();
		}
		if(CREATE_AGREEMENT.equals(name)) {
			return new CreatorAgreement();
		}
		if(CREATE_DAGREEMENT.equals(name)) {
			return new CreatorDAgreement();
		}
		if(CREATE_DEMANDREGKKON.equals(name)) {
			return new CreatorDemandContract();
		}
		if(CREATE_PURCHASECARD.equals(name)) {
			return new CreatorPurchaseCard();
		}
		if(CREATE_PURCHASESPEC.equals(name)) {
			return new CreatorPurchaseSpec();
		}
		return null;
	}

	private ICreatorFromContest makeCreatorFromConsolidateByName() {
		String name = getCreateDocument();
		if(CREATE_AGREEMENT.equals(name)) {
			return new CreatorAgreementFromConsolidate();
		}
		if(CREATE_DAGREEMENT.equals(name)) {
			return new CreatorDAgreementFromConsolidate();
		}
		if(CREATE_PURCHASECARD.equals(name)) {
			return new CreatorPurchaseFromConsolidate();
		}
		return null;
	}

}	// CreatorFactory
