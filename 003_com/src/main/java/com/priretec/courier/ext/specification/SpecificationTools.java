/*
 * Base implementation of the specification workflow: for each lot of a source document, a
 * SPECIFICATION document linked to that source is found, copied from one found elsewhere, or built
 * fresh. findOrCreateSpecification checks the source's own links first, then its fathers through
 * the subclass's findFromFathers, then the contest plan, and only then makes a new document.
 * Subclasses supply the lot table name, the father search and fillFromSource. The repository must
 * be set before any call, since every lookup and creation goes through it, and it is handed on to
 * each helper creator built here.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class SpecificationTools implements ICreator {

	/**
	 * Passed on to every PlanTools, CreatorFromPlan and father creator this class constructs.
	 */
	private Repository repository;

	@Override
	public Repository getRepository() {
		return repository;
	}

	@Override
	public void setRepository(Repository repository) {
		this.repository = repository;
	}



	@Override
	public Document findSpecificationByLot(Document document, String lotNumber) throws Exception {
		// Only specifications reached over the SPECIFICATION link are scanned, and the first whose
		// LOTNUMBERSYSTEM equals lotNumber wins. lotNumber must not be null, because equals is
		// called on it.
		List<Document> specifications = ToolsOAPI.getLinks(document, EnumTypes.LINK_TYPE_SPECIFICATION, EnumTypes.DOC_TYPE_SPECIFICATION);
		for (Document d: specifications) {
			if (lotNumber.equals(d.field("LOTNUMBERSYSTEM").getStringValue())) {
				return d;
			}
		}
		return null;
	}

	public Document findPlanByLot(String lotNumber) throws Exception {
		// A new PlanTools is built on each call and shares this creator's repository.
		PlanTools tools = new PlanTools();
		tools.setRepository(getRepository());
		return tools.findPlanByLot(lotNumber);
	}



	/**
	 * Creates an unsaved specification that links back to source, then copies the header fields
	 * and stamps the parent link code from source.
	 */
	protected Document make(Document source) throws Exception {
		Document specification = getRepository().getDocs().makeNewDocument(EnumTypes.DOC_TYPE_SPECIFICATION);
		specification.getContent().getLinks().makeLink(source, EnumTypes.LINK_TYPE_SPECIFICATION);
		fillDefault(specification, source);
		fillParentDocLink(specification, source);
		return specification;
	}

	/**
	 * Copies an existing specification, links the copy to the new source, and overwrites the
	 * header fields and the parent code with the new source's values.
	 */
	protected Document makeCopy(Document source, Document sourceSpecification) throws Exception {
		Document specification = getRepository().getDocs().makeCopy(sourceSpecification);
		specification.getContent().getLinks().makeLink(source, EnumTypes.LINK_TYPE_SPECIFICATION);
		fillDefault(specification, source);
		fillParentDocLink(specification, source);
		// The checked flag is only ever set here, never cleared, and only when the original has
		// it.
		if (sourceSpecification.getAttributes().isChecked()) {
			specification.getAttributes().setChecked(true);
		}
		return specification;
	}

	protected void fillDefault(Document specification, Document source) throws Exception {
		// Each field name maps to itself, so the same five fields are copied by name.
		Map<String, String> mapFields = new HashMap<>();
		mapFields.put("Manager", "Manager");
		mapFields.put("ManagerCode", "ManagerCode");
		mapFields.put("Client", "Client");
		mapFields.put("ClientCode", "ClientCode");
		mapFields.put("ClientLS", "ClientLS");
		ToolsOAPI.copyFields(specification, source, mapFields);
	}

	protected void fillParentDocLink(Document specification, Document source) throws Exception {
		String value = createCodeParentDocLink(source);
		specification.field("PARENTDOCLINK").setStringValue(value);
		// The same code goes into the header field and onto the PARENTDOCLINK column range of
		// SP_LOTPOS.
		specification.table("SP_LOTPOS").column("PARENTDOCLINK").getRange().setStringValue(value);
	}


	// Creator id zero-padded to 10 digits, followed by ":" and the creator's organization
	private String createCodeParentDocLink(Document source) {
		int creatorId = source.getAttributes().getCreatorId();
		String creatorOrg = source.getAttributes().getOrg();
		String value = Integer.toString(creatorId);
		// For example, id 4521 becomes "0000004521". An id with 10 or more digits is left
		// unpadded.
		while (value.length() < 10) {
			value = "0" + value;
		}
		value = value + ":" + creatorOrg;
		return value;
	}




	/**
	 * Linear scan that returns the first row whose LOTNUMBERSYSTEM cell equals lotNumber, or null.
	 * lotNumber must not be null.
	 */
	protected TableRow findRowByLotNumber(Table tableLot, String lotNumber) throws Exception {
		for (int i = 0; i < tableLot.getCountRows(); i++) {
			TableRow row = tableLot.getRow(i);
			String value = row.cell("LOTNUMBERSYSTEM").getStringValue();
			if (lotNumber.equals(value)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * The same scan, keyed on the PROCNUMBERSYSTEM cell.
	 */
	protected TableRow findRowByProcNumber(Table tableProc, String procNumber) throws Exception {
		for (int i = 0; i < tableProc.getCountRows(); i++) {
			TableRow row = tableProc.getRow(i);
			String value = row.cell("PROCNUMBERSYSTEM").getStringValue();
			if (procNumber.equals(value)) {
				return row;
			}
		}
		return null;
	}


	/**
	 * Gets the father of document over linkType and documentType, and asks the creator for the
	 * father's type to check the father's own specifications. If none matches, it continues upward
	 * through that creator's findFromFathers. The result is null when there is no father or no
	 * creator.
	 */
	protected Document findFromFathers(Document document, String lotNumber, String linkType, String documentType) throws Exception {
		Document specification = null;
		Document father = ToolsOAPI.getFatherDocument(document, linkType, documentType);
		if (father != null) {
			ICreator creator = new CreatorFactory().findCreatorByDocument(father);
			if (creator != null) {
				// This repository is handed on before the creator performs any lookup.
				creator.setRepository(getRepository());
				specification = creator.findSpecificationByLot(father, lotNumber);
				if (specification == null) {
					specification = creator.findFromFathers(father, lotNumber);
				}
			}
		}
		return specification;
	}

	protected Document findFromPlanContest(String lotNumber) throws Exception {
		CreatorFromPlan creator = new CreatorFromPlan();
		creator.setRepository(getRepository());
		return creator.findSpecificationByLot(lotNumber);
	}


	@Override
	public Document findOrCreateSpecification(Document document, String lotNumber) throws Exception {
		return findOrCreateSpecification(document, lotNumber, true);
	}


	/**
	 * With createWhenNotFound false, only existing or inheritable specifications are returned, and
	 * null replaces building a new one.
	 */
	private Document findOrCreateSpecification(Document document, String lotNumber, boolean createWhenNotFound) throws Exception {
		Document specification = findSpecificationByLot(document, lotNumber);
		if (specification == null) {
			Document fatherSpecification = findFromFathers(document, lotNumber);
			if (fatherSpecification == null) {
				fatherSpecification = findFromPlanContest(lotNumber);
			}
			if (fatherSpecification != null) {
				// A specification found above is copied and relinked to this document, not reused
				// directly.
				specification = makeCopy(document, fatherSpecification);
			} else if (createWhenNotFound) {
				specification = make(document);
				// fillFromSource runs after the defaults and parent code are set, so the
				// subclass's values are written last.
				fillFromSource(specification, document, lotNumber);
			}
		}
		return specification;
	}


	@Override
	public void makeAll(Document document) throws Exception {
		// An unsaved document (id 0) gets no specifications.
		if (document.getId() == 0) {
			return;
		}
		Table tableLot = document.getTable(getNameTableLot());
		for (int i = 0; i < tableLot.getCountRows(); i++) {
			String lotNumber = tableLot.cell("LOTNUMBERSYSTEM", i).getStringValue();
			// Because this passes false, lots with no existing or inheritable specification are
			// left without one.
			Document specification = findOrCreateSpecification(document, lotNumber, false);
			if (specification != null) {
				// Only new or modified specifications are saved; unchanged existing ones are left
				// alone.
				if (specification.getId() == 0 || specification.isModify()) {
					saveSpecification(specification);
				}
			}
		}

	}

	@Override
	public void makeAllCopy(Document newDocument, Document oldDocument) throws Exception {
		if (newDocument.isModify() || newDocument.getId() == 0) {
			// Stores the new document before any specification copy linked to it is saved.
			newDocument.save();
		}
		List<Document> specifications = ToolsOAPI.getLinks(oldDocument, EnumTypes.LINK_TYPE_SPECIFICATION, EnumTypes.DOC_TYPE_SPECIFICATION);
		for (Document sourceSpecification: specifications) {
			String lotNumber = sourceSpecification.field("LOTNUMBERSYSTEM").getStringValue();
			Document specification = findSpecificationByLot(newDocument, lotNumber);
			// Lots already covered on the new document are skipped, so repeated calls add no
			// duplicates.
			if (specification == null) {
				specification = makeCopy(newDocument, sourceSpecification);
				saveSpecification(specification);
			}
		}

	}

	protected void saveSpecification(Document specification) throws Exception {
		// The flag is read before saving and set again afterwards if the save cleared it.
		boolean checked = specification.getAttributes().isChecked();
		specification.save();
		if (checked && !specification.getAttributes().isChecked()) {
			specification.getAttributes().setChecked(true);
		}
	}

}
