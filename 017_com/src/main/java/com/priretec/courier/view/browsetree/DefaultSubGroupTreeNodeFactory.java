package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.event.FolderChangeListener;

import javax.swing.tree.DefaultTreeModel;

/**
 * Строит узлы дерева для папок: групповая папка получает узел группировки, остальные - обычный
 * узел. Фабрика модуля (META-INF/services) добавляет к папкам виртуальные подпапки.
 */
public class DefaultSubGroupTreeNodeFactory
{
  /**
   * Модель дерева, к которой относятся узлы
   */
  protected DefaultTreeModel model;

  public void setModel(DefaultTreeModel model)
  {
    this.model = model;
  }

  /**
   * Узел дерева для папки организации
   */
  public FolderTreeNode getFolderTreeNode(BrowseTreeNode parent, LocalOrg localOrg, Folder folder)
  {
    return folder.getType().isSubGrouping() ?
        new RootSubGroupFolderTreeNode(parent, model, folder) :
        new FolderTreeNode(parent, model, folder);
  }

  /**
   * Снимает слушателей изменения папки, заведенных для узла в модели
   */
  public void cleanUpListeners(BrowseTreeNode browseTreeNode)
  {
    FolderChangeListener[] listeners = Session.getListenerManager().getListeners(model, FolderChangeListener.class);
    for (FolderChangeListener listener : listeners)
    {
      if (listener instanceof BrowseTreeFolderChangedListener
          && ((BrowseTreeFolderChangedListener) listener).getNode() == browseTreeNode)
      {
        Session.getListenerManager().remove(model, FolderChangeListener.class, listener);
      }
    }
  }
}
