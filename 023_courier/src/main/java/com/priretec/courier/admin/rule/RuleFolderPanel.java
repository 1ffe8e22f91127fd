/*
 * Splits the view vertically, with a folder tree on top and a table of the selected folder's rules
 * below. Selecting a tree node runs the inner listener, which loads that folder's rules through
 * RuleByFolder.getList and hands them to the table. The table reads the same currentFolder field
 * when it opens its add or edit dialogs. Saving and restoring state pass through to both panes and
 * add the divider position under the key part plus ".divider".
 */
package com.priretec.courier.admin.rule;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.view.foldertree.DesktopTreeView;
import com.priretec.courier.view.foldertree.FolderTreeNode;
import com.priretec.ui.IReactionContent;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.ActionList;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Two-pane view of folders and tightly integrated content.
 * The top pane is a desktop tree.
 * The bottom pane lists the rules of the selected folder.
 *
 */
class RuleFolderPanel extends javax.swing.JSplitPane implements IReactionContent, com.priretec.ui.IStateable
{
	private static final long serialVersionUID = 2694907839841056011L;
	private DesktopTreeView treeView;


    private List<RuleByFolder> listRuleDoc;

    private RuleListView<RuleByFolder> ruleDocListView;

    /**
     * Set only by the selection listener and read by RuleDocList.getFolder; null until a node that
     * carries a folder is selected.
     */
    private Folder currentFolder;


    public RuleFolderPanel(List<LocalOrg> localOrgs) throws Exception 
    {
        super();
        // The tree goes first because createTableRuleDocPanel does not depend on it.
        add(createTreeFolderPanel(localOrgs), TOP);
        add(createTableRuleDocPanel(), BOTTOM);
    }


    private JComponent createTreeFolderPanel(List<LocalOrg> localOrgs)
    {
        treeView = new DesktopTreeView();
        treeView.setVisibleRowCount(10);
        treeView.addTreeSelectionListener(new FolderSelectionListener());
        // Organisations are applied only for a non-empty list; a null or empty list leaves the
        // tree as created.
        if (localOrgs != null && localOrgs.size() > 0) {
        	treeView.setLocalOrgs(new java.util.Vector<LocalOrg>(localOrgs));
        }
        return new JScrollPane(treeView);
    }

    
    private JComponent createTableRuleDocPanel() throws Exception
    {
    	DBMS  dbms = Session.getCoreManager().getDBMS();
        ruleDocListView = new RuleDocList(dbms);
        // Loaded while currentFolder is still null, because no node can have been selected during
        // construction.
        ruleDocListView.setList(
            listRuleDoc = RuleByFolder.getList( currentFolder ));
        return ruleDocListView;
    }


    public void saveState(Properties prop, String part) 
    {
        if( treeView != null )        	
            treeView.saveState(prop, part);
        if( ruleDocListView != null )
            ruleDocListView.saveState(prop, part);
        int location = getDividerLocation();
        prop.setProperty( part+".divider", Integer.toString(location));
    }


    /**
     * Restore UI state. It is valid to restore state after the object
     *  has been created.
     */
    public void restoreState(Properties prop, String part)
    {
    	if( treeView != null )
    		treeView.restoreState(prop, part);
    	if( ruleDocListView != null )
    		ruleDocListView.restoreState(prop, part);

        try {
            String location = prop.getProperty(part+".divider");
            // A missing property gives null, and parseInt then throws, as it does for non-numeric
            // text; either way the catch puts the divider in the middle.
            int loc = Integer.parseInt(location);
            setDividerLocation(loc);
        } catch( Exception exc ) {
            setDividerLocation( 0.5 );
        }
    }


    public ActionList getActionList()
    {
        // ruleDocListView is always created in the constructor, so this is non-null once the
        // object exists.
        return ruleDocListView.getActionList();
    }


	public void setLocalOrgList(List<LocalOrg> localOrgList)
	{
        // Expects a non-null list, which is copied into a new Vector on each call.
        treeView.setLocalOrgs(new java.util.Vector<LocalOrg>(localOrgList));
	}


	
	class FolderSelectionListener implements TreeSelectionListener
    {
        public void valueChanged(TreeSelectionEvent e)
        {
            FolderTreeNode treeNode = treeView.getFolderTreeNode(e.getPath());
            Folder folder = treeNode.getFolder();

            // Reselecting the current folder does nothing, and neither does moving between
            // folderless nodes while no folder is current. A folderless node selected after a
            // folder resets currentFolder to null and reloads.
            if( folder == null ) {
                if( currentFolder == null ) return;
            } else if( folder.equals(currentFolder) )
                return;

            try {
            	// currentFolder is assigned before getList runs. If getList throws, currentFolder
            	// already names the new folder while the table is emptied below.
            	listRuleDoc = RuleByFolder.getList(
                    currentFolder = folder);
            } catch( Exception exc ) {
                Msg.logStackTrace(exc);
                MsgBox.showErrorMessage(
                		"Ошибка получения списка операций в папке", exc);
                // On failure the table is cleared rather than left showing the previous folder's
                // rules.
                listRuleDoc = new ArrayList<RuleByFolder>(0);
            }
            ruleDocListView.setList(listRuleDoc);
        }
    }


    
    
    
    /**
     * Exists so that getFolder returns the panel's currentFolder, which createDialog passes to the
     * rule property dialog as its owner.
     */
    private class RuleDocList extends RuleListView<RuleByFolder>
    {
		private static final long serialVersionUID = 1543732843847317758L;

		public RuleDocList(DBMS dbms) throws Exception
		{
			super(RuleByFolder.class, dbms);
        }


		@Override
		public Folder getFolder() 
		{
			return currentFolder;
		}
		

    }

}
