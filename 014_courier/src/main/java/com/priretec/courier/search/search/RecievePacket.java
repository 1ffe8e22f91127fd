/*
 * Holds one incoming packet name, returned unchanged by getPacketName.
 */
package com.priretec.courier.search.search;

public class RecievePacket {
	
	private String packetName;
	
	public RecievePacket(String packetName){
		this.packetName=packetName;
	}
	public String getPacketName(){
		return packetName;
	}
}
