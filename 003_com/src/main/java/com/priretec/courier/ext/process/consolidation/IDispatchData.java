/*
 * String constants naming document types, link types and document fields used in consolidation
 * dispatch, plus one state number.
 */
package com.priretec.courier.ext.process.consolidation;

interface IDispatchData
{
	//Типы документов.
	String DOC_PURCHASE = "CONSPURCHASE";
	String DOC_DEMAND = "CONSDEMAND";
	String DOC_AGREEMENT = "AGREEMENT";
    
	String LINK_DEMAND = "CONSDEMAND";
	String LINK_OLDCOPY = "OLDCOPY";
	
	//Поля документов.
	String DOC_FIELD_STAGE = "StepCons";
	String DOC_FIELD_CENTER = "Centre";
	String DOC_FIELD_CLIENTCODE = "ClientCode";
	String DOC_FIELD_DATE_END_CONS = "DateEndCons";
	String DOC_FIELD_NAME_PURCHASE = "NamePurchase";
	String DOC_FIELD_PROC = "PROCNUMBERSYSTEM";

	//Спецификации.
	String DOC_SPECIFICATION = "SPECIFICATION";
	String LINK_SPECIFICATION = "SPECIFICATION";
	
	int STATE_OLDCOPY = 0x24;
}
