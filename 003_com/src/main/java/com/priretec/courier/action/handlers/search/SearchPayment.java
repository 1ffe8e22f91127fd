/*
 * Contract-number and year search titled for payment plans; all behaviour is inherited unchanged.
 */
package com.priretec.courier.action.handlers.search;

/**
 * Поиск плана платежа.
 */
class SearchPayment extends SearchDocumentByContractNumberAndYear {
    
	private static final String TITLE = "Поиск плана платежа"; 

	SearchPayment(){
		super();
		setTitle(TITLE);
	}
}
