/*
 * Declares the statistics file transport: a display name passed to the superclass, a fixed system
 * name, and a new StatFileAccessContext or StatFileTransport on each call.
 */
package com.priretec.courier.si.transport.file;

import com.priretec.courier.pd.transport.TransportType;

public class StatFileTransportType extends TransportType {

	public StatFileTransportType(){
		super("Файловый обмен для Статистики");
	}
	
	public boolean isCanBeDUNed(){
		return false;
	}
	
	public boolean isPasswordNeeded(){
		return false;
	}

	public FileAccessContext getDefaultContext(){
		return new StatFileAccessContext();
	}
	
	public String getSystemName() {
		return "StatFileTransport";
	}

	
	public StatFileTransport getTransport() {
		return new StatFileTransport();
	}
}
