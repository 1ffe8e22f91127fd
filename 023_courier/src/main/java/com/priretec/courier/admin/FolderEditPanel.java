/*
 * Provides a Swing panel for editing a folder tree: adding, renaming, deleting and reordering
 * folders, and saving a chosen folder's organisation structure. A DesktopTreeView shows the
 * folders, and its selection listener records the chosen path in currTreePath and enables only the
 * actions the current user's FolderACL and the folder's position allow. Each action dialog or
 * button changes the Folder objects and the database, then reloads the affected parent's
 * subfolders and refreshes the tree node. saveTreeState must run before a change and
 * restoreTreeState after it, so that expanded rows and the selection come back after the refresh;
 * moves also call swapTreeState between the two.
 */
package com.priretec.courier.admin;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.RootFolder;
import com.priretec.courier.doc.User;
import com.priretec.courier.rule.RuleType;
import com.priretec.courier.view.foldertree.DesktopTreeView;
import com.priretec.courier.view.foldertree.FolderTreeNode;
import com.priretec.ui.IconToolBar;
import com.priretec.ui.MousePopupAdapter;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IconAction;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

public class FolderEditPanel extends JComponent
{
  /**
   * Resource path passed to the icon actions of this panel; the move actions use their own icon
   * path instead.
   */
  private static String iconDir = "com/priretec/courier/image/";

  /**
   * Dialog title used only when FolderPropertyDlg is opened to create a new folder.
   */
  static final String ADD_FOLDER_TITLE =
     "\u0414\u043E\u0431\u0430\u0432\u043B\u0435\u043D\u0438\u0435 \u043D\u043E\u0432\u043E\u0439 \u043F\u0430\u043F\u043A\u0438";

  private DesktopTreeView treeView;
  /**
   * Path of the row last selected while editing is on; getSelectedNode and every action read it,
   * so the actions depend on the selection listener having set it.
   */
  private TreePath currTreePath;

  private Action saveFolderAction = new SaveFolderAction();
  private Action addFolderAction = new AddFolderAction();
  private Action propFolderAction = new PropertyFolderAction();
  private Action delFolderAction = new DelFolderAction();
  private Action moveUpFolderAction = new MoveUpFolderAction();
  private Action moveDownFolderAction = new MoveDownFolderAction();
  /**
   * Groups the actions that are switched on and off together; addFolderAction is left out so it
   * can be enabled on its own.
   */
  private ActionList  folderActions;

  /**
   * One character per visible row at the last save, '+' when expanded and '-' otherwise;
   * swapTreeState reorders it in place.
   */
  private String selectedRows;
  /**
   * Selected row at the last save, or -1 when nothing was selected.
   */
  private int selectedRow;
  private boolean edit;
  /**
   * Stays null if the access rights could not be read, and a null value makes every selection
   * disable editing.
   */
  private FolderACL acl;


  public FolderEditPanel(Vector orgs, boolean edit)
  {
    this.edit = edit;
    setLayout(new BorderLayout());

    // Adding the grouped actions to the toolbar after addFolderAction puts the add button first.
    folderActions = new ActionList();
    folderActions.addAction(propFolderAction);
    folderActions.addAction(delFolderAction);
    folderActions.addAction(moveUpFolderAction);
    folderActions.addAction(moveDownFolderAction);
    folderActions.addAction(saveFolderAction);


    treeView = new DesktopTreeView();
    treeView.setVisibleRowCount(10);
    treeView.addTreeSelectionListener(new FolderSelectionListener());
    treeView.addMouseListener(new FolderMouseListener());
    // An empty or null vector leaves the tree view's default organisations in place.
    if (orgs != null && orgs.size() > 0)
      treeView.setLocalOrgs(orgs);

    treeView.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    IconToolBar bar = new IconToolBar(1);
    bar.setFloatable(false);
    bar.add(addFolderAction);
    folderActions.addToToolBar(bar);

    try {
      // A failure here is reported and logged but does not stop the panel being built; the tree
      // simply stays read-only.
      acl = FolderACL.getFolderACL
          (DBMS.getSystemDBMS(), User.getCurrentUser());
    }
    catch(Exception ex) {
      Msg.message(Msg.ALERT,
          "\u041D\u0435 \u0443\u0434\u0430\u043B\u043E\u0441\u044C \u043E\u043F\u0440\u0435\u0434\u0435\u043B\u0438\u0442\u044C " +
          "\u043F\u0440\u0430\u0432\u0430 \u0434\u043E\u0441\u0442\u0443\u043F\u0430 \u0434\u043B\u044F " +
          "\u0442\u0435\u043A\u0443\u0449\u0435\u0433\u043E \u043F\u043E\u043B\u044C\u0437\u043E\u0432\u0430\u0442\u0435\u043B\u044F: " +
          User.getCurrentUser());
      Msg.logStackTrace(ex);
    }


    add(new JScrollPane(treeView), BorderLayout.CENTER);
    add(bar, BorderLayout.EAST);
  }

