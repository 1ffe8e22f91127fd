package com.priretec.courier.view.browsetree;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class BrowseTreeModel extends DefaultTreeModel
{
  private static final long serialVersionUID = 8574981943496683661L;

  /**
   * Конструктор
   */
  public BrowseTreeModel()
  {
    // пока используем null - потом проставим root при установке списка
    // локальных организаций
    super(null);
  }

  /**
   * Фабрика узлов папок: первая, названная в META-INF/services, иначе стандартная
   */
  private DefaultSubGroupTreeNodeFactory subGroupTreeNodeFactory;

  /**
   * Передает слушателям, заведенным фабрикой в этой модели, события изменения папок
   */
  private final FolderChangeListener folderChangeListener = new FolderChangeListener()
  {
    public void folderContentChanged(FolderChangeEvent evt)
    {
      for (FolderChangeListener l : Session.getListenerManager().getListeners(BrowseTreeModel.this, FolderChangeListener.class))
      {
        l.folderContentChanged(evt);
      }
    }
  };

  public synchronized DefaultSubGroupTreeNodeFactory getSubGroupTreeNodeFactory()
  {
    if (subGroupTreeNodeFactory == null)
    {
      Iterator<DefaultSubGroupTreeNodeFactory> it = ServiceLoader.load(DefaultSubGroupTreeNodeFactory.class).iterator();
      subGroupTreeNodeFactory = it.hasNext() ? it.next() : new DefaultSubGroupTreeNodeFactory();
      subGroupTreeNodeFactory.setModel(this);
      Session.getListenerManager().add(FolderChangeListener.class, folderChangeListener);
    }
    return subGroupTreeNodeFactory;
  }

  /**
   * Деактивация - вызывается при выходе из учетной записи
   */
  public void cleanup()
  {
    // Before setLocalOrgs the root is null and no cleanup happens.
    Object rootObject = getRoot();
    if (rootObject instanceof RootTreeNode)
    {
      // слушатели, заведенные фабрикой для узлов
      if (subGroupTreeNodeFactory != null)
      {
        subGroupTreeNodeFactory.cleanUpListeners((RootTreeNode) rootObject);
        Session.getListenerManager().remove(FolderChangeListener.class, folderChangeListener);
        subGroupTreeNodeFactory = null;
      }
      // будет рекурсивно очистка по всем потомкам
      ((RootTreeNode) rootObject).cleanup();
    }
    // обновляем структуру
    nodeStructureChanged((TreeNode) rootObject);
  }
  
  /**
   * Задает выбранные наборы для отображения
   */
  public void groupingSetSelected(Map setsByOrg)
  {
    // поиск групповых папок начиная с корня и передача им выбранных наборов
    checkChilds(root, setsByOrg);
  }

  /**
   * Рекурсивно проверяет потомков
   * @param node TreeNode
   * @param setsByOrg Map
   */
  private void checkChilds(TreeNode node, Map setsByOrg)
  {
    // Every child must be a BrowseTreeNode. getChildCount builds missing children, so this walk
    // builds every ordinary folder level it passes. It stops at sub-grouping roots and does not go
    // below them.
    for (int i=0; i < node.getChildCount(); i++)
    {
      BrowseTreeNode child = (BrowseTreeNode) node.getChildAt(i);
      // это может быть только для групповой папки
      if (child.isSubGroupingRoot())
      {
        ((RootSubGroupFolderTreeNode) child).setGroupingSetByOrgs(setsByOrg);
        
        // сброс всех потомков - перестроятся при следующем обращении к ним
        child.cleanupChilds();
        // The children were dropped just above, so listeners must reload this subtree. Other nodes
        // are not touched.
        nodeStructureChanged(child);
      }
      else
      {
        // рекурсивно для всех потомков
        checkChilds(child, setsByOrg);
      }
    }
  }

  /**
   * Устанавливает список локальных огранизаций
   * @param orgs List
   */
  public void setLocalOrgs(List orgs)
  {
    // установка корня 
    this.setRoot(new RootTreeNode(this, orgs));
  }
}
