/*
 * A Swing panel where the user picks one folder in a browse tree to search in, with a checkbox to
 * also search its subfolders. The constructor builds the tree for the given organisations and
 * registers the search action access as a selection listener. getSelectedFolders turns the
 * selection into a list: the chosen folder, plus every descendant when the checkbox is ticked. The
 * checkbox and the tree state are saved and restored under keys prefixed with the caller's part
 * name. dispose releases the tree's resources.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.basic.IFolder;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.view.browsetree.BrowseTreeModel;
import com.priretec.courier.view.browsetree.BrowseTreeView;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.IStateable;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Панель выбора папки для обыскивания
 *
 */
public class FolderPanel extends JPanel implements IStateable
{
    private static final long serialVersionUID = -1290770740327987058L;
    private BrowseTreeView treeView;
    private JCheckBox includeChildren = new JCheckBox("включая подпапки");
    private Properties prop;
    private String part;

    public FolderPanel(ISearchActionAccess acc, List<LocalOrg> _orgs, String groupingMenuManagerId)
    {
        super();

        setLayout(new BorderLayout());
        setBorder(new TitledBorder(new EtchedBorder(), "Искать в"));

        BrowseTreeModel browseTreeModel = new BrowseTreeModel(groupingMenuManagerId);
        treeView = new BrowseTreeView(browseTreeModel);

        // The root node is shown only when exactly one organisation is passed; with zero or
        // several organisations it is hidden.
        treeView.setRootVisible(_orgs.size() == 1);
        treeView.setLocalOrgs(_orgs);

        // acc is notified of every selection change in the tree, so it learns when the chosen
        // search folder changes.
        treeView.addTreeSelectionListener(acc);
        JPanel treePanel = new JPanel(new BorderLayout());
        treePanel.setBorder(new EtchedBorder());
        treePanel.add(new JScrollPane(treeView));

        JPanel checkPanel = new JPanel(new BorderLayout());
        checkPanel.setBorder(new EtchedBorder());
        checkPanel.add(includeChildren);

        add(treePanel, BorderLayout.CENTER);
        add(checkPanel, BorderLayout.SOUTH);
    }

    /**
     * Returns null when the last path component is not an ISelectCriteriaTreeNode, because the
     * cast failure is caught; a folder node may itself yield null.
     */
    private Folder getFolder(TreePath path)
    {
        Folder result = null;
        try
        {
            result = ((ISelectCriteriaTreeNode) path.getLastPathComponent()).getFolder();
        }
        catch (ClassCastException e) // Узел не является узлом с папкой.
        {
        }
        return result;
    }

    /**
     * Returns null when nothing is selected or when the selected node carries no folder.
     */
    public Folder getCurrentFolder()
    {
        Folder folder = null;
        TreePath path = treeView.getSelectionPath();
        if (null != path)
            folder = getFolder(path);
        return folder;
    }

    void addTreeSelectionListener(TreeSelectionListener selectionListener)
    {
        treeView.addTreeSelectionListener(selectionListener);
    }

    void removeTreeSelectionListener(TreeSelectionListener selectionListener)
    {
        treeView.removeTreeSelectionListener(selectionListener);
    }
    
    /**
     * Unlike getCurrentFolder, this cast is not guarded, so a selected node of another type throws
     * ClassCastException; with no selection it returns null.
     */
    public ISelectCriteriaTreeNode getSelectedNode()
    {
        return (ISelectCriteriaTreeNode) treeView.getLastSelectedPathComponent();
    }
    
    /**
     * With part "Search", the tree is stored under the prefix "Search.TreeView" and the checkbox
     * under "Search.IncludeSubFolders" as "true" or "false".
     */
    public void saveState(Properties props, String part)
    {
        treeView.saveState(props, part+".TreeView");
        props.setProperty(part+".IncludeSubFolders", ""+includeChildren.isSelected());
    }

    public void restoreState(Properties props, String part)
    {
        this.prop = props;
        this.part = part;

        // A missing key defaults to "true", so subfolders are included by default; any value other
        // than "true", in any letter case, unticks the box.
        String s = prop.getProperty(part + ".IncludeSubFolders", "true");
        includeChildren.setSelected(s.equalsIgnoreCase("true"));

        treeView.restoreState(prop, part + ".TreeView");
        // The expand handler is attached here rather than in the constructor, so expansion
        // handling starts only once restoreState has run.
        treeView.addTreeWillExpandListener(new BrowseTreeView.ExpandHandler());
    }

    public void dispose()
    {
        treeView.cleanup();
    }

    public boolean isIncludeSubFolders()
    {
        return includeChildren.isSelected();
    }

    /**
     * The list is empty when no folder is selected. Otherwise the selected folder comes first,
     * then its descendants in depth-first order: for A with children B (child C) and D, the result
     * is [A, B, C, D].
     */
    public List<Folder> getSelectedFolders()
    {
        List<Folder> result = new ArrayList<Folder>();
        Folder currentFolder = getCurrentFolder();
        if (currentFolder != null)
        {
            result.add(currentFolder);
            if (isIncludeSubFolders())
                addFolders(result, currentFolder); // Добавляем подпапки
        }
        return result;
    }

    /**
     * Recurses once per tree level. Each subfolder is cast to Folder, so a subfolder of another
     * IFolder type throws ClassCastException.
     */
    private void addFolders(List<Folder> result, Folder folder)
    {
        List<IFolder> subfolders = folder.getSubFolders();
        for (Iterator<IFolder> itFolder = subfolders.iterator(); itFolder.hasNext();)
        {
            Folder subFolder = (Folder)itFolder.next();
            result.add(subFolder);
            addFolders(result, subFolder);
        }
    }

}
