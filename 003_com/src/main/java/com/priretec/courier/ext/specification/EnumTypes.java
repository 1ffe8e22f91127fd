/*
 * String codes for document types and link types, gathered in an interface so any class can read
 * them as EnumTypes.NAME. Interface fields are implicitly public, static and final.
 */
package com.priretec.courier.ext.specification;

public interface EnumTypes {

	/**
	 * Document type codes. REGKKON, PURCHASECARD, SPECIFICATION and CONSDEMAND reuse the same
	 * string as a link type below, so one code can name both a document type and a link kind.
	 */
	static final String DOC_TYPE_CONTRACT = "REGKKON";
	static final String DOC_TYPE_AGREEMENT = "AGREEMENT";
	static final String DOC_TYPE_DEMAND = "DEMANDREGKKON";
	static final String DOC_TYPE_DECISIONFINAL = "DECISIONFINAL";
	static final String DOC_TYPE_PLANCONTEST = "PLANCONTEST";
	static final String DOC_TYPE_SPECIFICATION = "SPECIFICATION";
	static final String DOC_TYPE_CONSDEMAND = "CONSDEMAND";
	static final String DOC_TYPE_CONSPURCHASE = "CONSPURCHASE";
	static final String DOC_TYPE_PURCHASECARD = "PURCHASECARD";

	/**
	 * Link type codes. Of these, SpecificationTools reads only LINK_TYPE_SPECIFICATION, to link a
	 * specification to its source document.
	 */
	static final String LINK_TYPE_ISREGKKONAGREEMENT = "ISREGKKONAGREEMENT";
	static final String LINK_TYPE_CONTRACT = "REGKKON";
	static final String LINK_TYPE_ADDITION_CONTRACT = "ADDAGREEMENT";
	static final String LINK_TYPE_SLAVE_CONTRACT = "SLAVECONTRACT";
	static final String LINK_TYPE_SLAVE_DEMAND = "SLAVEDEMAND";
	static final String LINK_TYPE_ISDFREGKKON = "ISDFREGKKON";
	static final String LINK_TYPE_ISDFDEMANDREGKKON = "ISDFDEMANDREGKKON";
	static final String LINK_TYPE_ISPURCHASEDECISION = "ISPURCHASEDECISION";
	static final String LINK_TYPE_PURCHASECARD = "PURCHASECARD";
	static final String LINK_TYPE_SPECIFICATION = "SPECIFICATION";
	static final String LINK_TYPE_CONSDEMAND = "CONSDEMAND";
	
}
