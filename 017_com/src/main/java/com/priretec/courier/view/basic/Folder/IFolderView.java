/*
 * Operations that folder edit actions use on a folder tree view: its window, its root and current
 * folder, new folders, reloading, selection and change notices.
 */
package com.priretec.courier.view.basic.Folder;

import com.priretec.courier.basic.IFolder;

import java.awt.Window;

public interface IFolderView 
{
	
	public Window getParentWindow();

	public IFolder reload();

	public IFolder getCurrentFolder();
	
	public IFolder getRootFolder();
		
	public IFolder createFolder();
	
	public void expandAll();
	
	public void selectFolder(IFolder folder);
	
	public void folderStructureChanged(IFolder folder);
	
	public void folderValueChanged(IFolder folder, Object value);
}
