/*
 * Lets a filter panel replace a child with a filter and report its center.
 */
package com.priretec.courier.filterui.editor;

import com.priretec.courier.filter.IFilter;

public interface IFilterUI extends ICenter {
	
	public void  setFilter(FocusableUI panel, IFilter filter);
	
	public int   getCenter();
	
}
