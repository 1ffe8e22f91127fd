/*
 * Same search as the parent, but it never creates documents. When no document exists for the year,
 * createDocument only shows a message, so findOrCreate returns false.
 */
package com.priretec.courier.action.handlers.search;

/**
 * Поиск графика платежа.
 */
class SearchQuarterPayment extends SearchDocumentByContractNumberAndYear {

	private static final String TITLE = "Поиск графика платежа"; 

	SearchQuarterPayment(){
		super();
		setTitle(TITLE);
	}
	
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.AbstractSearch#createDocument()
	 */
	@Override
	protected void createDocument() throws Exception {
		// fill is never reached, since only the replaced base createDocument calls it.
		showMessage(getDocType(), "Нельзя создать \"{0}\" для контракта {1} за {2} год.");
	}
	/* (non-Javadoc)
	 * @see com.priretec.courier.action.handlers.search.AbstractSearch#fill()
	 */
	@Override
	protected void fill() throws Exception {
		// заглушка.
	}
	
}
