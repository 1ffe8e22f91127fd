/*
 * Adapts an organization's folder hierarchy to Swing's TreeModel by passing each query to IFolder,
 * with its root read from the org on every call. Any exception gives a safe value, so a failing
 * folder is shown as a leaf with no children. Change notices are sent to registered listeners
 * through two methods that the edit panel calls.
 */
package com.priretec.courier.view.basic.Folder;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.LocalOrg;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class FolderTreeModel implements TreeModel
{
	

	/**
	 * Stores class and listener pairs, which the fire methods walk backwards two entries at a
	 * time.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	
    private LocalOrg org;

	public FolderTreeModel(LocalOrg org)
	{ 
		this.org = org; 
	}

	public LocalOrg getOrg()
	{ 
		return org; 
	}

	public Object getRoot()
	{ 
		return org.getRootFolder(); 
	}

	public int getChildCount(Object parent)
	{
		try {
			return ((IFolder) parent).getChildCount();
		}
		catch(Exception e) { 
			return 0; 
		}
	}

	public boolean isLeaf(Object node)
	{
		try {
		    return ((IFolder) node).getChildCount() == 0;
		}
		catch(Exception e) {
			return true;
		}
	}

	public Object getChild(Object parent, int index)
	{
		try {
			return ((IFolder) parent).getChildAt(index);
		}
		catch(Exception e) {
			return null;
		}
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		try {
			return ((IFolder) parent).getIndex((IFolder) child);
		}
		catch(Exception e) { 
			// A failing lookup reports index 0, the first child.
			return 0; 
		}
	}

	/**
	 * newValue is not passed to any folder; listeners are only told that the node at path changed,
	 * with no child indices.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
		 Object[] listeners = listenerList.getListenerList();
		 TreeModelEvent e = new TreeModelEvent(this, 
				 path,  null, null); 
		 for (int i = listeners.length-2; i>=0; i-=2) {
	     if (listeners[i]==TreeModelListener.class) {

	      ((TreeModelListener)listeners[i+1]).treeNodesChanged(e);;
	 
	         }
	      }
		
	}
	
	/**
	 * Despite the name, this fires treeStructureChanged, so views reload the whole subtree under
	 * the last path component.
	 */
	public void nodeChanged(TreePath path)
	{
	
		 Object[] listeners = listenerList.getListenerList();
		 TreeModelEvent e = new TreeModelEvent(this, 
				 path, null, new Object[] {path.getLastPathComponent()}); 
		 for (int i = listeners.length-2; i>=0; i-=2) {
	     if (listeners[i]==TreeModelListener.class) {

	      ((TreeModelListener)listeners[i+1]).treeStructureChanged(e);
	 
	         }
	      }
		
	}

	public void addTreeModelListener(TreeModelListener l) 
	{
		listenerList.add(TreeModelListener.class, l);
	}
	public void removeTreeModelListener(TreeModelListener l) 
	{
		listenerList.remove(TreeModelListener.class, l);
	}


}
