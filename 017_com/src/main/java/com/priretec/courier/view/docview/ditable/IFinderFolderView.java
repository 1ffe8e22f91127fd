package com.priretec.courier.view.docview.ditable;

/**
 * Implemented by components that can locate a folder view. Callers must handle a null result.
 */
public interface IFinderFolderView
{
	
	/**
	 * Returns info about folder
	 * 
	 * @return found folder-view if exists and can give info about folder, else null
	 */
	IFolderView findFolderView();

}
