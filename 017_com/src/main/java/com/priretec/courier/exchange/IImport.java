/*
 * Contract for import plug-ins: init takes the XML config element, and importDoc returns an int.
 */
package com.priretec.courier.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import org.w3c.dom.Element;

public interface IImport {
	public void init(Element xnode) throws Exception;
	public int importDoc(IProgressIndicator pi) throws Exception; 
}
