/*
 * Export contract extended to take documents from an iterator with a stated size, and to accept a
 * listener.
 */
package com.priretec.courier.exchange;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.Iterator;

public interface IIteratorExport extends IExport {
	public String exportDocs(IProgressIndicator pi, Iterator i,int size) throws Exception; 
	public void setExportListener(IExportListener listener);	
}