  /**
   * Saves, as XML through NewOrg, the organisation that owns the selected folder; any error is
   * shown in a message box rather than thrown.
   */
  private void saveFolderStructure()
  {
    Folder folder = getSelectedNode().getFolder();

    try {
      NewOrg.saveXML(folder.getOrgOwned());
    }
    catch(Exception e) {
      MsgBox.showErrorMessage(this,
        "\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 " +
        "\u0441\u043E\u0445\u0440\u0430\u043D\u0435\u043D\u0438\u0438 " +
        "\u0441\u0442\u0440\u0443\u043A\u0442\u0443\u0440\u044B \u043F\u0430\u043F\u043E\u043A: ",
        e);
    }
  }

  /**
   * Opens the property dialog with no folder, and on OK creates a child of the selected folder,
   * stores it and adds it to the parent in memory.
   */
  private void addFolder()
  {
    Window parent = UITools.getComponentOwner(this);

    // The owner window is either a Frame or a Dialog, and FolderPropertyDlg needs the matching
    // constructor; any other owner type would fail the Dialog cast.
    FolderPropertyDlg dlg =
      (parent instanceof Frame) ?
      new FolderPropertyDlg((Frame)parent, (Folder)null,
        ADD_FOLDER_TITLE) :
      new FolderPropertyDlg((Dialog)parent, (Folder)null,
        ADD_FOLDER_TITLE);

    dlg.setVisible(true);

    if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
    {
      Folder parentFolder = getSelectedNode().getFolder();
      String name = dlg.getFolderName();
      String desc = dlg.getFolderDescription();

      try {
        FolderType type = dlg.getFolderType();
        // Places the new folder after its siblings: if the highest child number is 4, the new
        // folder gets 5.
        int orderNumber = parentFolder.getMaxChildNumber()+1;

        Folder newFolder = new Folder(name, desc, parentFolder,
            orderNumber, type, null);
        newFolder.save();
        parentFolder.addSubFolder(newFolder);
      }
      catch(Exception ex) {
        MsgBox.showErrorMessage(this,
            "\u041E\u0448\u0438\u0431\u043A\u0430 " +
            "\u043F\u0440\u0438 \u0434\u043E\u0431\u0430\u0432\u043B\u0435\u043D\u0438\u0438 \u043F\u0430\u043F\u043A\u0438: ", ex);
      }

      // The refresh runs even when saving failed, so the tree always shows what the database now
      // holds.
      saveTreeState();
      updateTree(parentFolder);
      treeView.nodeChanged(getSelectedNode());
      restoreTreeState();
    }
  }

