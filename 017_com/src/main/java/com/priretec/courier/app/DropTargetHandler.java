/*
 * Drag-and-drop target for a JTree of folders that moves a dragged document list into the folder
 * under the pointer. dragEnter remembers the tree selection and loads the current user's folder
 * rights. checkDrag runs on enter and on each drag-over: it selects and expands the node under the
 * pointer, and it accepts a move only to a different folder that the rights allow. drop restores
 * the earlier selection, reads the document list and queues a DDDocMover on the event queue.
 * DDDocMover runs MoveDoc under a progress dialog inside a packed action, then shows any results
 * in a frame laid out from the Properties passed to restoreState.
 */
package com.priretec.courier.app;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderACL;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.view.browsetree.ISelectCriteriaTreeNode;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.util.List;
import java.util.Properties;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class DropTargetHandler implements DropTargetListener, IStateable
{
/**
 * Properties handed to restoreState and used to restore the result frame's layout; it is null
 * until restoreState is called.
 */
private Properties state;
private IPacketActionAccess acc;

/**
 * Selection captured at dragEnter; it serves as the source folder for rights checks and is put
 * back after a drag exit or a drop.
 */
private TreePath selBeforeDrag;
/**
 * Rights loaded at each dragEnter; if loading fails, the value from an earlier drag (or null)
 * stays, and null rejects every drag.
 */
private FolderACL userRights;

public DropTargetHandler(IPacketActionAccess acc)
{
  this.acc = acc;
}

/**
 * Rejects unless docListDataFlavor is offered and a tree path lies near the pointer. For example,
 * dragging from folder A over A itself is rejected because to equals from; over folder B, MOVE is
 * accepted only if allowMove(A, B) is true.
 */
private void checkDrag(DropTargetDragEvent evt)
{
  JTree tree = (JTree) evt.getDropTargetContext().getComponent();
  if(!evt.isDataFlavorSupported(Doc.docListDataFlavor))
  {
    evt.rejectDrag();
    return;
  }
  Point p = evt.getLocation();
  TreePath path = tree.getClosestPathForLocation(p.x, p.y);
  if(path == null)
  {
    evt.rejectDrag();
    return;
  }
  tree.expandPath(path);
  // Selecting the hovered path highlights the target; dragFinished undoes this later.
  tree.setSelectionPath(path);
  Folder from = getFolder(selBeforeDrag);
  Folder to = getFolder(path);
  if(to != null && !to.equals(from) )
  {
    if(userRights!=null && userRights.allowMove(from, to))
      evt.acceptDrag(DnDConstants.ACTION_MOVE);
    else
      evt.rejectDrag();
  } else
    evt.rejectDrag();
}

public void dragEnter(DropTargetDragEvent e)
{
  JTree tree = (JTree) e.getDropTargetContext().getComponent();
  selBeforeDrag = tree.getSelectionPath();
  User user = User.getCurrentUser();
  try
  {
    userRights = FolderACL.getFolderACL(User.getDBMS(), user);
  }catch(Exception ex)
  {
    Msg.logStackTrace(ex);
    Msg.message(Msg.ALERT, "Ошибка при определении прав пользователя:" + ex);
  }
  checkDrag(e);
}

public void dragOver(DropTargetDragEvent e)
{
  checkDrag(e);
}

public void dragExit(DropTargetEvent e)
{
  JTree tree = (JTree)e.getDropTargetContext().getComponent();
  dragFinished(tree);
}

/**
 * Puts back the selection that checkDrag replaced while the pointer hovered, so the tree shows the
 * folder the user had open.
 */
private void dragFinished(JTree tree)
{
  tree.setSelectionPath(selBeforeDrag);
  tree.repaint();
}

public void dropActionChanged(DropTargetDragEvent e)
{
}

public void drop(DropTargetDropEvent dtde)
{
  JTree tree = (JTree) dtde.getDropTargetContext().getComponent();
  // The selection is restored first, and the target is recomputed from the drop point instead of
  // being read from the selection.
  dragFinished(tree);
  if(dtde.getDropAction() != DnDConstants.ACTION_MOVE)
  {
    dtde.rejectDrop();
    return;
  }
  // Once the drop is accepted, the finally block reports dropComplete; success stays false on an
  // unsupported flavor, no path, or a failed transfer.
  dtde.acceptDrop(DnDConstants.ACTION_MOVE);
  boolean success = false;
  try
  {
    if(!dtde.isDataFlavorSupported(Doc.docListDataFlavor))
      return;
    Point p = dtde.getLocation();
    TreePath path = tree.getClosestPathForLocation(p.x, p.y);
    if(path == null)
      return;
    Folder folder = getFolder(path);
    // Если собственно передаваемый объект доступен, то определим его тип и если это тот тип, с которым мы работаем - вытащим объект
    Transferable t = dtde.getTransferable();
    try
    {
      List docList = (List) t.getTransferData(Doc.docListDataFlavor);
      // invokeLater defers the move until after drop returns, so dropComplete is reported before
      // the modal progress dialog opens.
      EventQueue.invokeLater(new DDDocMover(tree, folder, docList));
      success = true;
    }catch(Exception ex)
    {
      Msg.logStackTrace(ex);
      Msg.message(Msg.ALERT, "Ошибка при переносе:" + ex);
    }
  }finally
    {
      dtde.dropComplete(success);
    }
}

/**
 * Returns null when the last path component is not an ISelectCriteriaTreeNode, for example a plain
 * grouping node.
 */
private Folder getFolder(TreePath path)
{
  Folder result = null;
  try
  {
    result = ( (ISelectCriteriaTreeNode) path.getLastPathComponent()).getFolder();
  }catch(ClassCastException e)
  {
  }
  return result;
}

/**
 * Inner class that uses the outer acc and state; run() builds the progress dialog on the event
 * thread, and run(IProgressIndicator) does the move.
 */
class DDDocMover implements Runnable, IPIRunnable
{
  private Folder targetFolder;
  private List docList;
  private List results;
  private Window owner;


  DDDocMover(JTree parent, Folder targetFolder, List docList)
  {
    // The casts in run expect this window to be either a Frame or a Dialog.
    this.owner = UITools.getComponentOwner(parent);
    this.targetFolder = targetFolder;
    this.docList = docList;
  }

  /**
   * begin/endPackedAction bracket the whole move, and endPackedAction still runs if MoveDoc
   * throws.
   */
  public void run(IProgressIndicator pi) throws Throwable
  {
    acc.beginPackedAction();
    try
    {
      MoveDoc mover = new MoveDoc(targetFolder);
      results = mover.execute(pi, docList);
    } finally
      {
        acc.endPackedAction();
      }
  }

  public void run()
  {
    try
    {
      ProgressDialog pi;
      if (owner instanceof Frame)
        pi = new ProgressDialog((Frame) owner, "Перенос документов",
                                "Папка");
      else
        pi = new ProgressDialog((Dialog) owner, "Перенос документов",
                                "Папка");
      pi.setProcessedInfo(targetFolder.toString());
      pi.runWork(this);
      // Если у нас по результатам обработки есть запрос на действие,
      // то выведем окно результатов
      if(results != null && !results.isEmpty())
      {
        DocProcessResultFrame resFrame;
        if(owner instanceof Frame)
          resFrame  = new DocProcessResultFrame((Frame)owner, "Ошибки переноса", results, targetFolder);
        else
          resFrame  = new DocProcessResultFrame((Dialog)owner, "Ошибки переноса", results, targetFolder);
        // state may be null here if restoreState was never called on the handler.
        resFrame.restoreState( state, "DocProcessResultFrame");
        resFrame.setVisible(true);
      }
    } catch (Exception ex)
    {
      MsgBox.showErrorMessage(owner, "Ошибка при переносе", ex);
    }
  }

}
public void saveState(Properties prop, String part)
{
}

public void restoreState(Properties prop, String part)
{
  // Keeps a reference to prop, not a copy, and reads it whenever a result frame is opened.
  state = prop;
}
}
