/*
 * Receives the end of an edit, either a cancel or a new item.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.NamedObject;

public interface IOwner {
	
	public void cancel();
	
	public void addItem(NamedObject item);
	
}
