/*
 * Creates a DEMANDAGREEMENT document from the source, numbers its DAPS stages, optionally links it
 * to the owner contract and shows it. It then ties the document to a PROTOCOLEPS protocol with the
 * same NumberDoc and Year. If no such protocol exists, the saved document is deleted and a warning
 * is shown. The source status changes only when that connection succeeds. The protocol step is
 * package-visible so that CreatorDAgreementFromConsolidate can reuse it.
 */
package com.priretec.courier.ext.contest;

import com.priretec.courier.ext.contract.xml.ToolsContract;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.oapi.search.FactoryFilter;
import com.priretec.courier.ext.oapi.search.SearchCondition;
import com.priretec.courier.ext.oapi.xml.Builder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Создание заявки на договор коммерческой закупки из планируемой закупки
 * 
 * см. ValiadatorDAgreement
 * 
 */

class CreatorDAgreement extends AbstractCreator {

	@Override
	protected IValidatorFromContest createValidator() {
		return new ValiadatorDAgreement();
	}

	@Override
	public void execute() throws Exception {
		validate();
		Document agreement = createDocument("DEMANDAGREEMENT");
		agreement.table("DAPS").getTools().autoNumeric("T_PS_NumberStage");
		makeLinks(agreement);
		agreement.show();
		// This runs after show() because it needs the stored document's id and fields.
		boolean isSave = connectToProtocol(agreement);
		if(agreement.getId() != 0 && isSave) {
			changeStatus("в процессе");
		}
	}

	private void makeLinks(Document agreement) throws Exception {
		if(!isCreateContractAgreement()) {
			return;
		}
		ToolsContract toolsContract = createToolsContract();
		Document contract = toolsContract.findOwnerContract(getNumberContract());
		agreement.getContent().getLinks().makeLink(contract, "ISREGKKONDEMANDAGREEMENT");
	}

	@Override
	protected void initBuilder(Builder builder, Document target) throws Exception {
		super.initBuilder(builder, target);
		String subject = readSubject();
		builder.addParameter("subject", subject);
	}

	/**
	 * Searches PROTOCOLEPS documents whose NumberDoc and Year equal the source's values. It
	 * returns null when the search gives null or only trash, and otherwise the first remaining
	 * document in iteration order.
	 */
	Document findProtocol(Document source) throws Exception {
		SearchCondition search = getRepository().getSearch();
		search.setDocumentType("PROTOCOLEPS");
		search.add(search.getAttributes().make("type", "=", "PROTOCOLEPS"));
		FactoryFilter ff = search.getFields();
		search.add(ff.make("NumberDoc", "=", source.field("NumberDoc").getStringValue()));
		search.add(ff.make("Year", "=", source.field("Year").getStringValue()));
		Collection<Document> docs = search.getDocs();
		if(docs == null) {
			return null;
		}
		// Trashed protocols are dropped so that a deleted protocol with the same number does not
		// count as a match.
		docs = ToolsOAPI.removeTrashDocuments(docs);
		return docs.isEmpty() ? null : docs.iterator().next();
	}

	private void fillProtocolData(Document target, Document source) throws Exception {
		// Field-name pairs handed to ToolsOAPI.copyFields for copying between protocol and
		// agreement. Only the DateDoc/Date pair differs in name; the rest pair like-named fields.
		Map<String, String> fieldToField = new HashMap<String, String>();
		fieldToField.put("DateDoc", "Date");
		fieldToField.put("KomitetCode", "KomitetCode");
		fieldToField.put("Komitet", "Komitet");
		fieldToField.put("KomitetType", "KomitetType");
		fieldToField.put("Year", "Year");
		ToolsOAPI.copyFields(target, source, fieldToField);
	}

	private void addLink(Document child, Document father, String linkType)
			throws InternalErrorException {
		child.getContent().getLinks().makeLink(father, linkType);
	}

	/**
	 * Returns false when the agreement has no id or no protocol matches. Returns true only after
	 * the fields are copied, the link is made and the agreement is saved.
	 */
	boolean connectToProtocol(Document agreement) throws Exception {
		if(agreement.getId() == 0) {
			return false;
		}
		Document protocol = findProtocol(agreement);
		if(protocol == null) {
			// The already stored agreement is removed, so a failed lookup leaves no orphan
			// document behind.
			agreement.delete();
			String msg = "Карта рассмотрения не будет сохранена, т.к. протокола с указанным номером не существует";
			String title = "Внимание";
			JOptionPane.showMessageDialog(getActionAccess().getParentComponent(), msg, title,
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		fillProtocolData(agreement, protocol);
		// The link runs from the agreement to the protocol and uses type DEMANDAGREEMENT.
		addLink(agreement, protocol, "DEMANDAGREEMENT");
		// Saving again is needed because the copied fields and the new link are made after show().
		agreement.save();
		return true;
	}

}	// CreatorDAgreement
