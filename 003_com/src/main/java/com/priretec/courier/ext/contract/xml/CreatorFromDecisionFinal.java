/*
 * Base for creators driven by a final decision. It keeps one lazily made validator, given the
 * parameters in init and the document in execute, and passes its answers on to subclasses, which
 * supply createValidator and executeDocument.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;

import java.util.Map;

public abstract class CreatorFromDecisionFinal extends
		AbstractCreatorDocument {
	private AbstractValidator validator;

	protected AbstractValidator getValidator() {
		if (validator == null)
			validator = createValidator();
		return validator;
	}

	protected abstract AbstractValidator createValidator();

	public void init(Map<String, ?> parameters) {
		super.init(parameters);
		getValidator().init(parameters);
	}

	protected boolean checkLots(Table checkTableLot) throws Exception {
		return getValidator().checkLots(checkTableLot);
	}

	/**
	 * A FindException here is reported through showMessage and not rethrown, unlike the contract
	 * creators. A false validate skips executeDocument.
	 */
	public void execute(Document document) throws Exception {
		getValidator().setDecisionFinal(document);
		try {
			if (!getValidator().validate())
				return;
			executeDocument(document);
		} catch (FindException exc) {
			showMessage(exc);
		}
	}

	protected boolean isCreateContract() {
		return getValidator().isCreateContract();
	}

	protected boolean isCreateAgreement() {
		return getValidator().isCreateAgreement();
	}

	protected boolean isCreateSlave() {
		return getValidator().isCreateSlave();
	}

	protected String getNumberContract() {
		return getValidator().getNumberContract();
	}

	protected String getNumberAgreement() {
		return getValidator().getNumberAgreement();
	}

	protected abstract void executeDocument(Document document) throws Exception;

}
