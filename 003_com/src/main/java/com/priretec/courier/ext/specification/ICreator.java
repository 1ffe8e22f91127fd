/*
 * Contract for objects that find, inherit or build per-lot specification documents for a source
 * document, all working through a repository that must be set first.
 */
package com.priretec.courier.ext.specification;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;

public interface ICreator {

	Repository getRepository();
	void setRepository(Repository repository);

	/**
	 * Name of the source table whose rows list the lots, each identified by its LOTNUMBERSYSTEM
	 * cell.
	 */
	String getNameTableLot();

	/**
	 * Callers in SpecificationTools treat a null result as "no specification above this document".
	 */
	Document findFromFathers(Document document, String lotNumber) throws Exception;

	Document findSpecificationByLot(Document document, String lotNumber) throws Exception;

	void fillFromSource(Document specification, Document source, String lotNumber) throws Exception;

	Document findOrCreateSpecification(Document document, String lotNumber) throws Exception;

	void makeAll(Document document) throws Exception;

	void makeAllCopy(Document newDocument, Document oldDocument) throws Exception;

}
