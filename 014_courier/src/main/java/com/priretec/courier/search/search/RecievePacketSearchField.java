/*
 * Search field for the incoming packet, whose getName maps it to Doc.RecievePacket.
 */
package com.priretec.courier.search.search;

public class RecievePacketSearchField extends SearchField {

	public RecievePacketSearchField() {
		super("Входящий пакет",null,"getRecievePacket",true);
	}
	@Override
	String getName() {
		return "Doc.RecievePacket";
	}
}
