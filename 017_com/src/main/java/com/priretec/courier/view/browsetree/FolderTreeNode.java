package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.doc.event.FolderStructureChangeEvent;
import com.priretec.courier.doc.event.FolderStructureChangeListener;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Узел, представляющий папку дерева
 */
public class FolderTreeNode extends BrowseTreeNode
implements FolderChangeListener, FolderStructureChangeListener
{
  /**
   * Конструктор
   */
  public FolderTreeNode(TreeNode parent, DefaultTreeModel model, Folder folder)
  {
    // The listeners added below stay registered until cleanup.
    super(parent, model, folder);
    
    // начальное число документов - далее обновляется по событиям
    // изменения содержимого папки
    docCount = folder.getDocCount();
    
    // слушатель на изменение содержимого папки
    folder.addFolderChangeListener(this);
    
    // если мы зашли в системе под администратором, то нужно еще слушать
    // события в структуре папки
    if (User.getCurrentUser().isAdmin())
    {
      // будет слушать события, связанные с организацией папок в дереве
      folder.addFolderStructureChangeListener(this);
    }
  }
  
  /**
   * Конструктор узла, который строит фабрика: модель берется у родителя, а число документов
   * загружает DocCounterLoadWorker по слушателям фабрики
   */
  public FolderTreeNode(TreeNode parent, Folder folder)
  {
    super(parent, ((BrowseTreeNode) parent).model, folder);
  }

  /**
   * Строит потомков по подпапкам, если они еще не построены
   */
  protected synchronized void checkChilds()
  {
    // Built only while empty; a folder without subfolders asks getSubFolders on every call.
    // Children keep getSubFolders order and are not sorted by name.
    if (childs.isEmpty())
    {
      // сперва строим потомков по ссылкам на них
      List subFolders = folder.getSubFolders();
      for (Iterator it = subFolders.iterator(); it.hasNext();)
      {
        Folder subFolder = (Folder) it.next();
        
        // деление на групповые и обычные папки по типу папки - в фабрике модели
        FolderTreeNode treeNode = ((BrowseTreeModel) model).getSubGroupTreeNodeFactory()
            .getFolderTreeNode(this, getOrgOwned(subFolder), subFolder);
        
        // добавляем в перечень потомков текущего узла дерева
        childs.add(treeNode);
      }
    }
  }
  
  /**
   * Организация, владеющая папкой
   */
  private static LocalOrg getOrgOwned(Folder folder)
  {
    try
    {
      return folder.getOrgOwned();
    }
    catch (Exception ex)
    {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Деактивация - вызывается при выходе из учетной записи
   */
  public void cleanup()
  {
    // больше слушать не нужно
    folder.removeFolderStructureChangeListener(this);
    folder.removeFolderChangeListener(this);
    
    // очистка потомков
    super.cleanup();
  }
  
  /**
   * Рекурсивно добавляет в список всех потомков узла
   * @param list List
   */
  public void addAllSelectableChilds(List list)
  {
    for (Enumeration e = children(); e.hasMoreElements(); )
    {
      BrowseTreeNode child = (BrowseTreeNode) e.nextElement();
      // добавляем
      list.add(child);
      // рекурсивно для всех потомков
      child.addAllSelectableChilds(list);
    }
  }
  
  /**
   * Картинка узла - по типу папки
   */
  public ImageIcon getImage()
  {
    return folder.getType().getImage();
  }

  private static final char ROUND_BRACE_CHAR=')';
  
  /**
   * Формирование строки для вывода
   */
  public String toString()
  {
    // к имени папки дописывается (docCount) - число документов в папке
    sbName.setLength(0);
    // Example: name "Inbox" with 5 documents and counts shown gives "Inbox (5)"; a zero count
    // shows the name only.
    sbName.append(folder!=null ? folder.getName() : "");
    
    // если показывать полное число документов
    if (Session.isShowDocCount() && docCount != 0)
    {
      sbName.append(" (");
      sbName.append(docCount);
      sbName.append(ROUND_BRACE_CHAR);
    }
    
    return sbName.toString();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // реализация FolderChangeListener
  
  /**
   * Вызывается при изменении содержимого папки
   * @param evt FolderChangeEvent
   */
  public void folderContentChanged(FolderChangeEvent evt)
  {
    // Action 0 adds one document and action 1 removes one. Other actions leave the count
    // unchanged.
    switch(evt.getAction())
    {
      case FolderChangeEvent.DOC_ADDED:
        setDocCount(getDocCount() + 1);
        break;
      case FolderChangeEvent.DOC_DELETED:
        setDocCount(getDocCount() - 1);
        break;
      default:
        break;
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // реализация FolderStructureChangeListener
  
  /**
   * Вызывается при изменении структуры папки
   * @param evt FolderStructureChangeEvent
   */
  public void folderStructureChanged(FolderStructureChangeEvent evt)
  {
    // Children are rebuilt at once on the calling thread. The model is told later on the event
    // thread. The worker is named in full to use the top-level class, not the inner class of the
    // same name.
    cleanupChilds();
    checkChilds();
    // обновление структуры дерева начиная с данного узла
    SwingUtilities.invokeLater(new com.priretec.courier.view.browsetree.NodeStructureChangeWorker(model, this));
  }
  
//////////////////////////////////////////////////////////////////////////////

  /**
   * Runnable для изменения узла
   */
  class NodeChanged
    implements Runnable
  {
    public void run()
    {
      model.nodeChanged(FolderTreeNode.this);
    }
  }

  /**
   * Runnable для изменения структуры начиная с текущего узла
   */
  final class NodeStructureChangeWorker implements Runnable
  {
    public void run()
    {
      model.nodeStructureChanged(FolderTreeNode.this);
    }
  }
}
