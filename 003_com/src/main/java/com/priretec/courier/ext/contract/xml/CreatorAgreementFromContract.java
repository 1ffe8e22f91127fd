/*
 * Creates, from a contract, a linked AGREEMENT by default or a DEMANDAGREEMENT after
 * makeDemandAgreement, and fills it through the "AgreementFromContract" XSLT rule. The rule
 * receives a subject text looked up in the "comment" dictionary by the subject code, together with
 * the current year. The type and subject code must be chosen before execute, and a FindException
 * from the transfer reaches the caller as ECheckFailed.
 */
package com.priretec.courier.ext.contract.xml;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.xml.Builder;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Map;

/**
 * Создать дополнительное соглашение или запрос 
 * на составление дополнительного соглашения
 * из договора.
 * 
 */
public class CreatorAgreementFromContract extends AbstractCreatorDocument {
	
	private String makeDocType;
	private String makeLinkType;	
	private String subjectType;
	
	private String ruleXSL = "AgreementFromContract";
	
	/**
	 * Defaults to an agreement with subject code "2".
	 */
	public CreatorAgreementFromContract() {
		makeAgreement();
		setSubjectType("2");
	}
	
	public void makeAgreement() {
		makeDocType = "AGREEMENT";
		makeLinkType = "ISREGKKONAGREEMENT";
	}
	
	public void makeDemandAgreement() {
		makeDocType = "DEMANDAGREEMENT";
		makeLinkType = "ISREGKKONDEMANDAGREEMENT";
	}
	
	public String getSubjectType() {
		return subjectType;
	}
	
	public void setSubjectType(String subjectType) {
		this.subjectType = subjectType;
	}
	
	/**
	 * Returns the "name" field of the "comment" dictionary entry whose code equals subjectType.
	 */
	private String readSubject() throws Exception {
		Map<String, String> valueToColumn = new HashMap<String, String>();
		DictionaryValueDefault reader = new DictionaryValueDefault();
		valueToColumn.put("code", getSubjectType());
		reader.setDictionary("comment");
		reader.setField("name");
		reader.setParameters(valueToColumn);
		return reader.getValue();
	}
	
	@Override
	public void execute(Document document) throws Exception {
		try {
			Document agreement = executeTransfer(document);
			setResultDocument(agreement);
		} catch (FindException e) {
			throw new ECheckFailed(e.getMessage(), e);
		}
	}

	private Document executeTransfer(Document document) throws Exception {
		Document agreement = createDocument(document);
		
		Builder builder = createBuilder();
		
		String subject = readSubject();
		builder.addParameter("subject", subject);
		// Passed as text, for example "2024" when the clock is in that year.
		builder.addParameter("currentYear", "" + getCurrentYear());
		
		createToolsContract().initRule(builder, document);
		
		builder.addDocument(agreement);
		builder.setPathXSLT(getDefaultPathXSL());
		builder.setRuleXSLT(ruleXSL);
		builder.execute();

		return agreement;
	}

	/**
	 * Reads makeDocType and makeLinkType at call time, so the last call to makeAgreement or
	 * makeDemandAgreement decides both.
	 */
	private Document createDocument(Document source) throws InternalErrorException {
		Document target = createDocument(makeDocType);
		target.getContent().getLinks().makeLink(source, makeLinkType);
		return target;
	}
}
