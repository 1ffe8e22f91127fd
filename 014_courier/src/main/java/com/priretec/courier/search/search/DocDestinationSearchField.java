package com.priretec.courier.search.search;

/**
* Поле поиска по отправленному пакету документа
*
*/
public class DocDestinationSearchField extends SearchField {
	public DocDestinationSearchField() {
		super("Отправленный пакет", null, "getSentPacket", true);
	}

	/**
	 * Returned regardless of the constructor arguments, so every instance reports this same name.
	 */
	@Override
	String getName() {
		return "Doc.SentPacket";
	}
	
}
