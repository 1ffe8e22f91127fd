/*
 * Maps a document type's system name, ignoring case, to a search: QUARTERPAYMENT gives
 * SearchQuarterPayment and PAYMENT gives SearchPayment, each bound to that type. A null type or
 * any other name yields null.
 */
package com.priretec.courier.action.handlers.search;

import com.priretec.courier.doc.DocType;

public class FactorySearch {
	private static final String TYPE_PAYMENT = "PAYMENT";
	private static final String TYPE_QUARTERPAYMENT = "QUARTERPAYMENT";
	
	public ISearch createSearch(String type) throws Exception{
		DocType docType = DocType.getTypeForSystem(type);
		return createSearch(docType);
	}
	
	public ISearch createSearch(DocType type) throws Exception{
		ISearch search = null;
		if(type!=null){
			String name = type.getSystemName();
			if(name.equalsIgnoreCase(TYPE_QUARTERPAYMENT)){
				search = new SearchQuarterPayment();
			}else if(name.equalsIgnoreCase(TYPE_PAYMENT)){
				search = new SearchPayment();
			}
			if(search!=null){
				search.setDocType(type);
			}
		}
		return search;
	}
}
