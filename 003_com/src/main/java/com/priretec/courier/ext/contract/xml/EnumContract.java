/*
 * Holds the string codes shared by the contract creators and ToolsContract. Document types are
 * passed to makeNewDocument and to searches, link types to makeLink and to father or child
 * lookups, and field and column names are read from documents.
 */
package com.priretec.courier.ext.contract.xml;

public interface EnumContract {
	/**
	 * DOC_TYPE_CONTRACT and LINK_TYPE_CONTRACT share the value REGKKON but are used apart, one as
	 * a document type and the other as a link type.
	 */
	public static final String DOC_TYPE_CONTRACT = "REGKKON";
	/**
	 * ToolsContract.findOwnerContract still accepts a contract whose agreement father has this
	 * type.
	 */
	public static final String DOC_TYPE_CONTRACT_OLD = "REGKKONOLD";
	public static final String DOC_TYPE_AGREEMENT = "AGREEMENT";
	public static final String DOC_TYPE_DEMAND_AGREEMENT = "DEMANDAGREEMENT";
	public static final String DOC_TYPE_DEMAND = "DEMANDREGKKON";
	public static final String DOC_TYPE_DECISIONFINAL = "DECISIONFINAL";
	public static final String DOC_TYPE_CANCEL = "CANCEL";
	public static final String DOC_TYPE_FAILURE_ACT = "FAILURE_ACT";

	public static final String LINK_TYPE_CONTRACT = "REGKKON";
	public static final String LINK_TYPE_ADDITION_CONTRACT = "ADDAGREEMENT";
	public static final String LINK_TYPE_SLAVE_CONTRACT = "SLAVECONTRACT";
	public static final String LINK_TYPE_SLAVE_DEMAND = "SLAVEDEMAND";
	public static final String LINK_TYPE_ISDFREGKKON = "ISDFREGKKON";
	public static final String LINK_TYPE_ISDFDEMANDREGKKON = "ISDFDEMANDREGKKON";
	public static final String LINK_TYPE_ISREGKKONAGREEMENT = "ISREGKKONAGREEMENT";
	public static final String LINK_TYPE_ISREGKKONDEMANDAGREEMENT = "ISREGKKONDEMANDAGREEMENT";
	public static final String LINK_TYPE_DECISIONFINAL = "DECISIONFINAL";
	public static final String LINK_TYPE_CANCEL = "CANCEL";
	public static final String LINK_TYPE_FAILURE_ACT = "FAILURE_ACT";

	public static final String TABLE_CONTRACT_CUSTOM = "RegKKon";
	public static final String TABLE_CONTRACT_PAYMENT = "PaymentStage";
	public static final String TABLE_DEMAND_CUSTOM = "DemandRegKKon";
	public static final String TABLE_DEMAND_PAYMENT = "DemandRegKKonPS";
	public static final String TABLE_DF_CUSTOM = "DecisionFinal";

	/**
	 * FIELD_RNK_FIRST is read from a demand by findFirstContract. FIELD_RNK is the field
	 * findContracts matches and generateContractNumber writes.
	 */
	public static final String FIELD_RNK_FIRST = "NumPrimCon";
	public static final String FIELD_RNK = "ReestNumCon";
	public static final String FIELD_AGREEMENT = "ADDNumber";
	public static final String FILL_TYPE_COPY = "Copy";
	public static final String FILL_TYPE_NEW = "New";
	public static final String DEFAULT_SUBJECT_TYPE = "2";

	public static final String COLUMN_DF_INN = "T_DF_INN";
	public static final String COLUMN_DF_RNK = "T_DF_RNK";
	public static final String COLUMN_DF_ADD = "T_DF_AddAgreement";
	public static final String COLUMN_DF_LOT = "T_DF_Counter";
	/**
	 * PROCNUMBERSYSTEM is read as a document field by ToolsContract.getProcNumber to tell which
	 * contracts share a procedure.
	 */
	public static final String COLUMN_DF_PROCNUMBER = "PROCNUMBERSYSTEM";
	public static final String COLUMN_DF_CONSNUMBER = "CONSPROCNUMBER";

	public static final String COLUMN_CONTRACT_LOT = "T_Counter_RegKKon";
}
