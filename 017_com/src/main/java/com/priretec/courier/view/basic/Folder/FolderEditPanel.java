/*
 * Shows an organization's folder tree in a scroll pane and, in edit mode, adds a vertical toolbar
 * and key bindings for folder edit actions. The constructor reads the current user's folder access
 * list, builds the tree on a FolderTreeModel with FolderTreeCellRenderer, selects the root and
 * expands every row. Each selection change re-enables the actions: action 0 always, the rest only
 * when the access list allows editing that folder and enableByFolder accepts the action index.
 * FolderEditActions receives the panel itself, and change notifications are turned into model
 * events through getPathForFolder.
 */
package com.priretec.courier.view.basic.Folder;

import com.priretec.courier.basic.AbstractFolder;
import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.StateableJTree;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class FolderEditPanel extends JPanel implements IFolderView
{

	/**
	 * Stays null if the lookup fails; the selection listener then disables every action except
	 * action 0.
	 */
	private FolderACL acl;
	
	private StateableJTree tree;
	
	private FolderTreeModel model;
	
	private FolderEditActions actions;
	
	public FolderEditPanel(Org org, boolean edit)
	{
		setLayout(new BorderLayout());
		
		actions = new FolderEditActions(this);
		// Actions start disabled and are switched on by the first selection event.
		actions.enableAll(false);
		
		// determine user rights
		try {
		 acl = FolderACL.getFolderACL(DBMS.getSystemDBMS(), User.getCurrentUser());
		}
		catch(Exception e) {
			// On failure the panel is still built, with acl left null.
			Msg.message(
				Msg.ALERT, 
				"Не удалось определить права доступа для текущего пользователя: "+User.getCurrentUser()
			);
			Msg.logStackTrace(e);
		}
	
		// The org must be a LocalOrg, or this cast throws ClassCastException.
		model = new FolderTreeModel((LocalOrg) org);
		tree = new StateableJTree(model);
		DefaultTreeCellRenderer render = new FolderTreeCellRenderer();
		// Leaf folders use the closed-folder icon, so an empty folder is drawn like any other
		// folder.
		render.setLeafIcon(render.getClosedIcon());
		tree.setCellRenderer(render);
		// A row height of 0 lets the renderer set each row's height.
		tree.setRowHeight(0);
		// Listeners are added before the root is selected below, so that first selection already
		// sets the action states.
		tree.addTreeSelectionListener(new FolderSelectionListener());
		tree.addMouseListener(new FolderMouseListener());
		
		add(new JScrollPane(tree));
		// Without edit mode there is no toolbar or key binding, but selection still updates the
		// action states.
		if(edit){
		add(createToolBar(), BorderLayout.EAST);
		actions.registerKeyActions(tree);
		}
		tree.setSelectionPath(getPathForFolder(((LocalOrg)org).getRootFolder()));
		
		expandAll();
	}


	public IFolder getRootFolder() 
	{
		return (IFolder) model.getRoot();
	}
	
	public Window getParentWindow()
	{
		return UITools.getComponentOwner(this);
	}

	public IFolder reload() 
	{
		IFolder root = null;
		
		try {
			// On failure the error is shown, null is returned and the org keeps its previous root.
			root = RootFolder.reloadRoot(model.getOrg());
			model.getOrg().setRootFolder((RootFolder) root);
		} 
		catch (Exception e) {
			MsgBox.showErrorMessage(this, "Неудалось восстановление: ", e);
		}
		
		return root;
	}

	public IFolder createFolder() 
	{
		// The folder is only built here, not stored; if the "Default" type lookup fails, the type
		// stays unset.
		Folder newFolder = new Folder();
		
		try {
			newFolder.setType(
				FolderType.getFolderTypeBySystemName("Default")
			);
		}
		catch(Exception e) {
			Msg.logStackTrace(e);
		}
		
		return newFolder;
	}

	public IFolder getCurrentFolder() 
	{
		return getSelectedFolder();
	}
	
	public void expandAll()
	{
		int rows = 0;
		// Expanding a row adds its children to the row count, so nested rows are reached too; for
		// example, a root with two children goes from 1 row to 3, and rows 1 and 2 are then
		// expanded.
		while(rows != tree.getRowCount()) {
			tree.expandRow(rows++);
		}
	}

	public void selectFolder(IFolder folder) 
	{
		tree.setSelectionPath(getPathForFolder(folder));
	}
	
	public void folderStructureChanged(IFolder folder) 
	{
		// This fires a structure change for the folder's node, not only a value change.
		model.nodeChanged(getPathForFolder(folder));
	}
	
	public void folderValueChanged(IFolder folder, Object value)
	{
	   model.valueForPathChanged(getPathForFolder(folder),value);
	}
	
	protected JComponent createToolBar()
	{
		IconToolBar bar = new IconToolBar(SwingConstants.VERTICAL);
		bar.setFloatable(false);
		actions.getEditActions().addToToolBar(bar);
		
		return bar;
	}
	
	protected IFolder getSelectedFolder()
	{
		TreePath path = tree.getSelectionPath();
		return (IFolder) path.getLastPathComponent();
	}
	
	protected TreePath getPathForFolder(IFolder folder)
	{
		// Counts the folder plus its ancestors, then fills the array from the end; for a child of
		// the root, count is 2, so folders[1] is the child and folders[0] the root.
		int count = 0;
		IFolder tmp = folder;
		while(tmp != null){
			tmp = tmp.getParentFolder();
			count++;
		}
		TreePath path = null;
		IFolder[] folders = new IFolder[count];
		count --;
		while(count >= 0 && folder != null){
			folders[count] = folder;
			folder = folder.getParentFolder();
		    count--;
		}
    	path = new TreePath(folders);
	
		return path;
	}
	

	/**
	 * id is the action index. Ids 3 to 5 throw NullPointerException on the root, whose parent is
	 * null, and return false. Id 8 is always false; ids without a case are always true.
	 */
	private boolean enableByFolder(int id, AbstractFolder folder)
	{
		IFolder parent;
		
		try {
			parent = folder.getParentFolder();
			
			switch(id) {

				case 1: 
					 return parent != null;
				case 2: 
					 return !isSystem(folder);
				case 3:
					 return parent.getIndex(folder) > 0;
				case 4:	
				     return parent.getIndex(folder) < parent.getChildCount() - 1;
				case 5:
					 return parent.getIndex(folder) > 0;
				case 6:
					 return (parent != null && parent.getParentFolder() != null);
				case 8: 
					 return false; 
				default: return true;
			}
		}
		catch(Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Returns false when the folder is not a Folder or reading its type throws.
	 */
	private boolean isSystem(IFolder folder)
	{
		try {
			return ((Folder) folder).getType().isSystem();
		}
		catch(Exception e) {
			return false;
		}
	}
	
	class FolderMouseListener extends MousePopupAdapter
	{

		
		public void mousePopup(MouseEvent evt) 
		{

			final int selRow = tree.getRowForLocation(evt.getX(), evt.getY());
			final ActionList popupActions = actions.getPopUpActions();
			
			// getRowForLocation gives -1 for a click outside any row, so no menu is shown.
			if(popupActions != null && selRow != -1) {
				// Selecting the clicked row first makes the popup act on that folder and refreshes
				// the action states.
				tree.setSelectionRow(selRow);
				JPopupMenu menu = new JPopupMenu();
				popupActions.addToPopupMenu(menu);
				menu.pack();
				menu.show(tree, evt.getX(), evt.getY());
			}
		}
		
	}
	
	class FolderSelectionListener implements TreeSelectionListener
	{
		
		public void valueChanged(TreeSelectionEvent e) 
		{
			
			if( actions != null)
			{
				 TreePath path;
				 
				path = e.getNewLeadSelectionPath();
				 if(path != null) {
				 Folder folder = (Folder) path.getLastPathComponent();
				 boolean enable = (acl != null && acl.allowTreeEdit(folder));
				
				 // enable general actions
				 actions.enableAction(0, true);
				
				 // enable actions by folder
				 for(int i = 1; i < actions.getActionCount(); i++) {
					actions.enableAction(i, enable && enableByFolder(i, folder));
				 }
				 
				 }else {
					 // A cleared selection disables every action, including action 0.
					 actions.enableAll(false);
				 }
			}
		}
	}


}
