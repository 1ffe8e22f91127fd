/*
 * Read-only pair of a message title and its text.
 */
package com.priretec.courier.ext.process.consolidation.config;

public interface IMessage {
	
	public String getTitle();
	
	public String getText();
}