  /**
   * Copies name, description and type from the dialog into the folder and saves it, then reloads
   * the parent's subfolders so the renamed node is redrawn.
   */
  private void editFolderProperty(Folder folder)
  {
    Window parent = UITools.getComponentOwner(this);
    String title = new StringBuffer("\u0420\u0435\u0434\u0430\u043A\u0442\u0438\u0440\u043E\u0432\u0430\u043D\u0438\u0435 \u0441\u0432\u043E\u0439\u0441\u0442\u0432 \u043F\u0430\u043F\u043A\u0438 - ")
        .append(folder.getName())
        .toString();

    FolderPropertyDlg dlg =
      (parent instanceof Frame) ?
      new FolderPropertyDlg((Frame)parent,folder,title) :
      new FolderPropertyDlg((Dialog)parent,folder,title);

    dlg.setVisible(true);

    if (dlg.getReturnStatus() == OKCancelDlg.RET_OK)
    {
      try {
        folder.setName(dlg.getFolderName());
        folder.setDescription(dlg.getFolderDescription());
        folder.setType(dlg.getFolderType());
        folder.save();
      }
      catch(Exception ex) {
        MsgBox.showErrorMessage(this,
            "\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 \u0441\u043E\u0445\u0440\u0430\u043D\u0435\u043D\u0438\u0438 " +
            "\u0440\u0435\u0437\u0443\u043B\u044C\u0442\u0430\u0442\u043E\u0432 \u0440\u0435\u0434\u0430\u043A\u0442\u0438\u0440\u043E\u0432\u0430\u043D\u0438\u044F \u043F\u0430\u043F\u043A\u0438: ", ex);
      }

      saveTreeState();
      updateTree(folder.getParent());
      treeView.nodeChanged(getSelectedNode());
      restoreTreeState();
    }
  }

  /**
   * Closes the gap in sibling order numbers left by the deleted folder, deletes it, then reloads
   * the parent and refreshes the parent node.
   */
  private void deleteNode(FolderTreeNode node)
  {
    FolderTreeNode parentNode = (FolderTreeNode)node.getParent();
    Folder folder = node.getFolder();
    Folder parent = folder.getParent();
    // Only the siblings after the deleted node are renumbered: with four siblings and the node at
    // index 1, the folders at indexes 2 and 3 each drop their order number by one.
    int startIndex = node.getParent().getIndex(node) + 1;

    List subFolders = parent.getSubFolders();
    int count = subFolders.size();

    try {
      if (count > 1)
      {
        for(int i=startIndex;i<count;i++)
        {
          Folder subFolder = (Folder)subFolders.get(i);
          subFolder.changeOrder(parent.getDBID(),subFolder.getOrderNumber()-1);
        }
      }

      folder.delete();
    }
    catch(Exception ex)
    {
      MsgBox.showErrorMessage(this,
        "\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 \u0443\u0434\u0430\u043B\u0435\u043D\u0438\u0438 " +
        "\u043F\u0430\u043F\u043A\u0438: ", ex);
    }

    updateTree(parent);
    treeView.nodeChanged(parentNode);
    // Moves the remembered selection up one row to account for the removed row.
    selectedRow--;
  }

  /**
   * Counts documents in the folder and, recursively, in all its subfolders; a result of zero means
   * the whole subtree is empty.
   */
  private int checkForDocs(Folder folder)
  {
    Vector v = folder.getSubFolders();
    Folder f;
    Enumeration en;
    int count = 0;

    if (v.size() > 0)
      for(en=v.elements(); en.hasMoreElements(); )
      {
        f = (Folder)en.nextElement();
        count += checkForDocs(f);
      }

    return (count + folder.getDocCount());
  }

