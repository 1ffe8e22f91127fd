/*
 * Base split pane for search screens, with a folder tree on one side and subclass content added by
 * initComponents. The constructor builds and registers the FolderPanel, routes its tree selection
 * events to treeSelectionChanged and resolves the search action before it calls initComponents.
 * Subclasses can therefore use folderPanel, menuComponentsHolder and searchAction there.
 * getDocSelectCriteria turns the tree selection into document select criteria, which subclasses
 * extend.
 */
package com.priretec.courier.search.search;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.search.ISearchAble;
import com.priretec.courier.search.ISearchActionAccess;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.courier.view.browsetree.SubGroupTreeNode;
import com.priretec.ui.StateableSplitPane;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;

import java.beans.EventHandler;
import java.util.List;

import javax.swing.Action;
import javax.swing.event.TreeSelectionListener;

public abstract class SearchPanel extends StateableSplitPane
  implements ISearchReactionContent, ISearchAble
{
  private static final long serialVersionUID = 4095071106986336487L;
  /**
   * Name under which the search action is fetched from menuComponentsHolder.
   */
  protected static String SEARCH_ACTION = "RunSearchAction";
  protected FolderPanel folderPanel;
  protected MenuComponentsHolder menuComponentsHolder;
  protected ActionList aList;
  protected Action searchAction;

  protected SearchPanel(ISearchActionAccess acc, MenuComponentsHolder menuComponentsHolder, List<LocalOrg> orgs, String groupingMenuManagerId)
  {
    super(1, true);

    this.folderPanel = new FolderPanel(acc, orgs, groupingMenuManagerId);
    getStateableHolder().registryStateable(this.folderPanel, "FolderPanel");
    // The listener calls treeSelectionChanged by name through reflection, so renaming that method
    // breaks the listener when an event fires, not at compile time.
    this.folderPanel.addTreeSelectionListener(
      EventHandler.create(TreeSelectionListener.class, 
      this, "treeSelectionChanged"));

    this.menuComponentsHolder = menuComponentsHolder;
    this.searchAction = getAction(acc, SEARCH_ACTION);
    // This runs inside the superclass constructor, so subclass field initializers are applied only
    // after it returns and would overwrite anything it set.
    initComponents();
  }

  protected abstract void initComponents();

  public abstract void treeSelectionChanged();

  public List<Folder> getSelectedFolders()
  {
    return this.folderPanel.getSelectedFolders();
  }

  public ActionList getActionList()
  {
    // The list is built once, and later calls return the same list holding only searchAction.
    if (this.aList == null) {
      this.aList = new ActionList();
      this.aList.addAction(this.searchAction);
    }
    return this.aList;
  }

  public ActionList getToolbarActionList()
  {
    return getActionList();
  }

  public DocSelectCriteria getDocSelectCriteria()
    throws Exception
  {
    ISelectCriteriaTreeNode selectedNode = this.folderPanel.getSelectedNode();
    DocSelectCriteria selectCriteria;
    // A subgroup node supplies its own criteria, nested ones included. Any other node yields a
    // folder condition on the current folder, widened to subfolders when the panel's flag is set.
    if ((selectedNode instanceof SubGroupTreeNode)) {
      selectCriteria = (DocSelectCriteria)selectedNode.getSelectCriteriaWithNested();
    }
    else {
      selectCriteria = new DefaultSelectCriteria();
      boolean includeSubFolders = this.folderPanel.isIncludeSubFolders();
      FoldersSelectCondition foldersSelectCondition = 
        new FoldersSelectCondition(this.folderPanel.getCurrentFolder(), 
        includeSubFolders);

      selectCriteria.addSelectCondition(foldersSelectCondition);
    }

    return selectCriteria;
  }

  public Folder getCurrentFolder()
  {
    return this.folderPanel.getCurrentFolder();
  }

  public Action getPrintAction(IActionAccess acc)
  {
    return getAction(acc, "PrintAction");
  }

  public Action getAction(IActionAccess acc, String aName)
  {
    return this.menuComponentsHolder.getAction(acc, aName);
  }

  protected String getPartPrefix(String part, String localPart)
  {
    return new StringBuffer(part).append(localPart).toString();
  }

  public void dispose() {
    this.folderPanel.dispose();
  }
}
