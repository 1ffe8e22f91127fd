package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.FolderSelectCriteria;

import java.sql.SQLException;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Интерфейс для всех узлов дерева, для которых существует критерий отбора
 */
public interface ISelectCriteriaTreeNode extends TreeNode 
{
  /**
   * Определяет, что данный узел является узлом, с которого начинается 
   * групирование объектов
   * @return boolean
   */
  public boolean isSubGroupingRoot();
  
  /**
   * Получает критерий отбора для вывода на основании папки и фильтра
   * @return FolderSelectCriteria
   * @throws SQLException
   */
  public FolderSelectCriteria getSelectCriteria()
    throws SQLException;

  /**
   * Возвращает критерий отбора для данной папки. Этот вариант использует в 
   * отборе для отображения также вложенные папки
   * @return FolderSelectCriteria
   * @throws SQLException
   */
  public FolderSelectCriteria getSelectCriteriaWithNested()
    throws SQLException;

  /**
   * Для текущего потомка и узла проваливается рекурсивно, и добавит все 
   * списки, которые будут использоваться для отбора объектов (по распределенным)
   * @param list List
   */
  public void addAllSelectableChilds(List list);

  /**
   * Очистка всех потомков и конечной сущности перед уничтожением дерева
   */
  public void cleanup();
  
  /**
   * Папка узла
   * @return Folder
   */
  public Folder getFolder();
  
  /**
   * Обновление кол-ва документов в папке
   * @param docCount int
   */
  public void setDocCount(int docCount);
}