  /**
   * Returns true as soon as the folder or any folder below it is used by a rule type; the search
   * stops at the first match.
   */
  private boolean checkForRuleDocs(Folder folder) throws SQLException
  {
    boolean result = RuleType.isUsageFolder(folder);

    if (!result)
    {
      List list = folder.getSubFolders();

      for(Iterator it=list.iterator();it.hasNext();)
      {
        Folder subFolder = (Folder)it.next();
        if (checkForRuleDocs(subFolder))
        {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Reloads the folder's subfolders from the database; a null folder is ignored, and only folders
   * with a positive DBID are reloaded.
   */
  private void updateTree(Folder folder)
  {
    if (folder == null) return;

    try {
      if (folder.getDBID() > 0)
        folder.updateSubFolders();
    }
    catch(Exception ex) {
      MsgBox.showErrorMessage(this,
          "\u041E\u0448\u0438\u0431\u043A\u0430 \u043F\u0440\u0438 \u0447\u0442\u0435\u043D\u0438\u0438 " +
          "\u043E\u0431\u043D\u043E\u0432\u043B\u0435\u043D\u043D\u043E\u0433\u043E \u0434\u0435\u0440\u0435\u0432\u0430 \u043F\u0430\u043F\u043E\u043A: ",
          ex);
    }
  }

  /**
   * Returns the sibling just above the selected node for "UP" (any letter case) and the one just
   * below for anything else; it relies on the move actions being enabled only when that sibling
   * exists.
   */
  private FolderTreeNode getNextNode(String direct)
  {
    FolderTreeNode parent = (FolderTreeNode)getSelectedNode().getParent();
    int index = parent.getIndex(getSelectedNode());
    int i;

    if (direct.equalsIgnoreCase("UP"))
      i = --index;
    else
      i = ++index;

    return (FolderTreeNode)parent.getChildAt(i);
  }

  // Remembers expanded rows as a '+'/'-' string and the selected row.
  private void saveTreeState()
  {
    // The row count covers visible rows only, so rows inside collapsed folders are not recorded.
    int rows = treeView.getRowCount();
    StringBuffer sb = new StringBuffer();

    synchronized(sb)
    {
      for(int i=0;i<rows;i++)
        sb.append(treeView.isExpanded(i) ? '+' : '-');
    }

    selectedRows = sb.toString();
    selectedRow = treeView.getMinSelectionRow();
  }

  /**
   * Expands rows from the top down, which is needed because expanding row i inserts its children
   * as rows i+1 onward, matching the saved entries that follow; the selection is restored last, by
   * row number.
   */
  private void restoreTreeState()
  {
    int rows = selectedRows.length();

    for(int i=0;i<rows;i++)
      if (selectedRows.charAt(i) == '+')
        treeView.expandRow(i);

    if (selectedRow != -1) treeView.setSelectionRow(selectedRow);
  }

  // Rows [top, low) show the upper of two neighbouring folders with its open subfolders, rows
  // [low, end) the lower one. Once they trade places, their saved rows do too, and the selection
  // follows the folder that was selected.
  private void swapTreeState(FolderTreeNode upper)
  {
    // The row of the upper folder is found from the selected path's parent, so it works both when
    // the selected folder is the upper one and when it is the lower one.
    int top = treeView.getRowForPath(currTreePath.getParentPath().pathByAddingChild(upper));
    int low = getRowsEnd(top);
    int end = getRowsEnd(low);

    // Example: with top 3, low 5 and end 6, the upper folder's two entries move to rows 4 and 5
    // and the lower folder's single entry moves to row 3.
    selectedRows = selectedRows.substring(0, top) + selectedRows.substring(low, end)
        + selectedRows.substring(top, low) + selectedRows.substring(end);
    // If the upper folder was selected it ends up after the lower block (3 + 6 - 5 = 4 in the
    // example); otherwise the selected lower folder moves up to top.
    selectedRow = (selectedRow == top) ? top + end - low : top;
  }

  // The row after the folder shown at the given row and its open subfolders.
  private int getRowsEnd(int row)
  {
    TreePath path = treeView.getPathForRow(row);
    int end = row + 1;

    // A path counts as its own descendant, but the loop starts one row below it; it also stops at
    // the length of the saved string so it never reads past the rows recorded.
    while (end < selectedRows.length() && path.isDescendant(treeView.getPathForRow(end)))
      end++;

    return end;
  }

  /**
   * A null node counts as not first, since the index stays -1.
   */
  private boolean isNodeFirst(FolderTreeNode node)
  {
    int currIndex = -1;

    if (node != null)
    {
      FolderTreeNode parent = (FolderTreeNode)node.getParent();
      currIndex = parent.getIndex(node);
    }

    return (currIndex == 0);
  }

  /**
   * A node is last when its position counted from 1 equals its parent's child count; a null node
   * counts as not last.
   */
  private boolean isNodeLast(FolderTreeNode node)
  {
    boolean result = false;

    if (node != null)
    {
      FolderTreeNode parent = (FolderTreeNode)node.getParent();
      int fCount = parent.getChildCount();
      int currIndex = parent.getIndex(node) + 1;

      result = (currIndex == fCount);
    }

    return result;
  }

  private boolean isRoot(Folder folder)
  {
    return (folder instanceof RootFolder);
  }

  /**
   * Resolves the remembered path to a node; it reflects the last selection seen while editing was
   * on.
   */
  private FolderTreeNode getSelectedNode()
  {
    return treeView.getFolderTreeNode(currTreePath);
  }

  /**
   *  Меняет местами порядковые номера двух папок одного родителя.
   */
  public void swap(Folder curParent, Folder selFolder, Folder prevFolder)
      throws SQLException
  {
    // Each folder takes the other's order number under the same parent, so the pair keeps the same
    // two numbers between them; if the second update fails the first has already been applied.
    int currParentID = curParent.getDBID();
    int currOrder = selFolder.getOrderNumber();
    int prevOrder = prevFolder.getOrderNumber();

    selFolder.changeOrder(currParentID, prevOrder);
    prevFolder.changeOrder(currParentID, currOrder);
  }

  /**
   * Delegates saving of the tree view's own state to the given properties under the key part; it
   * does nothing before the tree exists.
   */
  public void saveState(Properties prop, String part)
  {
    if (treeView != null) treeView.saveState(prop, part);
  }

  public void restoreState(Properties prop, String part)
  {
    if (treeView != null) treeView.restoreState(prop, part);
  }

  /**
   * Recomputes which actions are enabled each time the selection changes, and only while editing
   * is allowed.
   */
  class FolderSelectionListener implements TreeSelectionListener
  {
    public void valueChanged(TreeSelectionEvent e)
    {
      // A null new lead path means the selection was cleared, and the actions then keep their
      // previous state.
      if (edit && e.getNewLeadSelectionPath() != null)
      {
        // Starts with everything enabled and then switches off what the rights, the root case and
        // the folder's position forbid.
        folderActions.setEnabled(true);
        saveFolderAction.setEnabled(true);
        addFolderAction.setEnabled(true);
        currTreePath = e.getPath();

        FolderTreeNode node = treeView.getFolderTreeNode(currTreePath);

        // Without rights every action is off except save, which folderActions turns off as a group
        // member.
        if (acl == null || !acl.allowTreeEdit(node.getFolder()))
        {
          folderActions.setEnabled(false);
          addFolderAction.setEnabled(false);
          return;
        }

        // The root folder can only have its properties edited; save is switched off with the rest
        // of the group.
        if (isRoot(node.getFolder()))
        {
          folderActions.setEnabled(false);
          propFolderAction.setEnabled(true);
        }
        else
        {
          // System folder types can never be deleted from here, and the delete action also checks
          // the whole subtree before acting.
          delFolderAction.setEnabled
              (!node.getFolder().getType().isSystem());

          moveUpFolderAction.setEnabled(!isNodeFirst(getSelectedNode()));
          moveDownFolderAction.setEnabled(!isNodeLast(getSelectedNode()));
        }
      }
    }
  }

  class FolderMouseListener extends MousePopupAdapter
  {
    /**
     * Selecting the clicked row first fires the selection listener, so the menu's actions are
     * already enabled for that folder when it appears; clicks outside any row do nothing.
     */
    public void mousePopup(MouseEvent evt)
    {
      int selRow = treeView.getRowForLocation(evt.getX(),evt.getY());
      if (selRow == -1) return;

      treeView.setSelectionRow(selRow);

      JPopupMenu menu = new JPopupMenu();
      menu.add(addFolderAction);
      menu.add(propFolderAction);
      menu.addSeparator();
      menu.add(delFolderAction);
      menu.pack();
      menu.show(treeView,evt.getX(),evt.getY());
    }
  }

  private class SaveFolderAction extends IconAction
  {
    SaveFolderAction()
    {
      super( "Шаблон",
        "Сохранить структуру папок", iconDir, "save.gif");
      setEnabled(false);
    }

    /**
     * Works on the organisation owning the currently selected folder.
     */
    public void actionPerformed(ActionEvent e)
    {
      saveFolderStructure();
    }
  }

  private class AddFolderAction extends IconAction
  {
    AddFolderAction()
    {
      super(
        "Добавить папку",
        "Добавление новой папки", iconDir, "add.gif");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      addFolder();
    }
  }

  private class PropertyFolderAction extends IconAction
  {
    PropertyFolderAction()
    {
      super(
        "Свойства",
        "Редактирование свойств папки", iconDir, "property.gif");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Edits the folder of the current selection.
      editFolderProperty(getSelectedNode().getFolder());
    }
  }

  private class DelFolderAction extends IconAction
  {
    DelFolderAction()
    {
      super(
        "Удалить",
        "Удалить папку", iconDir, "delete.gif");
      setEnabled(false);
    }

    /**
     * Asks for confirmation only after checkForUsage finds no reason to refuse; the message
     * mentions subfolders when there are any.
     */
    public void actionPerformed(ActionEvent event)
    {
      FolderTreeNode selectedNode = getSelectedNode();
      Folder folder = selectedNode.getFolder();

      if (!checkForUsage(folder))
      {
        StringBuffer msg = new StringBuffer();
        msg.append("Вы действительно хотите удалить папку - ")
            .append(folder.getName());

        if (folder.getSubFolders().size() > 0)
          msg.append("\nвместе с ее подпапками, которые также будут удалены.");

        msg.append('?');

        int result = JOptionPane.showConfirmDialog(FolderEditPanel.this,
            msg.toString(),
            "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

        if (result == JOptionPane.YES_OPTION)
          deleteNode(selectedNode);
      }
    }

    /**
     * Runs three checks in turn: system folders anywhere in the subtree, documents anywhere in the
     * subtree, then rule usage. The first that fails is reported through its exception message and
     * makes this return true, which blocks the delete; any other error thrown by these checks also
     * blocks it the same way.
     */
    private boolean checkForUsage(Folder folder)
    {
      boolean usage = false;

      try {
        if (checkForSystemSubFolders(folder))
        {
          String msg = new StringBuffer(
              "Не возможно удалить папку - ")
              .append(folder.getName())
              .append('.')
              .append(" \nДанная папка или вложенные в нее папки, необходимы для функционирования системы!")
              .toString();

          throw new Exception(msg);
        }

        if (checkForDocs(folder) != 0)
        {
          String msg = new StringBuffer(
              "Не возможно удалить папку - ")
              .append(folder.getName())
              .append('.')
              .append(" \nВ ней или ее подпапках находятся документы!")
              .toString();

          throw new Exception(msg);
        }

        if (checkForRuleDocs(folder))
        {
          String msg = new StringBuffer(
              "Не возможно удалить папку - ")
              .append(folder.getName())
              .append('.')
              .append("\nСуществуют операции обработки документов в ней или ее подпапках!")
              .toString();

          throw new Exception(msg);
        }
      }
      catch(Exception e) {
        JOptionPane.showMessageDialog(FolderEditPanel.this,
            e.getMessage(),
            "Ошибка",
            JOptionPane.ERROR_MESSAGE);

        usage = true;
      }

      return usage;
    }

    /**
     * Unlike checkForRuleDocs, this visits every subfolder even after a system folder is found,
     * OR-ing the results together.
     */
    private boolean checkForSystemSubFolders(Folder folder) throws Exception
    {
      boolean result = folder.getType().isSystem();

      List list = folder.getSubFolders();
      for(Iterator it=list.iterator();it.hasNext();)
      {
        Folder subFolder = (Folder)it.next();
        result |= checkForSystemSubFolders(subFolder);
      }

      return result;
    }
  }

  private class MoveUpFolderAction extends IconAction
  {
    MoveUpFolderAction()
    {
      super(
        "Вверх",
        "Переместить папку выше", "com/priretec/ui/image/", "up.gif");
      setEnabled(false);
    }

    /**
     * The neighbour above is read before the swap, and swapTreeState runs only if the swap
     * succeeded; at that point the tree nodes are not yet reloaded, so getNextNode("Up") still
     * returns the folder above, which is the upper of the pair.
     */
    public void actionPerformed(ActionEvent e)
    {
      FolderTreeNode selectedNode = FolderEditPanel.this.getSelectedNode();
      FolderTreeNode parentNode = (FolderTreeNode)selectedNode.getParent();
      Folder nextFolder = FolderEditPanel.this.getNextNode("Up").getFolder();

      // The state must be saved before the swap, while rows still match what is on screen.
      FolderEditPanel.this.saveTreeState();

      try {
        FolderEditPanel.this.swap(parentNode.getFolder(),
            selectedNode.getFolder(), nextFolder);
        FolderEditPanel.this.swapTreeState(FolderEditPanel.this.getNextNode("Up"));
      }
      catch(Exception ex) {
        MsgBox.showErrorMessage(FolderEditPanel.this,
            "\u041E\u0448\u0438\u0431\u043A\u0430 " +
            "\u043F\u0440\u0438 \u043F\u0435\u0440\u0435\u0441\u0442\u0430\u043D\u043E\u0432\u043A\u0435 \u043F\u0430\u043F\u043E\u043A: ",
            ex);
      }

      // The parent is reloaded even after a failed swap, so the tree matches the stored order
      // numbers.
      FolderEditPanel.this.updateTree(parentNode.getFolder());

      FolderEditPanel.this.treeView.nodeChanged(parentNode);
      FolderEditPanel.this.restoreTreeState();
    }
  }

  private class MoveDownFolderAction extends IconAction
  {
    MoveDownFolderAction()
    {
      super(
        "Вниз",
        "Переместить папку ниже", "com/priretec/ui/image/", "down.gif");
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent e)
    {
      // Moving down swaps with the sibling below, so the selected node itself is the upper folder
      // passed to swapTreeState.
      FolderTreeNode selectedNode = FolderEditPanel.this.getSelectedNode();
      FolderTreeNode parentNode = (FolderTreeNode)selectedNode.getParent();
      Folder nextFolder = FolderEditPanel.this.getNextNode("Down").getFolder();

      FolderEditPanel.this.saveTreeState();

      try {
        FolderEditPanel.this.swap(parentNode.getFolder(),
            selectedNode.getFolder(), nextFolder);
        FolderEditPanel.this.swapTreeState(selectedNode);
      }
      catch(Exception ex) {
        MsgBox.showErrorMessage(FolderEditPanel.this,
            "\u041E\u0448\u0438\u0431\u043A\u0430 " +
            "\u043F\u0440\u0438 \u043F\u0435\u0440\u0435\u0441\u0442\u0430\u043D\u043E\u0432\u043A\u0435 \u043F\u0430\u043F\u043E\u043A: ",
            ex);
      }

      // The same reload, node refresh and state restore as in moving up, so expanded subfolders
      // stay with their folders after the swap.
      FolderEditPanel.this.updateTree(parentNode.getFolder());

      FolderEditPanel.this.treeView.nodeChanged(parentNode);
      FolderEditPanel.this.restoreTreeState();
    }
  }
}
